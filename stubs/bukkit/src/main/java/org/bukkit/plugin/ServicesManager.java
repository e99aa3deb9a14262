/* Stand-in for the Bukkit server API: only what the plug-ins here call. */
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin);

    /** Null when nothing is registered for the service. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
