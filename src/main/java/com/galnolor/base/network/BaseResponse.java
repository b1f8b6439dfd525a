/*
 * Common response envelope: only res_code 1 (RES_OK) counts as success, and errMessage returns
 * error_message when set, else message, so it can be null when both are null.
 */
package com.galnolor.base.network;

import com.galnolor.base.Transaction;

public class BaseResponse extends Transaction {

    public static final int RES_OK = 1;
    public static final int RES_FAIL = 0;

    public int res_code;    //response code: 1 = OK, 0 = Fail
    public String message;
    public String error_message;

    public boolean isSuccess() {
        return res_code == RES_OK;
    }

    public String errMessage() {
        return error_message != null ? error_message : message;
    }

    @Override
    public String toString() {
        // Used in logs; it shows res_code and message but leaves out error_message.
        return String.format("%s: res_code=%s, message=%s", getClass().getSimpleName(),
                res_code, message);
    }
}
