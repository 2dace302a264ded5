/*
 * Starts the application listener against the example webapp and expects the start to stop at the
 * licence check. It then builds by hand the transaction template that the start would create next,
 * and checks that a read-only transaction returns its callback's value.
 */
package com.eltevan.brick.web.controller;

import static org.junit.Assert.assertEquals;

import com.eltevan.brick.ApplicationStartTest;
import com.eltevan.brick.config.AppConfig;
import com.eltevan.brick.internal.ServiceLocator;
import com.eltevan.brick.persistence.TransactionTemplateEx;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

public class ApplicationInitListenerTest {

	@Test
	public void startInTheContainerStopsAtTheLicenceCheck() {
		// The file: base path makes the servlet context resolve /WEB-INF resources from the
		// example webapp on disk.
		final MockServletContext context = new MockServletContext("file:src/example/webapp");
		context.addInitParameter("contextConfigLocation", "/WEB-INF/applicationContext.xml");
		// No /license.lbs is on the test classpath, so contextInitialized must stop with exactly
		// this message.
		ApplicationStartTest.assertStopsWith("加载许可证失败：在ClassPath中找不到/license.lbs文件！", new Runnable() {
			public void run() {
				new ApplicationInitListener().contextInitialized(new ServletContextEvent(context));
			}
		});

		// What the start builds after the licence: the transaction template over the example's beans.
		FileSystemXmlApplicationContext beans = new FileSystemXmlApplicationContext("src/example/webapp/WEB-INF/applicationContext.xml");
		// ServiceLocator takes the Spring context plus the packages listed in AppConfig;
		// getServiceNoSearch fetches the template directly.
		TransactionTemplateEx transactions = new ServiceLocator(beans, beans.getBean(AppConfig.class).getServiceSearchPackages())
				.getServiceNoSearch(TransactionTemplateEx.class);
		assertEquals("done", transactions.executeReadonly(new TransactionCallback<String>() {
			public String doInTransaction(TransactionStatus status) {
				return "done";
			}
		}));
		// Closing the context releases the beans that this test created.
		beans.close();
	}
}
