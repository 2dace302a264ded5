/*
 * Starts the Struts servlet on the example webapp's configuration. It checks that the multipart
 * handler class is replaced and that each module prefix gets one request processor, cached in the
 * servlet context under a key ending in that prefix.
 */
package com.eltevan.brick.web.struts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.apache.struts.action.RequestProcessor;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.Test;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

public class Struts11ActionServletTest {

	@Test
	public void keepsOneRequestProcessorPerModuleInTheServletContext() throws Exception {
		MockServletContext context = new MockServletContext("file:src/example/webapp");
		MockServletConfig config = new MockServletConfig(context, "action");
		config.addInitParameter("config", "/WEB-INF/struts-config.xml");
		Struts11ActionServlet servlet = new Struts11ActionServlet();
		servlet.init(config);

		// The default module has an empty prefix, so its config sits under the bare MODULE key.
		ModuleConfig module = (ModuleConfig) context.getAttribute("org.apache.struts.action.MODULE");
		assertEquals("com.eltevan.brick.web.support.ui.fileUpload.CommonsMultipartRequestHandlerEX",
				module.getControllerConfig().getMultipartClass());
		RequestProcessor processor = servlet.getRequestProcessor(module);
		assertSame(processor, context.getAttribute("org.apache.struts.action.REQUEST_PROCESSOR"));
		// A second call with the same module returns the cached processor rather than building a
		// new one.
		assertSame(processor, servlet.getRequestProcessor(module));
		ModuleConfigImpl admin = new ModuleConfigImpl("/admin");
		assertNotSame(processor, servlet.getRequestProcessor(admin));
		// The "/admin" prefix is appended to the key, so each module's processor is stored apart
		// from the default one.
		assertSame(servlet.getRequestProcessor(admin), context.getAttribute("org.apache.struts.action.REQUEST_PROCESSOR/admin"));
	}
}
