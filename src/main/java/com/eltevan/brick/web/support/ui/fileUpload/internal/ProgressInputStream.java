package com.eltevan.brick.web.support.ui.fileUpload.internal;

import java.io.IOException;
import java.io.InputStream;

/**
 * 带上传进度反馈的文件流.
 * 
 */
public class ProgressInputStream extends InputStream {

    private final InputStream source;

    private final UploadProgressListener listener;

    /**
     * Constructor for the ProgressInputStream object
     * 
     * @param source
     *            the source stream where we are reading from.
     * @param listener
     *            the listener to monitor progress.
     */
    public ProgressInputStream(InputStream source, UploadProgressListener listener) {
        this.source = source;

        this.listener = listener;

    }

    /**
     * Closes the streams involved.
     * 
     * @exception IOException
     *                if an I/O error occurs.
     */
    public void close() throws IOException {
        // InputStream.close does nothing, so this only closes the source.
        super.close();
        if (source != null) {
            source.close();
        }
    }

    /**
     * Reads a single byte and notifies the listener of the number of bytes read.
     * 
     * @return the next byte of data, or -1 if the end of the stream is reached.
     * @exception IOException
     *                if an I/O error occurs.
     */
    public int read() throws IOException {
        int c;
        byte[] b = new byte[1];

        int i;
        // A null source acts as an empty stream and reports 0 bytes to the listener.
        if ((source != null) && ((i = source.read(b)) != -1)) {
            // The mask maps the signed byte to 0–255, so a byte of -1 is returned as 255 and
            // cannot be mistaken for end of stream.
            c = b[0] & 0xFF;
            listener.onBytesRead(1);
        } else {
            c = -1;
            listener.onBytesRead(0);
        }
        return c;
    }

    /**
     * This is the method that is actually called as we read through our bytes.
     * Here we will notify our listener of the number of bytes read.
     * 
     * @param bytes
     *            the buffer into which the data is read.
     * @param off
     *            the start offset of the data.
     * @param len
     *            the maximum number of bytes to read.
     * @return the total number of bytes read into the buffer, or -1 if there is
     *         no more data because the end of the stream has been reached.
     * @exception IOException
     *                if an I/O error occurs.
     */
    public int read(byte[] bytes, int off, int len) throws IOException {
        int i = -1;
        if (source != null) {
            i = source.read(bytes, off, len);
        }
        // The listener is told of every call, with 0 in place of the -1 at end of stream.
        listener.onBytesRead(Math.max(i, 0));
        return i;
    }
}
