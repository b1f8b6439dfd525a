/*
 * Describes a failed request by its transaction, value-object class name, numeric code and
 * message, with code constants for unknown, network and server errors and a check for session
 * expiry.
 */
package com.galnolor.base.vo;

import com.galnolor.base.network.BaseResponse;

public class ErrorVo<T> {
    /**
     * 未知错误
     */
    public static final int CODE_WHATEVER_ERROR = 0;
    /**
     * 网络错误
     */
    public static final int CODE_NETWORK_ERROR = 10000;
    /**
     * 服务器错误
     */
    public static final int CODE_SERVER_ERROR = 10001;

    /**
     * session过期
     */
    public static final int RESP_ERROR_CODE_SESSION_TIMEOUT = 401;

    public String transaction;
    public String vo_class;
    public int code;
    public String message;
    /**
     * The constructor does not set this, so it stays null until a caller assigns it.
     */
    public BaseResponse response;

    public ErrorVo(String transaction, String vo_class,int code, String message) {
        this.transaction = transaction;
        this.vo_class=vo_class;
        this.code = code;
        this.message = message;
    }

    /**
     * True only for code 401; the network and server codes 10000 and 10001 and the unknown code 0
     * never match.
     */
    public boolean isSessionExpired() {
        return code == RESP_ERROR_CODE_SESSION_TIMEOUT;
    }
}
