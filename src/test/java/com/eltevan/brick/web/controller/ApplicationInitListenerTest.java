package com.eltevan.brick.web.controller;

import com.eltevan.brick.ApplicationStartTest;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

public class ApplicationInitListenerTest {

	@Test
	public void startInTheContainerStopsAtTheLicenceCheck() {
		final MockServletContext context = new MockServletContext("file:src/example/webapp");
		context.addInitParameter("contextConfigLocation", "/WEB-INF/applicationContext.xml");
		ApplicationStartTest.assertStopsWith("加载许可证失败：在ClassPath中找不到/license.lbs文件！", new Runnable() {
			public void run() {
				new ApplicationInitListener().contextInitialized(new ServletContextEvent(context));
			}
		});
	}
}
