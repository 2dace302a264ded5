/*
 * Checks that the classpath and web-application resource loaders open existing files and throw
 * AppException naming the path for missing ones.
 */
package com.eltevan.brick.util.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.eltevan.brick.exception.AppException;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

public class ResourceLoaderTest {

	@Test
	public void existingResourcesOpenAndMissingOnesFail() throws Exception {
		// The properties file's second line starts with a seven-character error code, which is cut
		// out and compared.
		assertEquals("SYS0001", IOUtils.toString(new ClassPathResourceLoader(AppException.class,
				"errorcodes.properties").loadResource()).split("\n")[1].substring(0, 7));
		// The mock context serves web paths from src/test/resources, and its name appears in the
		// missing-file message below.
		MockServletContext servletContext = new MockServletContext("file:src/test/resources", null);
		assertEquals("<?xml", IOUtils.toString(new WebAppResourceLoader(servletContext,
				"/conf/context-app.xml").loadResource()).substring(0, 5));
		try {
			new ClassPathResourceLoader(AppException.class, "/none.txt").loadResource();
			fail();
		} catch (AppException e) {
			assertEquals("在ClassPath中找不到/none.txt文件！", e.getMessage());
		}
		try {
			new WebAppResourceLoader(servletContext, "/WEB-INF/none.xml").loadResource();
			fail();
		} catch (AppException e) {
			assertEquals("在Web应用MockServletContext中找不到/WEB-INF/none.xml文件！", e.getMessage());
		}
	}
}
