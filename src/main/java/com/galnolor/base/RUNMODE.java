/*
 * Lists three environments and keeps one global, mutable current mode that starts as qa.
 */
package com.galnolor.base;

/**
 * 环境
 */
public enum RUNMODE {
    ci, // 开发环境
    qa, // 测试环境
    pr, // 生产环境
    ;

    public static RUNMODE current = RUNMODE.qa;

    public static boolean is_production() {
        return current == pr;
    }
}
