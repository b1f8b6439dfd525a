/*
 * Holds an optional network response and reads its transaction, giving an empty string when none
 * is set.
 */
package com.galnolor.base.vo;

import com.galnolor.base.network.BaseResponse;

import java.io.Serializable;

public class BaseVo implements Serializable {
    public BaseResponse response;

    public String transaction() {
        if (response != null) {
            return response.transaction;
        }
        return "";
    }
}
