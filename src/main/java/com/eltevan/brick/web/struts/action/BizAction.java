package com.eltevan.brick.web.struts.action;

import com.eltevan.brick.AppContext;
import com.eltevan.brick.ChangedRecords;
import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.exception.IExceptionHandler;
import com.eltevan.brick.json.JsonChangedRecords;
import com.eltevan.brick.json.JsonUtils;
import com.eltevan.brick.pagequery.IPageView;
import com.eltevan.brick.pagequery.PageQuery;
import com.eltevan.brick.pagequery.impl.HQLPageQuery;
import com.eltevan.brick.pagequery.impl.ListPageQuery;
import com.eltevan.brick.pagequery.impl.SQLPageQuery;
import com.eltevan.brick.persistence.HQLInfo;
import com.eltevan.brick.report.jasper.JasperreportsManager;
import com.eltevan.brick.util.HttpUtil;
import com.eltevan.commons.IPublished;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.util.RequestUtils;

/**
 * 基础Action类，实现了一些常用的功能方法
 */
public class BizAction extends DispatchAction implements IPublished {

	protected static final Logger logger = Logger.getLogger(BizAction.class);
	/**
	 * Returning null tells Struts the response has already been written and no forward follows.
	 */
	protected static final ActionForward NULL_FORWARD = null;
	/**
	 * Read once when the class loads, so the application config must already be available by then.
	 */
	protected static final IExceptionHandler exceptionHandler = AppContext.getAppConfig().getExceptionHandler();

	/**
	 * 获取service
	 * 
	 * @param <T>
	 *            service类型
	 * @param clazz
	 *            class对象
	 * @return service实例
	 */
	protected <T> T getService(Class<T> clazz) {
		return AppContext.getService(clazz);
	}

	/**
	 * 自定义查询，返回分页信息
	 * 
	 * @param pageQuery
	 *            查询类
	 * @param request
	 * @param response
	 */
	protected void pageQuery(PageQuery pageQuery, HttpServletRequest request, HttpServletResponse response) {
		HttpUtil.getPageView(request, response).pageQuery(pageQuery);
	}

	/**
	 * HQL查询，返回分页信息
	 * 
	 * @param hqlInfo
	 *            HQL对象
	 * @param request
	 */
	protected void hqlPageQuery(HQLInfo<?> hqlInfo, HttpServletRequest request) {
		IPageView pageView = HttpUtil.getPageView(request, null);
		// The type is set on the caller's own HQLInfo before it is wrapped, so the caller's object
		// is changed as well.
		hqlInfo.setType(HQLInfo.HQL);
		pageView.pageQuery(new HQLPageQuery(hqlInfo));
	}

	/**
	 * SQL查询，返回分页信息
	 * 
	 * @param sqlInfo
	 *            SQL对象
	 * @param request
	 */
	protected void sqlPageQuery(HQLInfo<?> sqlInfo, HttpServletRequest request) {
		IPageView pageView = HttpUtil.getPageView(request, null);
		sqlInfo.setType(HQLInfo.SQL);
		pageView.pageQuery(new SQLPageQuery(sqlInfo));
	}

	/**
	 * List自定义查询，返回分页信息
	 * 
	 * @param dataList
	 *            查询类
	 * @param request
	 */
	@SuppressWarnings("unchecked")
	protected void listPageQuery(List<?> dataList, HttpServletRequest request) {
		HttpUtil.getPageView(request, null).pageQuery(new ListPageQuery(dataList));
	}

	/**
	 * 发送异步查询响应
	 * 
	 * @param actionForward
	 * @param request
	 * @param response
	 * @return 响应Forward
	 */
	protected ActionForward queryResponse(ActionForward actionForward, HttpServletRequest request, HttpServletResponse response) {
		// A non-blank _queryid marks an asynchronous page request. The page view writes the
		// response itself, and no forward is returned.
		String queryid = request.getParameter("_queryid");
		if (StringUtils.isNotBlank(queryid)) {
			IPageView pageView = HttpUtil.getPageView(request, response);
			pageView.asynPageQuery();
			return NULL_FORWARD;
		} else {
			return actionForward;
		}
	}

	/**
	 * ajax响应，获取响应的 Attribute 数据
	 * 
	 * @param request
	 * @param response
	 * @return 响应Forward
	 * @throws IOException
	 */
	protected ActionForward ajaxResponse(HttpServletRequest request, HttpServletResponse response) throws IOException {
		return ajaxResponse(request, response, request.getAttribute("com.eltevan.brick.backData"));
	}

