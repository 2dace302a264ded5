package com.eltevan.brick.web.support.ui.fileUpload.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.disk.DiskFileItem;

/**
 * 实现了获取文件输入流的方法.
 * 
 */
public class ProgressFileItem extends DiskFileItem {

    private static final long serialVersionUID = -1591824260148788373L;

    /**
     * The request part's stream, returned by the first getInputStream call.
     */
    private ProgressInputStream wrappedStream = null;

    /**
     * a progress listener notified while the stream is read.
     */
    private final UploadProgressListener listener;

    private final FileItemStream stream;

    /**
     * Constructs the file item from the stream and sets up all the parameters.
     * 
     * @param stream
     *            the item to upload.
     * @param sizeThreshold
     *            the size threshold above which the content is stored in the
     *            repository.
     * @param repository
     *            the reposity to put all the files.
     * @param listener
     *            the listener for this file item.
     */
    public ProgressFileItem(FileItemStream stream, int sizeThreshold,
            File repository, UploadProgressListener listener) {

        // Only the metadata is copied from the stream here. The content is read later through
        // getInputStream.
        super(stream.getFieldName(), stream.getContentType(), stream
                .isFormField(), stream.getName(), sizeThreshold, repository);

        this.listener = listener;
        // Kept so getInputStream can open the content when first asked.
        this.stream = stream;
    }

    /**
     * Returns an <code>InputStream</code> that can be used to retrieve the
     * contents of the file, in the process of which it will notify the listener
     * on the reading.
     * 
     * @return an <code>InputStream</code> that can be used to retrieve the
     *         contents of the file.
     * @exception IOException
     *                if an error occurs.
     */
    public InputStream getInputStream() throws IOException {
        // The first call reads the request part, which UploadParser copies into this item. Later
        // calls read the stored content.
        if (wrappedStream == null) {
            wrappedStream = new ProgressInputStream(stream.openStream(),
                    listener);
            return wrappedStream;
        }
        return super.getInputStream();
    }

}
