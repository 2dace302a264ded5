/*
 * Holds web-wide state: the servlet context in a static field, an initialization flag, and a
 * per-thread Chain WebContext in a ThreadLocal. init runs once at startup. It binds a context with
 * no request to the calling thread, then hands the Spring-backed Application to AppContext.
 * Filters bind a context per request and release it afterwards. The scope accessors read only the
 * current thread's binding.
 */
package com.eltevan.brick.web;

import com.eltevan.brick.AppContext;
import com.eltevan.brick.Application;
import com.eltevan.commons.IPublished;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.chain.web.WebContext;
import org.apache.commons.chain.web.servlet.ServletWebContext;
import org.apache.log4j.Logger;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 该类定义了与Web相关的应用上下文对象
 */
public class WebAppContext extends AppContext implements IPublished {
	private final static Logger log = Logger.getLogger(WebAppContext.class);

	/**
	 * Shared by all threads and read by initWebContext(request, response), so it must be set
	 * before any per-thread context is built.
	 */
	public static ServletContext servletContext;

	public static boolean initFlag = false;

	static ThreadLocal<WebContext> webctx = new ThreadLocal<WebContext>();

	/**
	 * Web应用启动初始化入口
	 * @param servletContext servlet应用上下文对象
	 */
	public static synchronized void init(ServletContext servletContext) {
		// Assigned first because the next call builds a ServletWebContext from this static field.
		WebAppContext.servletContext = servletContext;

		// 初始化主线程Web对象上下文
		initWebContext(null, null);

		// 调用父类应用上下文初始化方法
		AppContext.init(Application.getApplication((ConfigurableApplicationContext) WebApplicationContextUtils
				.getRequiredWebApplicationContext(servletContext)));

		// Set only after AppContext.init returns; if no Spring root web context is registered,
		// getRequiredWebApplicationContext throws IllegalStateException and the flag stays false.
		initFlag = true;

		log.info("如果WebAppContext的getWebContext、getSessionScope、getRequestScope方法返回值为null，请检查WebContextFilter配置是否正确。" +
				"如果使用了多线程、EJB服务、WebService服务、JMS服务等特殊业务模式，请确保在使用这些方法之前调用过WebAppContext.initWebContext()方法。");
	}

	/**
	 * Web应用停止入口
	 */
	public static synchronized void shutdown() {
		WebAppContext.servletContext = null;

		// 清理当前线程的Http请求会话上下文对象
		releaseWebContext();

		initFlag = false;
	}

	/**
	 * 获得Web应用上下文对象
	 * @return 返回Web应用上下文对象
	 */
	public static WebContext getWebContext() {
		return webctx.get();
	}

	/**
	 * 初始化Web应用上下文对象。适用于多线程、EJB服务、WebService服务、JMS服务等特殊业务处理模式
	 * @param webctx Web应用上下文对象
	 */
	public static void initWebContext(WebContext webctx) {
		WebAppContext.webctx.set(webctx);
	}

	/**
	 * 初始化Web应用上下文对象
	 * @param servletRequest Http请求对象
	 * @param servletResponse Http响应对象
	 */
	public static void initWebContext(HttpServletRequest servletRequest, HttpServletResponse servletResponse) {
		ServletWebContext webctx = new ServletWebContext(servletContext, servletRequest, servletResponse);
		WebAppContext.webctx.set(webctx);
	}

	/**
	 * 释放当前线程的Http请求会话上下文对象
	 */
	public static void releaseWebContext() {
		// Clears only the calling thread's slot; bindings on other threads remain until those
		// threads clear them.
		WebAppContext.webctx.set(null);
	}

	/**
	 * 返回会话对象
	 * @return 返回会话对象
	 */
	public static Map<String, Object> getSessionScope() {
		WebContext ctx = getWebContext();
		// Null on any thread where neither a filter nor the caller has bound a context.
		if (ctx == null)
			return null;

		return ctx.getSessionScope();
	}

	/**
	 * 返回请求对象
	 * @return 返回请求对象
	 */
	public static Map<String, Object> getRequestScope() {
		WebContext ctx = getWebContext();
		if (ctx == null)
			return null;

		return ctx.getRequestScope();
	}
}
