/*
 * Caches one Struts request processor per module in ServletContext attributes rather than in the
 * servlet. The first request for a module creates the processor from that module's controller
 * configuration, initializes it and stores it. Later requests for the same module reuse it. The
 * method is synchronized on the servlet, so two threads cannot both create a processor for the
 * same module.
 */
package com.eltevan.brick.web.struts;

import com.eltevan.commons.IPublished;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.RequestProcessor;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.RequestUtils;

public class Struts11ActionServlet extends ActionServlet implements IPublished {
	private static final long serialVersionUID = 1L;

	/**
	 * 重载getRequestProcessor, 请求处理器按模块前缀缓存在ServletContext中,不重复新建
	 * @param moduleConfig 模块配置
	 * @return 请求处理器
	 * @throws ServletException
	 */
	@Override
	protected synchronized RequestProcessor getRequestProcessor(
			ModuleConfig moduleConfig) throws ServletException {
		// Each module prefix gets its own attribute key, so modules with different prefixes never
		// share a processor.
		String key = Globals.REQUEST_PROCESSOR_KEY + moduleConfig.getPrefix();
		Object object = getServletContext().getAttribute(key);
		// Any other kind of object stored under the key counts as missing, and it is overwritten
		// once a processor is built.
		RequestProcessor processor = object instanceof RequestProcessor ?  (RequestProcessor) object : null; 
		if (processor != null ) {
			
			return processor;

		} else {

			try {
				processor = (RequestProcessor) RequestUtils
						.applicationInstance(moduleConfig.getControllerConfig().getProcessorClass());
			} catch (Exception e) {
				throw new UnavailableException(new StringBuilder(
						"Cannot initialize RequestProcessor of class ")
						.append(moduleConfig.getControllerConfig()
								.getProcessorClass()).append(": ").append(e).toString());
			}

			// The processor is initialized before it is stored, so the context never holds an
			// uninitialized one. If init throws, nothing is cached and the next call tries again.
			processor.init(this, moduleConfig);
			getServletContext().setAttribute(key, processor);
			return processor;

		}
	}
}
