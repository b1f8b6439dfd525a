/*
 * Base for request bodies; the constructor hands the transaction name to Transaction.
 */
package com.galnolor.base.network;

import com.galnolor.base.Transaction;

public class BaseRequest extends Transaction {

    public BaseRequest(String transaction) {
        super(transaction);
    }

}
