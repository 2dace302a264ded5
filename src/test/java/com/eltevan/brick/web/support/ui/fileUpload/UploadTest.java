/*
 * Sends hand-built multipart bodies through the extended Struts upload handler and polls upload
 * progress with FileUpload.doStatus on the same session. It also checks the HTML pages that report
 * an upload's result to the parent window.
 */
package com.eltevan.brick.web.support.ui.fileUpload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.eltevan.brick.web.support.ui.fileUpload.internal.FileUpload;

import java.io.ByteArrayOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.apache.struts.upload.FormFile;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class UploadTest {

	/**
	 * Takes (field name, file name or null, content) triples; a null file name makes a plain text
	 * field, and a file part also gets a text/plain content type.
	 */
	static MockHttpServletRequest multipart(MockHttpSession session, String... parts) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < parts.length; i += 3) {
			String disposition = "form-data; name=\"" + parts[i] + "\""
					+ (parts[i + 1] == null ? "" : "; filename=\"" + parts[i + 1] + "\"");
			body.write(("--XyZ\r\nContent-Disposition: " + disposition + "\r\n"
					+ (parts[i + 1] == null ? "" : "Content-Type: text/plain\r\n") + "\r\n").getBytes("UTF-8"));
			body.write(parts[i + 2].getBytes("UTF-8"));
			body.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary has the trailing "--", which ends the body.
		body.write("--XyZ--\r\n".getBytes("UTF-8"));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload.do");
		request.setSession(session);
		request.setContentType("multipart/form-data; boundary=XyZ");
		request.setCharacterEncoding("UTF-8");
		request.setContent(body.toByteArray());
		ModuleConfigImpl module = new ModuleConfigImpl("");
		// The handler reads the size limit from the module config stored under the MODULE
		// attribute, here 1K.
		module.getControllerConfig().setMaxFileSize("1K");
		request.setAttribute("org.apache.struts.action.MODULE", module);
		return request;
	}

	/**
	 * Progress is found through the session, so the poll must share the upload's session.
	 */
	static String status(MockHttpSession session) throws Exception {
		MockHttpServletRequest poll = new MockHttpServletRequest();
		poll.setSession(session);
		poll.setParameter("c", "status");
		return FileUpload.doStatus(poll, new MockHttpServletResponse());
	}

	@Test
	public void parsesFieldsAndFilesAndReportsTheUpload() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// Before any upload the status is "prepare"; after a successful one it is "done".
		assertEquals("prepare", status(session));
		CommonsMultipartRequestHandlerEX handler = new CommonsMultipartRequestHandlerEX();
		handler.handleRequest(multipart(session, "title", null, "报表", "tag", null, "a", "tag", null, "b",
				"first", "C:\\docs\\one.txt", "first file", "second", "two.txt", "second file"));

		assertEquals("报表", ((String[]) handler.getTextElements().get("title"))[0]);
		// Repeated text fields keep every value in order in one String[].
		assertArrayEquals(new String[] { "a", "b" }, (String[]) handler.getTextElements().get("tag"));
		FormFile first = (FormFile) handler.getFileElements().get("first");
		// The client's Windows path is cut down to the bare file name.
		assertEquals("one.txt", first.getFileName());
		assertEquals("first file", new String(first.getFileData(), "UTF-8"));
		FormFile second = (FormFile) handler.getAllElements().get("second");
		assertEquals("second file", IOUtils.toString(second.getInputStream(), "UTF-8"));
		// "second file" is 11 bytes in UTF-8.
		assertEquals(11, second.getFileSize());
		assertEquals("done", status(session));
		handler.rollback();
	}

	@Test
	public void refusesARequestOverTheSizeLimit() throws Exception {
		MockHttpSession session = new MockHttpSession();
		StringBuilder big = new StringBuilder();
		// 2048 bytes is twice the 1K limit (1024 bytes).
		for (int i = 0; i < 2048; i++) {
			big.append('x');
		}
		MockHttpServletRequest request = multipart(session, "file", "big.txt", big.toString());
		request.setParameter("submit_uuid", "u1");
		session.setAttribute("u1", "the application's own value");
		CommonsMultipartRequestHandlerEX handler = new CommonsMultipartRequestHandlerEX();
		handler.handleRequest(request);

		assertEquals(0, handler.getFileElements().size());
		// The handler leaves the session value that the application stored under the submit_uuid
		// key untouched.
		assertEquals("the application's own value", session.getAttribute("u1"));
		MockHttpServletRequest poll = new MockHttpServletRequest();
		poll.setSession(session);
		poll.setParameter("c", "status");
		poll.setParameter("submit_uuid", "u1");
		// With submit_uuid given, the status reports the error for that upload; the 1K limit is
		// shown as 0 when expressed in MB.
		assertEquals("error,上传数据量超过上限0(MB)", FileUpload.doStatus(poll, new MockHttpServletResponse()));
	}

	@Test
	public void uploadPagesCallTheParentWindow() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		UploadActionUtils.forwardErrors(new MockHttpServletRequest(), response, new Exception("文件'过大'"));
		assertEquals("<html><head></head><body onload='alert(\"\\u6587\\u4EF6\\&#39;\\u8FC7\\u5927\\&#39;\")'></body></html>",
				response.getContentAsString());

		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("notifyJS", "uploaded");
		response = new MockHttpServletResponse();
		UploadActionUtils.forwardMsg(request, response, "ok");
		// A plain function name in notifyJS gets a wrapper that forwards the message to the same
		// function on window.parent.
		assertEquals("<html><head><script type='text/javascript'>function uploaded(obj){window.parent.uploaded(obj);}"
				+ "</script></head><body onload='uploaded(\"ok\")'></body></html>", response.getContentAsString());

		request.setParameter("notifyJS", "alert(document.cookie)");
		response = new MockHttpServletResponse();
		UploadActionUtils.forwardMsg(request, response, "ok");
		// A notifyJS value that is not a plain name is dropped and the page alerts the message
		// instead.
		assertEquals("<html><head></head><body onload='alert(\"ok\")'></body></html>", response.getContentAsString());
	}
}
