package com.eltevan.brick.web.filter;

import com.eltevan.commons.IPublished;

/**
 * 该类定义了启用ServletContext请求日志过滤器
 */
public class ServletContextRequestLoggingFilter extends org.springframework.web.filter.ServletContextRequestLoggingFilter implements IPublished {

}
