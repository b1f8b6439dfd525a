package com.galnolor.base.notification;

/**
 * 窗口对象资源初始化和资源释放接口
 */
public interface INotification {

    /**
     * 初始化资源
     */
    void initNotification();

    /**
     * 资源释放
     */
    void releaseNotification();
}
