/*
 * Exercises the web filters with Spring mock objects. The checks cover the per-request web
 * context, the request and response encoding, re-decoding of mis-decoded parameters, the cache
 * headers set from init parameters and by path, and exception pass-through.
 */
package com.eltevan.brick.web.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltevan.brick.web.WebAppContext;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class FiltersTest {

	@Test
	public void webContextIsTheCurrentRequestInsideTheChainOnly() throws Exception {
		final MockHttpServletRequest request = new MockHttpServletRequest();
		request.setAttribute("user", "ann");
		request.getSession().setAttribute("role", "admin");
		// An array holds the values that the anonymous chain reads, since an inner class cannot
		// assign the test's local variables.
		final Object[] seen = new Object[2];
		new WebContextFilter().doFilter(request, new MockHttpServletResponse(), new FilterChain() {
			public void doFilter(ServletRequest req, ServletResponse resp) {
				seen[0] = WebAppContext.getRequestScope().get("user");
				seen[1] = WebAppContext.getSessionScope().get("role");
			}
		});
		assertEquals("ann", seen[0]);
		assertEquals("admin", seen[1]);
		// Once doFilter returns, the web context is cleared, so the scopes are only reachable
		// while the chain runs.
		assertNull(WebAppContext.getWebContext());
	}

	@Test
	public void encodingIsSetAndQueryStringsAreDecodedAgain() throws Exception {
		CharacterEncodingFilter filter = new CharacterEncodingFilter();
		MockFilterConfig config = new MockFilterConfig("encoding");
		config.addInitParameter("encoding", "UTF-8");
		config.addInitParameter("forceEncoding", "true");
		filter.init(config);

		MockHttpServletRequest request = new MockHttpServletRequest();
		// The container decoded the query string as ISO-8859-1.
		request.setQueryString("utf=%E4%B8%AD%E6%96%87&gbk=%D6%D0%CE%C4&plain=abc&items%5B0%5D.name=%E5%BC%A0%E4%B8%89");
		// Each value is the UTF-8 or GB18030 bytes read as ISO-8859-1, which is what the container
		// hands over; the raw query string keeps the percent-escaped bytes.
		request.addParameter("items[0].name", new String("张三".getBytes("UTF-8"), "ISO-8859-1"));
		request.addParameter("utf", new String("中文".getBytes("UTF-8"), "ISO-8859-1"));
		request.addParameter("gbk", new String("中文".getBytes("GB18030"), "ISO-8859-1"));
		request.addParameter("plain", "abc");
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, new MockFilterChain());

		assertEquals("UTF-8", request.getCharacterEncoding());
		assertEquals("UTF-8", response.getCharacterEncoding());
		// "utf" and "gbk" both come back as 中文, so the filter re-decodes correctly whichever of
		// the two encodings the browser used.
		assertEquals("中文", request.getParameter("utf"));
		assertEquals("中文", request.getParameter("gbk"));
		assertEquals("abc", request.getParameter("plain"));
		// The bracketed name matches even though the query string escapes the brackets as %5B and
		// %5D.
		assertEquals("张三", request.getParameter("items[0].name"));
	}

	@Test
	public void cacheHeaders() throws Exception {
		HttpCacheOptionsFilter filter = new HttpCacheOptionsFilter();
		MockFilterConfig config = new MockFilterConfig("cache");
		config.addInitParameter("expireInterval", "3600");
		config.addInitParameter("Cache-Control", "max-age=3600");
		// expireInterval is a number of seconds used to compute Expires; any other init parameter,
		// such as Cache-Control, is copied as a header.
		filter.init(config);
		MockHttpServletResponse response = new MockHttpServletResponse();
		long before = System.currentTimeMillis();
		filter.doFilter(new MockHttpServletRequest(), response, new MockFilterChain());
		assertEquals("max-age=3600", response.getHeader("Cache-Control"));
		assertNull(response.getHeader("expireInterval"));
		long expires = (Long) response.getHeaderValue("Expires");
		// 3600 seconds is 3,600,000 ms added to the current time, so Expires must fall between the
		// times taken before and after the call.
		assertTrue(expires >= before + 3600000 && expires <= System.currentTimeMillis() + 3600000);

		MockHttpServletRequest image = new MockHttpServletRequest("GET", "/img/Logo.PNG");
		image.setServletPath("/img/Logo.PNG");
		response = new MockHttpServletResponse();
		new BrowserCacheOptionsFilter().doFilter(image, response, new MockFilterChain());
		// The .PNG suffix matches despite its case, and 31536000 seconds is 365 × 86400, one year.
		assertEquals("public,max-age=31536000", response.getHeader("Cache-Control"));
		MockHttpServletRequest page = new MockHttpServletRequest("GET", "/list.do");
		page.setServletPath("/list.do");
		response = new MockHttpServletResponse();
		new BrowserCacheOptionsFilter().doFilter(page, response, new MockFilterChain());
		assertEquals("no-cache", response.getHeader("Pragma"));
		// A .do page gets no-cache headers and an Expires of 0 instead.
		assertEquals(0L, response.getHeaderValue("Expires"));
	}

	@Test
	public void exceptionsAreLoggedAndRethrown() throws Exception {
		final ServletException failure = new ServletException("boom", new IllegalStateException("root"));
		try {
			new LogExceptionFilter().doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), new FilterChain() {
				public void doFilter(ServletRequest req, ServletResponse resp) throws ServletException, IOException {
					throw failure;
				}
			});
			fail();
		} catch (ServletException e) {
			// The filter rethrows the same instance rather than wrapping it.
			assertSame(failure, e);
		}
	}
}
