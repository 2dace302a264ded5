package com.eltevan.brick.web.support.ui.fileUpload.internal;

import java.io.Serializable;

/**
 * 上传监听器（实现上传进度事件）
 */
public class UploadListener implements UploadProgressListener {

    /**
     * There is one stats object per listener. getStats returns this same instance, so a holder of
     * it sees updates as they happen.
     */
    private final FileUploadStats stats = new FileUploadStats();

    /**
     * Constructor for the UploadListener object
     * 
     * @param totalSize
     *            the totalSize of the file upload.
     */
    public UploadListener(long totalSize) {
        stats.setTotalSize(totalSize);
    }

    /** 开始上传事件 */
    public void onStart() {
        stats.setCurrentStatus("start");
    }

    /** 已读取字节事件 */
    public void onBytesRead(int bytesRead) {
        stats.addBytesRead(bytesRead);
        // Every call sets the status to "reading", even after "done" or "error", if more bytes are
        // reported.
        stats.setCurrentStatus("reading");
    }

    /** 完成上传事件 */
    public void onDone() {
        // Forcing bytesRead to totalSize makes a later poll compute 100 percent whatever
        // onBytesRead added up.
        stats.setBytesRead(stats.getTotalSize());
        stats.setCurrentStatus("done");
    }

    /** 上传处理出错事件 */
    public void onError(String errMsg) {
        // getStatus reads errMsg only while the status is "error".
        stats.setCurrentStatus("error");
        stats.setErrMsg(errMsg);
    }

    /**
     * Gets the stats attribute of the UploadListener object
     * 
     * @return the stats attribute of the UploadListener object
     */
    public FileUploadStats getStats() {
        return stats;
    }

    /**
     * The uploading status
     */
    public static class FileUploadStats implements Serializable {
        /**
         * Changing this value makes instances serialized earlier unreadable.
         */
        private static final long serialVersionUID = 84848L;

        /**
         * 文件总共的大小.
         */
        private long totalSize = 0;

        private long bytesRead = 0;

        /**
         * The clock starts when the listener is constructed, not at onStart.
         */
        private final long startTime = System.currentTimeMillis();

        /** 当前状态. 可为: none, start, reading, done, error. 初始化为：none */
        private String currentStatus = "none";

        /** 当前在读第几个文件 */
        private int curNum;

        /** 错误信息 */
        private String errMsg;

        /**
         * @return 读取的字节数
         */
        public long getBytesRead() {
            return bytesRead;
        }

        /**
         * 取得当前状态.
         * 
         * @return 当前状态. 可为: none, start, reading, done, error.
         */
        public String getCurrentStatus() {
            return currentStatus;
        }

        /**
         * @return 文件上传所用的秒数
         */
        public long getElapsedSeconds() {
            // Whole seconds, truncated: 2999 ms gives 2.
            return (System.currentTimeMillis() - startTime) / 1000;
        }

        /**
         * @return the totalSize of the file that is being uploaded
         */
        public long getTotalSize() {
            return totalSize;
        }

        /**
         * Increases the number of bytes read
         * 
         * @param br
         *            已读字节数.
         */
        public void addBytesRead(int br) {
            this.bytesRead += br;
        }

        /**
         * Sets the bytesRead to the specified value.
         * 
         * @param br
         *            已读字节数.
         */
        public void setBytesRead(long br) {
            this.bytesRead = br;
        }

        /**
         * Sets the currentStatus to the specified value.
         * 
         * @param current
         *            当前状态. 可为: none, start, reading, done, error.
         */
        public void setCurrentStatus(String current) {
            this.currentStatus = current;
        }

        /**
         * Sets the totalSize to the specified value.
         * 
         * @param total
         *            文件总共的大小.
         */
        public void setTotalSize(long total) {
            this.totalSize = total;
        }

        public int getCurNum() {
            return curNum;
        }

        public void setCurNum(int curNum) {
            this.curNum = curNum;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

    }
}
