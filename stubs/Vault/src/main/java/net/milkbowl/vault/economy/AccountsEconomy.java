/* Stand-in for the Vault plug-in: the Economy over the iConomy stand-in's accounts. */
package net.milkbowl.vault.economy;

import com.iConomy.iConomy;

public class AccountsEconomy implements Economy {
    @Override
    public String getName() {
        return "iConomy";
    }

    @Override
    public double getBalance(String player) {
        return iConomy.getAccount(player).getHoldings().balance();
    }

    @Override
    public void withdrawPlayer(String player, double amount) {
        iConomy.getAccount(player).getHoldings().subtract(amount);
    }
}
