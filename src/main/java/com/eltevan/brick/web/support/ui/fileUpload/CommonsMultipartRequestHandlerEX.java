package com.eltevan.brick.web.support.ui.fileUpload;

import com.eltevan.brick.web.support.ui.fileUpload.internal.FileUpload;
import com.eltevan.brick.web.support.ui.fileUpload.internal.UploadListener;
import com.eltevan.brick.web.support.ui.fileUpload.internal.UploadParser;
import com.eltevan.brick.web.support.ui.fileUpload.internal.UploadRequestHandler;
import com.eltevan.brick.web.support.ui.fileUpload.internal.ListenerFileItemFactory;
import com.eltevan.commons.IPublished;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;
import org.apache.struts.Globals;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.upload.FormFile;
import org.apache.struts.upload.MultipartRequestWrapper;

/**
 * Multipart request handler that publishes the upload progress to the session under a key made from submit_uuid.
 * 
 */
public class CommonsMultipartRequestHandlerEX extends UploadRequestHandler implements IPublished {
	/**
	 * Define a log object for this class.
	 */
	private static final Logger logger = Logger.getLogger(CommonsMultipartRequestHandlerEX.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void handleRequest(HttpServletRequest request) throws ServletException {
		// Fresh tables for every request, so values from an earlier request handled by this
		// instance do not carry over.
		textElements = new Hashtable<>();
		fileElements = new Hashtable<>();
		allElements = new Hashtable<>();
		// Progress is published in the session under the key that FileUpload polls: the client's
		// submit_uuid behind a prefix, so that it cannot name another session attribute. Requests
		// without one all share "default_submit_uuid".
		String submitId = FileUpload.getSubmitId(request);
		UploadListener ul = new UploadListener(request.getContentLength());
		ul.onStart();
		HttpSession session = request.getSession();
		try {
			ModuleConfig mc = (ModuleConfig) request.getAttribute(Globals.MODULE_KEY);
			// Stats are stored before the size check, so a polling client sees the upload even
			// when it is rejected.
			session.setAttribute(submitId, ul.getStats());
			if (request.getContentLength() > getMaxFileSize(mc)) {
				// The limit is shown in whole MB, rounded down. For example, 10485760 bytes gives
				// "10" and 15 MB minus one byte gives "14".
				String msgMaxSize = String.valueOf(getMaxFileSize(mc) / (1024L * 1024L));
				throw new ServletException("上传数据量超过上限" + msgMaxSize + "(MB)");
			}
			ListenerFileItemFactory fif = new ListenerFileItemFactory();
			UploadParser uploadParser = new UploadParser(fif);
			/*
			 * Parse the request
			 */
			List<FileItem> items = (List<FileItem>) uploadParser.parse(request, ul);
			for (FileItem item : items) {

				/*
				 * Handle Form Fields
				 */
				if (item.isFormField()) {

					addTextParameter(request, item);

					/*
					 * Handle Uploads
					 */
				} else {

					addFileParameter(item);

				}

			}

			// The session value goes from the stats object during parsing, to an empty string on
			// success, to "error," plus the message on failure.
			session.setAttribute(submitId, "");

		} catch (Exception e) {
			// Exceptions are not rethrown, so the caller carries on. Failure is visible only
			// through the session value.
			logger.error(e);
			session.setAttribute(submitId, "error," + e.getMessage());
		}

	}

	/**
	 * Adds a text parameter to the multipart request.
	 * 
	 * @param request
	 *            - the multipart request
	 * @param item
	 *            - the item to be added to the multipart request
	 */
	protected void addTextParameter(HttpServletRequest request, FileItem item) {

		String name = item.getFieldName();
		String value = null;
		try {
			// If decoding with the request's encoding throws, the item's default decoding is used
			// instead.
			value = item.getString(request.getCharacterEncoding());
		} catch (Exception ex) {
			value = item.getString();
		}

		// Add a text parameter to the normal multipart request.
		if (request instanceof MultipartRequestWrapper) {
			((MultipartRequestWrapper) request).setParameter(name, value);

		}

		// Populate the text element array

		String[] oldArray = (String[]) textElements.get(name);
		String[] newArray = null;

		// Append the value to an existing array, or create one with the value.
		if (oldArray != null) {
			// Repeated field names add values in arrival order. Two "tag" fields with "a" and "b"
			// give {"a","b"}. Both tables hold the same array.
			newArray = new String[oldArray.length + 1];
			System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
			newArray[oldArray.length] = value;
		} else {
			newArray = new String[] { value };
		}

		textElements.put(name, newArray);
		allElements.put(name, newArray);
	}

	protected void addFileParameter(FileItem item) {
		FileItemFormFile formFile = new FileItemFormFile(item);
		// A later file with the same field name replaces the earlier one. Only the last one is
		// kept, and only that one is destroyed by rollback.
		fileElements.put(item.getFieldName(), formFile);
		allElements.put(item.getFieldName(), formFile);
	}

	/**
	 * Roll back the upload by destroying every file held in the fileElements collection.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void rollback() {
		// Each destroy deletes the item's stored data through FileItem.delete.
		for (FormFile file : (Collection<FormFile>) fileElements.values()) {
			file.destroy();
		}
	}

	/**
	 * This implementation of FormFile is backed by a Commons FileItem.
	 */
	static class FileItemFormFile implements FormFile {

		FileItem fileItem;

		/**
		 * Construct a new FormFile object backed by a Commons FileItem.
		 * 
		 * @param fileItem
		 *            - the Commons File Item used by this wraper.
		 */
		public FileItemFormFile(FileItem fileItem) {
			this.fileItem = fileItem;
		}

		public String getContentType() {
			return this.fileItem.getContentType();
		}

		/**
		 * This method is not supported by this implementation.
		 * 
		 * @param contentType
		 *            - ignored.
		 */
		public void setContentType(String contentType) {
			throw new UnsupportedOperationException("The setContentType() method is not supported.");
		}

		public int getFileSize() {
			return (int) this.fileItem.getSize();
		}

		/**
		 * This method is not supported by this implementation.
		 * 
		 * @param fileSize
		 *            - ignored.
		 */
		public void setFileSize(int fileSize) {
			throw new UnsupportedOperationException("The setFileSize() method is not supported.");
		}

		public String getFileName() {
			return stripPath(this.fileItem.getName());
		}

		/**
		 * This method is not supported by this implementation.
		 * 
		 * @param fileName
		 *            - ignored.
		 */
		public void setFileName(String fileName) {
			throw new UnsupportedOperationException("The setFileName() method is not supported.");
		}

		public byte[] getFileData() throws FileNotFoundException, IOException {
			return this.fileItem.get();
		}

		public InputStream getInputStream() throws FileNotFoundException, IOException {
			return this.fileItem.getInputStream();
		}

		public void destroy() {
			this.fileItem.delete();
		}

		protected String stripPath(String fileName) {
			// File.getName strips the server platform's separators. The rest cuts after the last
			// backslash only when a colon or double backslash is present. On a non-Windows server,
			// "C:\dir\a.txt" becomes "a.txt".
			String returnValue = new File(fileName).getName();
			// We may have to strip a windows path.
			int posColon = returnValue.indexOf(":");
			if (posColon == -1) {
				posColon = returnValue.indexOf("\\\\");
			}
			int posSlash = returnValue.lastIndexOf("\\");
			if (posColon > -1 && posSlash > -1) {
				returnValue = returnValue.substring(posSlash + 1);
			}
			return returnValue;
		}

		/**
		 * Return a string representation of this object.
		 * 
		 * @return a string representation of this object.
		 */
		@Override
		public String toString() {
			return getFileName();
		}

	}
}