	/**
	 * ajax响应，可以响应异常信息、成功的提示信息 <br>
	 * 异步应答都采用JSON格式，所以数据对象将被被解释成JSON内容
	 *
	 * @param request
	 * @param response
	 * @param data
	 *            响应的数据
	 * @return 响应Forward
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	protected ActionForward ajaxResponse(HttpServletRequest request, HttpServletResponse response, Object data) throws IOException {
		// Order matters. A saved exception wins over a success message, and data is dropped in
		// that case. A success message wraps data under "data". Otherwise bare data is serialised,
		// and with no data nothing is written.
		if (request.getAttribute("com.eltevan.brick.Exception") != null) {
			Map map = new HashMap();
			map.put("success", false);
			map.put("msg", request.getAttribute("com.eltevan.brick.Exception"));
			responseJson(response, map);
			return NULL_FORWARD;
		} else if (request.getAttribute("com.eltevan.brick.Successmsg") != null) {
			Map map = new HashMap();
			map.put("success", true);
			map.put("msg", request.getAttribute("com.eltevan.brick.Successmsg"));
			if (data != null) {
				map.put("data", data);
			}
			responseJson(response, map);
			return NULL_FORWARD;
		} else if (data != null) {
			responseJson(response, data);
			return NULL_FORWARD;
		} else {
			return NULL_FORWARD;
		}
	}

	/**
	 * 以JSON格式返回数据
	 * 
	 * @param response
	 * @param object
	 *            返回数据对象
	 * @return forward
	 * @throws IOException
	 */
	protected ActionForward responseJson(HttpServletResponse response, Object object) throws IOException {
		return responseText(response, JsonUtils.toJson(object));
	}

	/**
	 * 以字符串格式返回数据
	 * 
	 * @param response
	 * @param content
	 *            返回数据对象
	 * @return forward
	 * @throws IOException
	 */
	protected ActionForward responseText(HttpServletResponse response, String content) throws IOException {
		// The charset must be set before getWriter so the writer encodes as UTF-8. JSON is also
		// sent as text/html.
		response.setContentType("text/html;charset=UTF-8");
		response.getWriter().write(content);
		return null;
	}

	/**
	 * Save the response data to request, so that <code>ajaxResponse</code> can send it to the client side.
	 *
	 * @param request
	 *            receive request
	 * @param data
	 *            data will be used as response data.
	 */
	protected void saveResponseData(HttpServletRequest request, Object data) {
		request.setAttribute("com.eltevan.brick.backData", data);
	}

	/**
	 * Save the successful massage to request. It is easy to view them in the client side by Ajax request.
	 *
	 * @param request
	 *            receive request
	 * @param msg
	 *            msg will display in the client side.
	 */
	protected void saveSuccessfulMsg(HttpServletRequest request, String msg) {
		request.setAttribute("com.eltevan.brick.Successmsg", msg);
	}

	/**
	 * 实现response文件 如果响应图片或者文档，不设置no-cache
	 *
	 * @param request
	 * @param response
	 * @param fileName
	 *            文件名，为null时不设置Content-disposition
	 * @param buff
	 *            字节数组内容 buff
	 * @param contextType
	 *            Content Type such as "application/x-octet-stream"
	 * @return 响应Forward
	 */
	protected ActionForward fileResponse(HttpServletRequest request, HttpServletResponse response, String fileName, byte[] buff, String contextType) {

		// Null or empty content writes nothing, not even headers.
		if (buff == null || buff.length <= 0) { return NULL_FORWARD; }

		// Paths ending in the listed static extensions skip the no-cache headers. All other
		// servlet paths get them.
		String requestURI = request.getServletPath().toLowerCase();
		// 对一些特殊请求，不进行no-cache设置
		if (!requestURI.endsWith(".gif") && !requestURI.endsWith(".jpg") && !requestURI.endsWith(".png") && !requestURI.endsWith(".swf")
				&& !requestURI.endsWith(".js") && !requestURI.endsWith(".css") && !requestURI.endsWith(".htm")
				&& !requestURI.endsWith(".html")) {

			response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
			response.setDateHeader("Expires", 0);
			response.setHeader("Pragma", "No-cache");

		}
		response.setContentType(contextType);
		if (fileName != null) {
			try {
				// Encoding to GB18030 and reading back as ISO-8859-1 makes the header carry the
				// GB18030 bytes unchanged. A common Chinese character becomes two header
				// characters. If the encoding is missing, the name is sent as is.
				fileName = new String(fileName.getBytes("GB18030"), "ISO8859_1");
			} catch (UnsupportedEncodingException e1) {
				logger.error("系统不支持GB18030编码!", e1);
			}
			response.setHeader("Content-disposition", new StringBuilder("attachment; filename=").append(fileName).toString());
		}
		response.setHeader("Cache-Control", "cache, must-revalidate");
		ServletOutputStream os = null;
		try {
			os = response.getOutputStream();
			os.write(buff);
			os.flush();
			os.close();
		} catch (IOException e) {
			// Write failures surface as AppException, not IOException.
			throw new AppException("向客户端写入文件时发生错误!", e);
		}
		return NULL_FORWARD;
	}

