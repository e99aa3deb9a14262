/* Stand-in for the iConomy economy plug-in: the money in an account. */
package com.iConomy.system;

public class Holdings {
    private double balance;

    Holdings(double balance) {
        this.balance = balance;
    }

    public double balance() {
        return balance;
    }

    public void subtract(double amount) {
        balance -= amount;
    }
}
