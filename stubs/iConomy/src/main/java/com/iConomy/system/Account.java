/* Stand-in for the iConomy economy plug-in: a player's account. */
package com.iConomy.system;

public class Account {
    private final Holdings holdings;

    public Account(double balance) {
        this.holdings = new Holdings(balance);
    }

    public Holdings getHoldings() {
        return holdings;
    }
}
