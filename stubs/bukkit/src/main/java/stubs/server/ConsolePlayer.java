/* Stand-in for a player on the Minecraft (Bukkit) server: a name typed at the console of ConsoleServer. */
package stubs.server;

import org.bukkit.Location;
import org.bukkit.entity.Player;

class ConsolePlayer implements Player {
    private final ConsoleServer server;
    private final String name;
    private Location location;
    boolean op;

    ConsolePlayer(ConsoleServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    /** A new Location each call, so that what is kept of it stays where it was. */
    @Override
    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch());
    }

    @Override
    public void teleport(Location to) {
        location = to;
        System.out.println(name + " is now in " + to.getWorld().getName() + " at " + to.getX() + ", " + to.getY()
                + ", " + to.getZ());
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void chat(String text) {
        if (text.startsWith("/")) {
            server.dispatch(this, text.substring(1));
        } else {
            System.out.println("<" + name + "> " + text);
        }
    }

    @Override
    public boolean hasPermission(String node) {
        return op || server.declaredTrue(node);
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[to " + name + "] " + ConsoleServer.plain(message));
    }
}
