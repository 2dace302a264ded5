/*
 * Parses a multipart request part by part, copying each part into a file item whose input stream
 * reports bytes read to an UploadListener, so its stats advance while the body is read. The
 * RequestContext overload does the work, and the servlet overload only wraps the request. File
 * parts with blank names are skipped, the other file parts get a running number, and I/O failures
 * surface as FileUploadException.
 */
package com.eltevan.brick.web.support.ui.fileUpload.internal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;
import org.apache.commons.fileupload.util.Streams;

/**
 * 解析 multipart 请求，并在读取过程中向上传监听器报告进度。
 */
public class UploadParser extends ServletFileUpload {
    // ========================constructor======================

    public UploadParser(FileItemFactory fileItemFactory) {
        // The items that parse returns come from a ListenerFileItemFactory built inside parse,
        // with that factory's default threshold and repository.
        super(fileItemFactory);
    }

    // ===========================public methods==================
    /**
     * 解析请求，返回文件项.
     */
    public List parse(HttpServletRequest request, UploadListener uploadListener)
            throws FileUploadException {
        return parse(new ServletRequestContext(request), uploadListener);
    }

    /**
     * 解析请求，返回文件项；文件名为空的文件项被跳过。
     */
    public List parse(RequestContext ctx, UploadListener uploadListener)
            throws FileUploadException {
        try {
            // Counts only file parts that are kept: parts a.txt, an empty file field and b.txt set
            // the number to 1, then 2.
            int fileNum = 1;
            FileItemIterator iter = getItemIterator(ctx);
            List items = new ArrayList();
            final ListenerFileItemFactory fileItemFactory = new ListenerFileItemFactory();
            if (fileItemFactory == null) {
                throw new NullPointerException("上传过程异常");
            }
            while (iter.hasNext()) {
                final FileItemStream item = iter.next();
                final FileItem fileItem = fileItemFactory.createItem(item,uploadListener); 
                if (!item.isFormField()) {
                    if (item.getName() == null || "".equals(item.getName().trim())) {
                        continue;
                    } else {
                        // 设置上传序号: 第几个上传的文件
                        uploadListener.getStats().setCurNum(fileNum++);
                    }
                }
                try {
                    // Pulls the part through ProgressInputStream into the item's storage and
                    // closes the output; here the listener receives its byte counts, before the
                    // iterator moves to the next part.
                    Streams.copy(fileItem.getInputStream(), fileItem
                            .getOutputStream(), true);
                } catch (FileUploadIOException e) {
                    // FileUploadIOException carries a FileUploadException as its cause, which is
                    // thrown as is.
                    throw (FileUploadException) e.getCause();
                } catch (IOException e) {
                    throw new IOFileUploadException("读取 multipart/form-data 请求失败. "
                            + e.getMessage(), e);
                }
                items.add(fileItem);
            }
            // Form fields and kept file parts, in request order.
            return items;
        } catch (FileUploadIOException e) {
            throw (FileUploadException) e.getCause();
        } catch (IOException e) {
            throw new FileUploadException(e.getMessage(), e);
        }
    }
}
