package com.eltevan.brick.web.support.ui.fileUpload.internal;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.upload.FormFile;
import org.apache.struts.upload.MultipartRequestHandler;

/**
 * Struts multipart/form-data request handler. It holds the parsed form
 * elements and provides helpers to read the configured size limits and the
 * temp directory.
 */
public class UploadRequestHandler implements MultipartRequestHandler {

    /** 最大文件大小500m */
    public static final long MAX_FILE_SIZE = 524288000;

    /** 内存最大多大就存在硬盘 */
    public static final int MAX_MEM_SIZE = 256 * 1024;

    /**
     * Holds Collection of all elements (both text and file elements) parsed
     * from multipart request. The collection if made up of instances of
     * <code>FormFile</code> or <code>String</code>.
     */
    protected Hashtable allElements;

    /**
     * Holds file elements parsed from multipart request.
     */
    protected Hashtable fileElements;

    /**
     * Holds text elements parsed from multipart request.
     */
    protected Hashtable textElements;

    protected ActionMapping mapping;

    protected ActionServlet servlet;

    protected String tempDir;

    /**
     * @return the action servlet
     */
    public ActionServlet getServlet() {
        return this.servlet;
    }

    /**
     * Set the servlet instance
     * 
     * @param servlet
     *            the servlet instance
     */
    public void setServlet(ActionServlet servlet) {
        this.servlet = servlet;
    }

    /**
     * @return the action mapping
     */
    public ActionMapping getMapping() {
        return this.mapping;
    }

    /**
     * Set the action mapping
     * 
     * @param mapping
     *            the action mapping
     */
    public void setMapping(ActionMapping mapping) {
        this.mapping = mapping;
    }

    /**
     * Provides a place for subclasses to extract their data from the request
     * and create their own <code>FormFile</code> implementation over it.
     * 
     * @param request
     *            The Servlet's HttpServletRequest instance.
     * @exception ServletException
     *                .
     */
    public void handleRequest(HttpServletRequest request)
            throws ServletException {
    }

    /**
     * Returns a Hashtable of all simple form elements found in the multipart
     * request data that was provided to the action servlet.
     * 
     * @return the text elements contained in the multipart request.
     */
    public Hashtable getTextElements() {
        return textElements;
    }

    /**
     * Returns a Hashtable of all file form elements found in the multipart
     * request data that was provided to the action servlet.
     * 
     * @return the file elemments contained in the multipart request.
     */
    public Hashtable getFileElements() {
        return fileElements;
    }

    /**
     * Returns a Hashtable of all form elements.(text and file elements)
     * 
     * @return the all elemments contained in the multipart request.
     */
    public Hashtable getAllElements() {
        return allElements;
    }

    /**
     * Destroys all the file elements, removing all the underlying file items.
     */
    public void rollback() {

        // Every value in fileElements must be a FormFile. A null table throws
        // NullPointerException.
        for (Iterator it = fileElements.values().iterator(); it.hasNext();) {
            FormFile formFile = (FormFile) it.next();
            formFile.destroy();
        }

    }

    /**
     * Called after both the action's execute() method has been called and the
     * response has been rendered. Basically, it's a place for clean-up that has
     * to wait until the response has been rendered.
     */
    public void finish() {
        // Deletes all uploaded file items. Nothing may use them after the response is rendered.
        rollback();
    }

    /**
     * Returns the configured max file size, or {@link #MAX_FILE_SIZE} if the
     * configured value cannot be parsed.
     */
    protected long getMaxFileSize(ModuleConfig moduleConfig) {
        // A configured "250M" gives 262144000 bytes. An unparsable value gives 524288000.
        return parseSize(moduleConfig.getControllerConfig().getMaxFileSize(),
                MAX_FILE_SIZE);
    }

    /**
     * Defaults to 262144 bytes (256 KB) when the configured memory size cannot be parsed.
     */
    protected long getMaxMemSize(ModuleConfig moduleConfig) {
        return parseSize(moduleConfig.getControllerConfig().getMemFileSize(),
                MAX_MEM_SIZE);
    }

    /**
     * Only uppercase K, M and G suffixes are recognized. "10k" fails to parse and returns
     * defaultSize. "2G" gives 2147483648; the product is computed as long, so it does not overflow
     * int.
     */
    protected long parseSize(String size, long defaultSize) {
        int multiplier = 1;

        if (size.endsWith("K")) {
            multiplier = 1024;
        } else if (size.endsWith("M")) {
            multiplier = 1024 * 1024;
        } else if (size.endsWith("G")) {
            multiplier = 1024 * 1024 * 1024;
        }
        if (multiplier != 1) {
            size = size.substring(0, size.length() - 1);
        }

        long sizeValue = 0;
        try {
            sizeValue = Long.parseLong(size);
        } catch (NumberFormatException e) {
            sizeValue = defaultSize;
            // The default is already in bytes, so it must not be scaled. "10X" gives defaultSize,
            // not defaultSize times anything.
            multiplier = 1;
        }
        // Numbers without a suffix are bytes: "4096" gives 4096.
        return sizeValue * multiplier;
    }

    /**
     * Lookup order is the servlet context attribute, then the controller config, then
     * java.io.tmpdir. Later sources are consulted only while tempDir is still null.
     */
    protected void initTempDir(ModuleConfig moduleConfig) {
        ActionServlet servlet = getServlet();

        // Without a servlet, any tempDir left from an earlier call is kept and the fallbacks are
        // skipped.
        if (servlet != null) {
            // Attempt to get the temp directory from the servlet context

            // Some servers return an object of type File when we assume
            // String. So we will check and use the file attribute if that
            // happens.
            ServletContext servletContext = servlet.getServletContext();

            // Depending on the server, the attribute may hold a String or a File. A failed String
            // cast retries it as a File.
            try {
                tempDir = (String) servletContext
                        .getAttribute("javax.servlet.context.tempdir");
            } catch (ClassCastException e) {
                tempDir = ((File) servletContext
                        .getAttribute("javax.servlet.context.tempdir"))
                        .getAbsolutePath();

            }
        }

        // if servlet context didn't provide temp dir, then get from
        // the controller config.

        if (tempDir == null) {
            // if tempDir was not in servlet context, use the
            // temporary directory specified in the controller
            tempDir = moduleConfig.getControllerConfig().getTempDir();
        }

        // if tempDir is still null, use the system temp
        // directory default as indicated by the system property
        // java.io.tmpdir

        if (tempDir == null) {
            // Last fallback, so tempDir ends up non-null whenever the JVM defines java.io.tmpdir.
            tempDir = System.getProperty("java.io.tmpdir");
        }

    }
}
