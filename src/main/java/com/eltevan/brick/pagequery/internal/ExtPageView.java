/*
 * Serves paging and Excel export requests from an Ext grid. The constructor reads the query id,
 * sort, limit and start from the request. asynPageQuery, exportCurPage and exportAllData then act
 * on the PageQuery stored in the HTTP session under that id. pageQuery stores a query and puts its
 * id in a request attribute, so a later Ajax request can find it. Page data goes out as JSON
 * through PageQueryResponse, and exports go through an ExcelExportProcessor chosen by the _export
 * suffix.
 */
package com.eltevan.brick.pagequery.internal;

import com.eltevan.brick.AppContext;
import com.eltevan.brick.config.AppConfig;
import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.pagequery.IPageView;
import com.eltevan.brick.pagequery.PageQuery;
import com.eltevan.brick.pagequery.SortedPageQuery;
import com.eltevan.brick.pagequery.impl.Excel2003ExportProcessor;
import com.eltevan.brick.pagequery.impl.Excel2007ExportProcessor;
import com.eltevan.brick.pagequery.impl.ExcelExportProcessor;
import com.eltevan.brick.web.util.HttpHelper;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * 基于Ext组件分页查询视图类
 * 
 */
public class ExtPageView implements IPageView {

	private final HttpServletRequest request;
	private final HttpServletResponse response;
	/**
	 * After construction this is always "ASC" or "DESC".
	 */
	private String sortDirection;
	private String sortField;
	/**
	 * 0 means every row; a missing or non-numeric limit gets the configured default.
	 */
	private int pageSize;
	/**
	 * Zero-based row offset; a missing or non-numeric start gives 0.
	 */
	private int startOffset;
	private String queryId;
	private static final String XLS_SUFFIX = "xls";
	private static final String XLSX_SUFFIX = "xlsx";
	private AppConfig appConfig = AppContext.getAppConfig();

	public ExtPageView(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
		//优先从request属性中获取queryId(JSP分页初次访问时)
		queryId = (String) request.getAttribute("_queryid");
		if(StringUtils.isBlank(queryId)){
			queryId = request.getParameter("_queryid");
		}
		sortDirection = request.getParameter("dir");
		// Only the exact string "DESC" keeps descending order; "desc" or a missing parameter
		// becomes "ASC".
		if (!"DESC".equals(sortDirection)) {
			sortDirection = "ASC";
		}
		sortField = request.getParameter("sort");
		String limit = request.getParameter("limit");
		// isNumeric rejects a minus sign, so "-5" falls back to the default size; a digit string
		// beyond int range makes parseInt throw NumberFormatException.
		if (StringUtils.isNotBlank(limit) && StringUtils.isNumeric(limit)) {
			// 如果浏览器传递参数： limit=0，表示打印所有数据，特别注意：并非是真的没有分页信息！！！
			pageSize = Integer.parseInt(limit);
		} else {
			// 使用默认分页大小
			pageSize = AppContext.getAppConfig().getDefaultPageSize();
		}
		String start = request.getParameter("start");
		if (StringUtils.isNotBlank(start) && StringUtils.isNumeric(start)) {
			startOffset = Integer.parseInt(start);
		} else {
			startOffset = 0;
		}
	}

	/**
	 * With limit 0 it returns every row and a total of 0. Otherwise it counts rows, then fetches
	 * the page. A missing query id raises AppException.
	 */
	public void asynPageQuery() {
		if(StringUtils.isNotBlank(queryId)){
			PageQuery query = loadQuery(queryId);
			if (StringUtils.isNotBlank(sortField) && query instanceof SortedPageQuery) {
				query = ((SortedPageQuery) query).getSortedQuery(sortField, sortDirection);
				// The sorted query gets its own session entry, and its id goes back in queryid so
				// the client's next request uses the sorted version.
				queryId = registerQuery(query);
			}
			int totalCount = 0;
			Collection resultData = null;
			if(pageSize == 0){//打印所有页
				resultData = query.fetchAllData(null);
			} else {//分页查询
				totalCount = query.getDataAmount();
				resultData = query.fetchData(startOffset, pageSize, null);
			}
			PageQueryResponse pageResponse = new PageQueryResponse();
			pageResponse.setQueryid(queryId);
			pageResponse.setRoot(resultData);
			pageResponse.setSuccess(true);
			pageResponse.setTotal(totalCount);
			String jsonData = pageResponse.toJson();
			// The JSON is sent as text/html.
			response.setContentType("text/html;charset=UTF-8");
			try {
				response.getWriter().write(jsonData);
			} catch (IOException e) {
				throw new AppException(e);
			}
		} else {
			throw new AppException("request中没有分页查询参数,无法确定分页对象!");
		}

	}

	private String[] getFieldNames() {
		String fieldNames = request.getParameter("_fields");
		if (StringUtils.isNotBlank(fieldNames)) {
			return fieldNames.split(",");
		} else {
			return null;
		}

	}

	private String[] getHeaderNames() {
		String headers = request.getParameter("_headers");
		if (StringUtils.isNotBlank(headers)) {
			return headers.split(",");
		} else {
			return null;
		}
	}