	/**
	 * 根据异常类型压入异常信息到错误信息列
	 * @param request
	 * @param e
	 */
	protected void saveErrors(HttpServletRequest request, Exception e) {
		saveErrors(request, e, null);
	}

	/**
	 * 根据异常类型压入异常信息到错误信息列表
	 * @param request
	 * @param e
	 * @param defaultExceptionMessage
	 */
	protected void saveErrors(HttpServletRequest request, Exception e, String defaultExceptionMessage) {
		// The handler's message is stored, not the exception's own, under the attribute
		// ajaxResponse checks first. A later ajaxResponse therefore reports failure.
		String errmsg = exceptionHandler.handleException(e, defaultExceptionMessage);
		request.setAttribute("com.eltevan.brick.Exception", errmsg);
		log.error(errmsg, e);
	}

	/**
	 * Easy tool method, simplify the calling to the getGridChangedRecords method
	 *
	 * @param request
	 * @return 改变记录对象
	 */
	protected ChangedRecords<?> getGridChangedRecords(HttpServletRequest request) {
		return getGridChangedRecords(request, null);
	}

	/**
	 * Easy tool method, simplify the calling to the getGridChangedRecords method
	 *
	 * @param <T>
	 * @param request
	 * @param clazz
	 * @return 改变记录对象
	 */
	protected <T> ChangedRecords<T> getGridChangedRecords(HttpServletRequest request, Class<T> clazz) {
		return getGridChangedRecords(request, clazz, null);
	}

	/**
	 * Easy tool method, parse the Grid data to an instance of ChangedRecords
	 *
	 * @param <T>
	 * @param request
	 * @param clazz
	 * @param varName
	 *            varName variable name
	 * @return 改变记录对象
	 */
	protected <T> ChangedRecords<T> getGridChangedRecords(HttpServletRequest request, Class<T> clazz, String varName) {
		// A null varName means no prefix. The parameters are then _insertRecords, _updateRecords
		// and _removeRecords. With "grid" they are grid_insertRecords and so on.
		if (varName == null) {
			varName = "";
		}
		return JsonChangedRecords.getJsonChangedRecords(request.getParameter(varName + "_insertRecords"), request.getParameter(varName
				+ "_updateRecords"), request.getParameter(varName + "_removeRecords"), clazz);
	}

	/**
	 * 这个方法的功能等同于BeanUtils.populate， 当不操作.和[]时，请允许直接调用BeanUtils.populate方法
	 *
	 * @param <T>
	 * @param bean
	 * @param request
	 * @return Bean
	 * @throws javax.servlet.ServletException
	 */
	protected <T> T populate(T bean, HttpServletRequest request) throws ServletException {
		return populate(bean, null, null, request);
	}

	/**
	 * 这个方法的功能等同于BeanUtils.populate， 当不操作.和[]时，请允许直接调用BeanUtils.populate方法
	 *
	 * @param <T>
	 * @param bean
	 * @param prefix
	 * @param suffix
	 * @param request
	 * @return Bean
	 * @throws javax.servlet.ServletException
	 */
	protected <T> T populate(T bean, String prefix, String suffix, HttpServletRequest request) throws ServletException {
		// Struts RequestUtils is used so that nested "." and "[]" property names are handled.
		// Prefix and suffix are passed through unchanged.
		RequestUtils.populate(bean, prefix, suffix, request);
		return bean;
	}

	/**
	 * 直接打印输出，可以选择是否直接打印和是否显示打印对话框
	 *
	 * @param mapping
	 *            ActionMapping
	 * @param request
	 * @param is
	 *            jasperPrint对应的xml文件
	 * @param parameters
	 *            参数Map
	 * @param outputed
	 *            选择是否直接打印
	 * @param showPrintDialog
	 *            选择是否显示打印对话框
	 * @return 响应Forward
	 */
	protected ActionForward jasperAppletPrint(ActionMapping mapping, HttpServletRequest request, InputStream is, Map<?, ?> parameters,
			boolean outputed, boolean showPrintDialog) {
		// The report is built at once from the stream. The flags reach the view as "true" or
		// "false", and the mapping must define a "jasperAppletPrint" forward.
		request.setAttribute("report", getService(JasperreportsManager.class).toJasperPrint(is, parameters));
		request.setAttribute("directprint", String.valueOf(outputed));
		request.setAttribute("showPrintDialog", String.valueOf(showPrintDialog));
		return mapping.findForward("jasperAppletPrint");
	}

	/**
	 * applet打印输出，不直接打印，也不显示打印对话框
	 *
	 * @param mapping
	 *            ActionMapping
	 * @param request
	 * @param is
	 *            jasperPrint对应的xml文件
	 * @param parameters
	 *            参数Map
	 * @return 响应Forward
	 */
	protected ActionForward jasperAppletPrint(ActionMapping mapping, HttpServletRequest request, InputStream is, Map<?, ?> parameters) {
		return jasperAppletPrint(mapping, request, is, parameters, false, false);
	}

}
