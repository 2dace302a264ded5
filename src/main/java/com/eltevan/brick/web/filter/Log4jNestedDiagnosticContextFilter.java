package com.eltevan.brick.web.filter;

import com.eltevan.commons.IPublished;

/**
 * log4j Nested Diagnostic Context（NDC）过滤器
 */
public class Log4jNestedDiagnosticContextFilter extends org.springframework.web.filter.Log4jNestedDiagnosticContextFilter implements IPublished {

}
