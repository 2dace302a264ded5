package com.eltevan.brick.web.support.ui.fileUpload.internal;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * 文件项生成工厂。
 * <p>
 * 创建带上传进度监听的文件项。
 */
public class ListenerFileItemFactory extends DiskFileItemFactory {

    private FileItemFactory delegate;

    // ============= public methods =================

    /**
     * Create a new ProgressFileItem instance from the supplied parameters and
     * the local factory settings.
     * 
     * @param fileItemStream
     * @param uploadListener
     * @return the new instance
     */
    public FileItem createItem(FileItemStream fileItemStream,
            UploadListener uploadListener) {
        // Uses this factory's own threshold and repository. UploadParser creates it with the
        // no-argument constructor, so the DiskFileItemFactory defaults apply. The listener is
        // handed on so reading the item reports progress.
        return new ProgressFileItem(fileItemStream, getSizeThreshold(),
                getRepository(), uploadListener);
    }

    /**
     * @return FileItemFactory
     */
    public FileItemFactory getDelegate() {
        return delegate;
    }

    /**
     * @param delegate
     *            FileItemFactory
     */
    public void setDelegate(FileItemFactory delegate) {
        this.delegate = delegate;
    }

}
