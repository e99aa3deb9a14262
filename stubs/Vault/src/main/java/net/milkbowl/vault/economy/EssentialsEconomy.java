/* Stand-in for the Vault plug-in: the Economy over the Essentials stand-in's accounts. */
package net.milkbowl.vault.economy;

import org.bukkit.plugin.Plugin;

import com.earth2me.essentials.Essentials;

public class EssentialsEconomy implements Economy {
    private final Essentials essentials;

    public EssentialsEconomy(Plugin essentials) {
        this.essentials = (Essentials) essentials;
    }

    @Override
    public String getName() {
        return "Essentials Economy";
    }

    @Override
    public double getBalance(String player) {
        return essentials.getBalance(player);
    }

    /**
     * Returns nothing, where Vault's withdrawPlayer returns an EconomyResponse.
     */
    @Override
    public void withdrawPlayer(String player, double amount) {
        essentials.withdraw(player, amount);
    }
}
