/*
 * Gates every request on a license check and intercepts page-query requests. When _queryid is set,
 * an IPageView export or asynchronous query answers the request and the rest of the chain is
 * skipped. Other requests pass through unchanged.
 */
package com.eltevan.brick.web.filter;

import com.eltevan.brick.AppContext;
import com.eltevan.brick.Application;
import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.pagequery.IPageView;
import com.eltevan.brick.util.HttpUtil;
import com.eltevan.commons.IPublished;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class ApplicationFilter implements Filter, IPublished {
	
	private Application app;
	
	public void init(FilterConfig filterConfig) throws ServletException {
		// Read once when the container initializes this filter, so AppContext must already hold
		// the Application at that point.
		app = AppContext.getApplication();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		
		// Checked first, so an invalid license fails every request with AppException, including
		// ones that would otherwise pass through.
		if(!app.isLicenseValid()){
			throw new AppException(app.getLicVldMessage());
		}
		
		
		String queryid = req.getParameter("_queryid");
		// "new" is excluded, so _queryid=new goes down the chain like a plain request.
		if (StringUtils.isNotBlank(queryid)&&!"new".equals(queryid)) {
			IPageView view = HttpUtil.getPageView(req,resp);
			String exporttype = req.getParameter("_export");
			// Only the first letter counts: _export=cur exports the current page and _export=all
			// exports all data. Any other value, such as x, falls through to asynPageQuery.
			if(StringUtils.isNotBlank(exporttype)){
				//仅导出当前页
				if(exporttype.startsWith("c")){
					view.exportCurPage();
					return;
				}else if(exporttype.startsWith("a")){
					view.exportAllData();
					return;
				}
			}
				view.asynPageQuery();
				return;
		}
		else 
			chain.doFilter(req, resp);			
	}

}
