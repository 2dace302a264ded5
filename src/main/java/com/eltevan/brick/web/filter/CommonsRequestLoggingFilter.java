package com.eltevan.brick.web.filter;

import com.eltevan.commons.IPublished;

/**
 * 启用commons请求日志过滤器
 * This servlet filter can be used to log every request.
 * <p>Example <tt>web.xml</tt> configuration lines:</p> <pre>
 * &lt;filter&gt;
 *     &lt;filter-name&gt;requestLoggingFilter&lt;/filter-name&gt;
 *     &lt;filter-class&gt;com.eltevan.brick.web.filter.CommonsRequestLoggingFilter&lt;/filter-class&gt;
 * &lt;/filter&gt;
 *
 * &lt;filter-mapping&gt;
 *     &lt;filter-name&gt;requestLoggingFilter&lt;/filter-name&gt;
 *     &lt;url-pattern&gt;/*&lt;/url-pattern&gt;
 * &lt;/filter-mapping&gt;
 * </pre>
 */
public class CommonsRequestLoggingFilter extends org.springframework.web.filter.CommonsRequestLoggingFilter implements IPublished {

}
