package com.galnolor.base.network;

/**
 * Reports transfer progress; done is true once the upload or download has finished.
 */
public interface ProgressListener {
    /**
     * @param bytesRead     读取字节数：当前所读的字节位置
     * @param contentLength 所有字节大小
     * @param done          是否上传或下载完成了
     */
    void onProgress(long bytesRead, long contentLength, boolean done);
}
