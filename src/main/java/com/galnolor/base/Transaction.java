/*
 * A mutable holder for one public transaction string, optionally set at construction.
 */
package com.galnolor.base;

public class Transaction {
    public String transaction;

    public Transaction() {

    }

    public Transaction(String transaction) {
        this.transaction = transaction;
    }
}
