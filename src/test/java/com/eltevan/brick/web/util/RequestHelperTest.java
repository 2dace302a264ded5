/*
 * Checks the request and response helpers: parameter defaults, joining of multi-valued parameters,
 * context-path prefixing, parameter wrappers built from a request or a query string, and the
 * download and no-cache headers.
 */
package com.eltevan.brick.web.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class RequestHelperTest {

	@Test
	public void requestAndResponseHelpers() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setContextPath("/app");
		request.addParameter("page", "");
		request.addParameter("tag", new String[] { "a", "b" });
		// An empty value counts as missing, so the default "1" is returned.
		assertEquals("1", RequestHelper.getParameter(request, "page", "1"));
		assertEquals("a", RequestHelper.getParameter(request, "tag", "x"));
		// A blank parameter name yields null rather than the default.
		assertNull(RequestHelper.getParameter(request, " ", "x"));
		// Values are joined as index, full-width colon, value and semicolon, with a trailing
		// semicolon.
		assertEquals("0：a;1：b;", RequestHelper.getParameterValues(request, "tag"));
		assertEquals("/app/list.do", RequestHelper.prefixContextPath("/list.do", request));
		assertEquals("/app/list.do", RequestHelper.prefixContextPath("/app/list.do", request));
		assertEquals("/app", RequestHelper.prefixContextPath("/app", request));
		// The prefix is skipped only when the path is "/app" itself or starts with "/app/", so
		// "/apple.jsp" is still prefixed.
		assertEquals("/app/apple.jsp", RequestHelper.prefixContextPath("/apple.jsp", request));

		RequestParameterWrapper copy = new RequestParameterWrapper(request);
		assertArrayEquals(new String[] { "a", "b" }, copy.getParameterValues("tag"));
		// The string form is split on "&amp;"; "b" has no "=" and so has no value, and repeated
		// "a" keeps both values in order.
		RequestParameterWrapper parsed = new RequestParameterWrapper("a=1&amp;b&amp;a=2");
		assertArrayEquals(new String[] { "1", "2" }, parsed.getParameterValues("a"));
		assertNull(parsed.getParameter("b"));
		assertNull(parsed.getParameter("c"));

		MockHttpServletResponse response = new MockHttpServletResponse();
		HttpHelper.setResponseExcelContent(response, "报表.xls");
		assertEquals("application/vnd.ms-excel", response.getContentType());
		// The file name is encoded as GB18030 bytes read back as ISO-8859-1, the same conversion
		// that encodeISO8859_1 performs.
		assertEquals("attachment; filename=" + new String("报表.xls".getBytes("GB18030"), "ISO-8859-1"),
				response.getHeader("Content-disposition"));
		assertEquals(new String("报表".getBytes("GB18030"), "ISO-8859-1"), HttpHelper.encodeISO8859_1("报表"));
		response = new MockHttpServletResponse();
		HttpHelper.setResponsePDFContent(response, null);
		assertEquals("application/pdf", response.getContentType());
		// A null file name sets only the content type and adds no Content-disposition header.
		assertNull(response.getHeader("Content-disposition"));
		HttpHelper.setResponseNoCache(response);
		assertEquals("private,no-cache,no-store,max-age=0,s-maxage=0,must-revalidate", response.getHeader("Cache-Control"));
	}
}
