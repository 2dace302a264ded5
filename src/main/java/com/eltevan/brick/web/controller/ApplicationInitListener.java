/*
 * Starts and stops the web application around Spring's ContextLoaderListener. On startup it logs
 * JVM, memory and container details, lets Spring build the root web context, and then calls
 * WebAppContext.init, which needs that context. On shutdown it clears WebAppContext state before
 * Spring closes its context.
 */
package com.eltevan.brick.web.controller;

import com.eltevan.brick.web.WebAppContext;
import com.eltevan.commons.IPublished;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.log4j.Logger;
import org.springframework.web.context.ContextLoaderListener;

/**
 * servlet监听器，负责Web应用的启动初始化与停止
 */
public class ApplicationInitListener extends ContextLoaderListener implements IPublished {
	private static final Logger log = Logger.getLogger(ApplicationInitListener.class);

	/* (non-Javadoc)
	 * @see org.springframework.web.context.ContextLoaderListener#contextInitialized(javax.servlet.ServletContextEvent)
	 */
	@Override
	public void contextInitialized(ServletContextEvent e) {
		ServletContext sc = e.getServletContext();
		
		Runtime rt = Runtime.getRuntime();
		
		// Memory figures are whole megabytes by integer division, e.g. 536870912 bytes gives 512.
		log.warn(System.getProperty("java.vendor") + " java " + System.getProperty("java.version")
				+ " (" + System.getProperty("java.home") + "). \n\tCurrent dir is "
				+ System.getProperty("user.dir") + ". Default file encoding is " + System.getProperty("file.encoding")
				+ "\n\t"
				+ "JVM内存：\t"	
				+ "实用内存【" + (rt.totalMemory()-rt.freeMemory())/1024/1024 + "M】"
				+ "总内存【" + rt.totalMemory()/1024/1024 + "M】"
				+ "剩余【" + rt.freeMemory()/1024/1024 + "M】"
				+ "最大内存【" + rt.maxMemory()/1024/1024 + "M】"
				+ "\n\t" + sc.getServerInfo() + ". Servlet "
				+ sc.getMajorVersion() + "." + sc.getMinorVersion() + " supported.\n\t"
				+ "初始化【" + sc.getServletContextName() + "】...");
		
		if (log.isInfoEnabled()) {
			// Newlines and carriage returns inside values become a literal backslash-n and
			// backslash-r, and each ", " separator from Properties.toString starts a new
			// tab-indented line, giving one property per line.
			log.info(System.getProperties().toString().replaceAll("\n", "\\\\n").replaceAll(
					"\r",
					"\\\\r").replaceAll(", ", "\n\t"));
		}
		
		// Must come before WebAppContext.init, which looks up the root context this call
		// registers.
		super.contextInitialized(e);
		
		WebAppContext.init(sc);
	}

	/* (non-Javadoc)
	 * @see org.springframework.web.context.ContextLoaderListener#contextDestroyed(javax.servlet.ServletContextEvent)
	 */
	@Override
	public void contextDestroyed(ServletContextEvent e) {
		log.info("停止" + "系统管理" + "应用 ...");

		WebAppContext.shutdown();
		
		super.contextDestroyed(e);

		log.info("系统管理" + "应用已停止。");

	}
}
