/*
 * Logs any IOException, ServletException or RuntimeException thrown further down the chain and
 * rethrows it unchanged, so the container's own error handling still runs.
 */
package com.eltevan.brick.web.filter;

import com.eltevan.commons.IPublished;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;

/**
 * 该类定义了日志记录异常过滤器
 */
public class LogExceptionFilter implements Filter, IPublished {
	private final static Logger log = Logger.getLogger(LogExceptionFilter.class);

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// Errors such as OutOfMemoryError are not caught here and propagate without a log entry.
		try
        {
            chain.doFilter(request, response);
        }
        catch(IOException e)
        {
            log.error("捕获异常：" + e, e);
            throw e;
        }
        catch(ServletException se)
        {
            // For a wrapped exception the root cause is logged instead, but the original
            // ServletException is what gets rethrown.
            Throwable throwable = se.getRootCause();
            if(throwable != null)
                log.error("Servlet异常：" + throwable, throwable);
            else
                log.error("Servlet异常：" + se, se);
            throw se;
        }
        catch(RuntimeException e)
        {
        	log.error("捕获异常：" + e, e);
            throw e;
        }
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterconfig) throws ServletException {		
	}
}
