/*
 * Answers progress polls for a multipart upload by reading a status object from the HTTP session
 * and writing it out as one comma-separated text line. doStatus checks parameter c, getStatus sets
 * no-cache headers and looks up the session attribute named by getSubmitId, and formatTime renders
 * the elapsed seconds. clearSessionAttr removes the same key, so the poll and the cleanup must
 * send the same submit_uuid value.
 */
package com.eltevan.brick.web.support.ui.fileUpload.internal;

import com.eltevan.commons.IPublished;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 文件上传状态查询。
 * <p>
 * 根据请求参数 submit_uuid 从 Session 中取得上传状态，并以文本形式返回给页面轮询使用。
 */
public class FileUpload extends ServletFileUpload implements IPublished {
    /**
     * Request parameter naming the upload, and also the prefix of the session key, so uploads with
     * different values keep separate status entries in one session.
     */
    public static final String SUBMIT_UUID = "submit_uuid";
    /**
     * 处理上传过程获得状态。
     * <p>
     * 仅当请求参数 c 为 "status" 时返回状态，否则返回 <code>null</code>。
     */
    public static String doStatus(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        String result = null;
        String type = request.getParameter("c");
        // Any other value of c, or none, yields null and leaves the response headers untouched.
        if (type != null && "status".equals(type)) {
            result = getStatus(request, response);
        }
        return result;
    }

    /**
     * 返回上传页面，文件上传状态。结果可为:
     * <ul>
     * <li>prepare</li>
     * <li>done</li>
     * <li>error,[错误信息]</li>
     * <li>reading,[文件序号],[大小（KB）],[百分比],[用时]</li>
     * </ul>
     */
    protected static String getStatus(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        StringBuffer sb = new StringBuffer();
        // Headers are set before the body is built, so each status reply from here, prepare
        // included, carries the no-cache headers.
        setHeader(response);
        // 从Session中获得上传的状态
        String submitId = getSubmitId(request);
        // The attribute is keyed by the prefixed value of submit_uuid. No attribute yet yields "prepare".
        Object result = request.getSession().getAttribute(submitId);
        if (result != null) {
            // An empty string under the key counts as finished, and a string starting with error
            // is echoed as is; any other value must be an UploadListener.FileUploadStats, or the
            // cast below throws ClassCastException.
            if (result.equals("")) {
                sb.append("done");
            } else if (result.toString().startsWith("error")) {
                sb.append(result.toString());
            } else {
                UploadListener.FileUploadStats stats = (UploadListener.FileUploadStats) result;
                if ("done".equals(stats.getCurrentStatus())) {
                    // 执行完成
                    sb.append("done");
                } else if ("error".equals(stats.getCurrentStatus())) {
                    // 出错
                    sb.append("error,").append(stats.getErrMsg());
                } else {
                    long finishedSize = stats.getBytesRead();
                    long totalSize = stats.getTotalSize();
                    int curNum = stats.getCurNum();
                    // Percent is rounded down and size is whole KB: 512000 of 2048000 bytes for
                    // file 2 after eight seconds gives reading,2,500,25,8 秒.
                    long percentComplete = (long) Math.floor((double) finishedSize / totalSize * 100.0);

                    long secondsElapsed = stats.getElapsedSeconds();
                    sb.append("reading,").append(curNum).append(",").append(finishedSize / 1024)
                            .append(",").append(percentComplete).append(",")
                            .append(formatTime(secondsElapsed));
                }
            }
        } else {
            sb.append("prepare");
        }
        return sb.toString();
    }

    /**
     * 清理。
     */
    public static void clearSessionAttr(HttpServletRequest request) {
        // 从Session中移除上传的状态
        String submitId = getSubmitId(request);
        // Uses the same key rule as getStatus, so a later poll with this submit_uuid reports
        // prepare again.
        request.getSession().removeAttribute(submitId);
    }

    /** The session key of the upload: submit_uuid, or "default_submit_uuid" when none was sent, behind a prefix. */
    public static String getSubmitId(HttpServletRequest request) {
        String submitId = request.getParameter(SUBMIT_UUID);
        return SUBMIT_UUID + "." + (submitId == null || "".equals(submitId) ? "default_submit_uuid" : submitId);
    }

    /** 设置返回头信息，告诉浏览器不需要缓存返回的内容。 */
    protected static void setHeader(HttpServletResponse response) {
        response.addHeader("Expires", "0");
        response.addHeader("Content-Type", "text/html;charset=UTF-8");
        // addHeader keeps both Cache-Control values as separate headers instead of replacing the
        // first one.
        response.addHeader("Cache-Control",
                "no-store, no-cache, must-revalidate");
        response.addHeader("Cache-Control", "post-check=0, pre-check=0");
        response.addHeader("Pragma", "no-cache");
    }

    /**
     * 格式化输出时间，输出格式为：XX 时 XX 分 XX 秒.
     * 
     * @param secondsTotal
     *            秒
     */
    protected static String formatTime(double secondsTotal) {
        // seconds and minutesTotal are running totals; the modulo steps below turn them into clock
        // fields.
        long seconds = (long) Math.floor(secondsTotal);
        long minutesTotal = (long) Math.floor(secondsTotal / 60);
        long hoursTotal = (long) Math.floor((double) minutesTotal / 60);

        String time;
        // Hours show only when nonzero, minutes when hours or minutes are nonzero: 3725 gives 1 时
        // 2 分 5 秒, 3600 gives 1 时 0 分 0 秒, 125 gives 2 分 5 秒, 45 gives 45 秒.
        if (hoursTotal != 0) {
            time = hoursTotal + " 时 " + (minutesTotal % 60) + " 分 "
                    + (seconds % 60) + " 秒";
        } else if (minutesTotal % 60 != 0) {
            time = (minutesTotal % 60) + " 分" + " " + (seconds % 60) + " 秒";
        } else {
            time = (seconds % 60) + " 秒";
        }
        return time;
    }
}
