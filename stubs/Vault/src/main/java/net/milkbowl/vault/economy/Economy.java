/* Stand-in for the Vault plug-in: an economy provider. */
package net.milkbowl.vault.economy;

public interface Economy {
    String getName();

    double getBalance(String player);

    void withdrawPlayer(String player, double amount);
}