	/**
	 * The file name carries the one-based row range: start 20 with page size 10 gives
	 * "name_21-30". The processor receives each row through fetchData and writes the workbook.
	 */
	public void exportCurPage() {
		if(StringUtils.isNotBlank(queryId)){
			PageQuery query = loadQuery(queryId);
			ExcelExportProcessor processor = createExportProcessor();
			String fileName = getFileName();
			processor.initExport(fileName + "_" + (startOffset + 1) + "-"+ (startOffset + pageSize));
			query.fetchData(startOffset, pageSize, processor);
			processor.finishExport();
		} else {
			throw new AppException("request中没有分页查询参数,无法确定分页对象!");
		}
	}

	/**
	 * 导出所用excel格式的所有数据
	 */
	public void exportAllData() {
		// The session attribute "Exporting" lets only one full export per session run at a time; a
		// second request is forwarded to /exporterror.jsp.
		if(StringUtils.isNotBlank(queryId)){
			HttpSession session = request.getSession();
			boolean exporting = false;
			try {
				if (session.getAttribute("Exporting") == null || "".equals(session.getAttribute("Exporting"))) {
					session.setAttribute("Exporting", "yes");
					exporting = true;
					PageQuery query = loadQuery(queryId);
					ExcelExportProcessor processor = createExportProcessor();
					String fileType = getExportType();
					// Reads _start rather than start; a non-numeric value makes parseInt throw
					// NumberFormatException.
					String startStr = request.getParameter("_start");
					if (!"".equals(startStr) && startStr != null) {
						startOffset = Integer.parseInt(startStr);
					} else {
						startOffset = 0;
					}
					// Stays 0 when the export type is neither format.
					int xlsLimit = 0;
					if (fileType.equals("EXCEL2003")) {
						xlsLimit = appConfig.getXlsExportLimit();
					} else if (fileType.equals("EXCEL2007")) {
						xlsLimit = appConfig.getXlsxExportLimit();
					}
					String fileName = getFileName();
					int recordNum = query.getDataAmount();
					// Example with xlsLimit 1000: 2500 rows and _start 1000 give "name_1001-2000"
					// and fetchData(1000, 1000); 800 rows give "name_all" and every row. At
					// exactly 1000 rows the name ends "_all" but fetchData is used from
					// startOffset.
					if (recordNum > xlsLimit) {
						fileName = fileName + "_" + (startOffset + 1) + "-" + (startOffset + xlsLimit);
					} else {
						fileName = fileName + "_all";
					}

					processor.initExport(fileName);
					if (recordNum < xlsLimit) {
						query.fetchAllData(processor);
					} else {
						query.fetchData(startOffset, xlsLimit, processor);
					}

					processor.finishExport();
				} else {
					RequestDispatcher dispatcher = request.getRequestDispatcher("/exporterror.jsp");
					try {
						dispatcher.forward(request, response);
					} catch (IOException error) {
						throw new AppException("跳转提示页面出错!");
					} catch (ServletException error) {
						throw new AppException("跳转提示页面出错!");
					}
				}
			} finally {
				// Only the export that set the flag clears it, not a request turned away.
				if (exporting) {
					session.removeAttribute("Exporting");
				}
			}

		} else {
			throw new AppException("request中没有分页查询参数,无法确定分页对象!");
		}
	}

	@Override
	public void pageQuery(PageQuery query) {
		String queryId = registerQuery(query);
		request.setAttribute("_queryid", queryId);
	}

	
	/**
	 * The key is the query's hashCode as text. Equal SQLPageQuery objects therefore share one
	 * slot, and the later one replaces the earlier.
	 */
	private String registerQuery(PageQuery query) {
		String queryId = String.valueOf(query.hashCode());
		request.getSession().setAttribute(queryId, query);
		return queryId;
	}

	/**
	 * Returns null when the session holds nothing under that id.
	 */
	private PageQuery loadQuery(String queryId) {
		return (PageQuery) request.getSession().getAttribute(queryId);
	}

	private String getFileName() {
		String fileName = request.getParameter("_filename");
		// A blank _filename falls back to a fixed default name.
		if (StringUtils.isBlank(fileName)) {
			fileName = "数据";
		}
		return HttpHelper.encodeISO8859_1(fileName);
	}

	/**
	 * "xlsx" does not end with "xls", so each suffix picks one processor. Any other value returns
	 * null, and a missing _export throws NullPointerException at endsWith.
	 */
	private ExcelExportProcessor createExportProcessor() {
		String exportType = request.getParameter("_export");
		ExcelExportProcessor processor = null;
		String[] headers = this.getHeaderNames();
		String[] fields = this.getFieldNames();
		if (exportType.endsWith(XLS_SUFFIX)) {
			processor = new Excel2003ExportProcessor(response, fields, headers);
		} else if (exportType.endsWith(XLSX_SUFFIX)) {
			processor = new Excel2007ExportProcessor(response, fields, headers);
		}

		return processor;
	}

	/**
	 * Returns "EXCEL2003" for an xls suffix, "EXCEL2007" for xlsx, and "" otherwise; a missing
	 * _export throws NullPointerException.
	 */
	private String getExportType() {
		String exportType = request.getParameter("_export");// 用户选择的文件类型
		String fileType = "";
		if (exportType.endsWith(XLS_SUFFIX)) {
			fileType = "EXCEL2003";
		}
		if (exportType.endsWith(XLSX_SUFFIX)) {
			fileType = "EXCEL2007";
		}
		return fileType;
	}

}
