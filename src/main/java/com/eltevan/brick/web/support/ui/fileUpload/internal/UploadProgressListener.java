package com.eltevan.brick.web.support.ui.fileUpload.internal;

/**
 * 显示上传进度的接口。
 */
public interface UploadProgressListener {

    /**
     * 已读取的字节数事件。
     * 
     * @param bytesRead
     *            已读取的字节数
     */
    void onBytesRead(int bytesRead);

    /** 上传开始事件。 */
    void onStart();

    /** 完成上传事件。 */
    void onDone();

    /**
     * 出错事件。
     * 
     * @param errMsg
     *            出错信息
     */
    void onError(String errMsg);
}
