/*
 * Static helpers that run an IPageQuery for a web request and deliver one page of its rows.
 * createPageInfo parses paging state from request parameters into a PageInfo, page counts are
 * derived from the query's row count, and fetchPage hands rows to an IDataProcessor. pageQuery and
 * returnQuery store the resulting PageInfo as a request attribute. turnToPage renders rows, page
 * subtotals and query-wide totals as single-quoted key/value text that PageQueryHelper wraps in
 * XML for the response, while the export methods pass rows to CommonExcelExportProcessor.
 * sortByColumn stores a re-sorted query in the session under its hash code before paging it.
 */
package com.eltevan.brick.pagequery;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.pagequery.internal.PageQueryHelper;
import com.eltevan.brick.util.StringHelper;
import com.eltevan.brick.web.WebAppContext;
import com.eltevan.commons.IPublished;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 查询工具
 */
public class PageQueryUtil implements IPublished
{
    
    /**
     * The page count is a ceiling division: 25 rows with pageSize 10 give 25 / 10 = 2, plus 1 for
     * the remainder 5, so 3 pages; a pageSize of 0 or less leaves a single page.
     */
    public static void pageQuery(IPageQuery query, String attributeName,
                    boolean recalculate, int currentPage, int pageSize,
                    HttpServletRequest req)
    {
        PageQueryDataProcessor processor = new PageQueryDataProcessor();
        int dataAmount = query.getDataAmount();
        int pageAmount = 1;
        if (pageSize > 0)
        {
            int s = dataAmount % pageSize;
            pageAmount = dataAmount / pageSize;
            if (s > 0)
            {
                pageAmount++;
            }
        }
        fetchPage(query, currentPage, pageSize, processor);
        List dataList = processor.getList();
        // The PageInfo is first seeded from request parameters, then overwritten with the values
        // computed here; its queryName is the query's hash code.
        PageInfo info = createPageInfo(req, query.hashCode() + "");
        info.currentPage = currentPage;
        info.dataAmount = dataAmount;
        info.pageAmount = pageAmount;
        info.pageData = dataList;
        info.pageSize = pageSize;
        info.queryFields = query.getQueryFields();
        req.setAttribute(attributeName, info);
    }

    /**
     * Rebuilds the page the client was on purely from request parameters, refreshes counts only
     * when recalculate is true (the default when the parameter is absent), and stores the result
     * under queryMark, which defaults to SmartTable.
     */
    public static void returnQuery(IPageQuery query, HttpServletRequest req)
    {
        PageQueryDataProcessor processor = new PageQueryDataProcessor();
        
        PageInfo info = createPageInfo(req, query.hashCode() + "");

        if (info.recalculate)
        {
            updatePageCounts(query, info);
        }
        // Uses info.currentPage, which createPageInfo has already raised to at least 1.
        fetchPage(query, info.currentPage, info.pageSize, processor);
        info.pageData = processor.getList();
        info.queryFields = query.getQueryFields();
        req.setAttribute(info.queryMark, info);
    }

    /**
     * Re-counts rows and pages, then clamps requestPage into 1..pageAmount; with 0 rows and
     * pageSize 10, pageAmount is 0, requestPage is first cut to 0 and then raised to 1.
     */
    private static void updatePageCounts(IPageQuery query, PageInfo info)
    {
        info.dataAmount = query.getDataAmount();
        if (info.pageSize > 0)
        {
            int s = info.dataAmount % info.pageSize;
            info.pageAmount = info.dataAmount / info.pageSize;
            if (s > 0)
            {
                info.pageAmount++;
            }
        }
        else
        {
            info.pageAmount = 1;
        }
        if (info.requestPage > info.pageAmount)
        {
            info.requestPage = info.pageAmount;
        }
        // Runs after the upper clamp, so an empty result with pageAmount 0 still yields page 1.
        if (info.requestPage < 1)
        {
            info.requestPage = 1;
        }
    }

    /**
     * Fetches info.requestPage, serialises each row as {'field':'value',...} in the order of
     * info.fieldNames, optionally adds page subtotals and query-wide totals, and writes the XML
     * built by PageQueryHelper to the response.
     */
    public static void turnToPage(IPageQuery query, PageInfo info,
                    HttpServletRequest request, HttpServletResponse response)
    {
        info.queryName = query.hashCode() + "";
        PageQueryDataProcessor processor = new PageQueryDataProcessor();
  
        if (info.recalculate)
        {
        	PageQueryUtil.updatePageCounts(query, info);
        }

        fetchPage(query, info.requestPage, info.pageSize, processor);
        
        List datas = processor.getList();
        // fieldNames, masks and formats are parallel comma lists; a null list becomes a single
        // empty entry, and elementAt supplies an empty entry for positions a shorter list lacks.
        String fieldNameStr = info.fieldNames == null ? "" : info.fieldNames;
        String[] fieldNameArr = fieldNameStr.split(",");
        String masksStr = info.masks == null ? "" : info.masks;
        String[] masksArr = masksStr.split(",");
        String formatsStr = info.formats == null ? "" : info.formats;
        String[] formatsArr = formatsStr.split(",");

		StringBuffer sb = new StringBuffer();
		// With no rows, sb stays empty instead of holding an empty array.
		if (datas != null && datas.size() > 0) {
			sb.append("[");
			for (int i = 0; i < datas.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append("{");
				for (int k = 0; k < fieldNameArr.length; k++) {
					// Both the field's position among the query fields and its name are passed on
					// to getColumnValue.
					int fieldIndex = StringHelper.getIndex(query.getQueryFields(), fieldNameArr[k]);
					String value = getColumnValue(datas.get(i), fieldIndex,
							fieldNameArr[k], elementAt(masksArr, k), elementAt(formatsArr, k));
					if (value != null) {
						if (k > 0) {
							sb.append(",");
						}
						// Escaping is needed because each value is written inside single quotes.
						value = processSpecialChar(value);// 处理特殊字符。
						sb.append("'").append(fieldNameArr[k]).append("':'")
								.append(value).append("'");
					}
				}
				sb.append("}");
			}
			sb.append("]");
		}

        StringBuffer subtotalSb = new StringBuffer();
        // Subtotals cover only the rows of the fetched page and are summed in memory by getTotals;
        // colIndex holds each subtotal column's position among the query fields.
        if (info.subtotal && info.subtotalColumns!=null && !"".equals(info.subtotalColumns))
        {
			String[] subtotalCol = info.subtotalColumns.split(",");

            
            int[] colIndex = new int[subtotalCol.length];
            for ( int i = 0; i < subtotalCol.length; i++)
            {
            	colIndex[i] = StringHelper.getIndex(query.getQueryFields(), subtotalCol[i]);
            }
            
            double[] result = getTotals(datas, subtotalCol,colIndex);
            boolean firstTotal = true;
            subtotalSb.append("{");
            for (int j = 0; j < subtotalCol.length; j++)
            {
                if (!firstTotal)
                {
                    subtotalSb.append(",");
                }
                // A subtotal column's format is found through its position in fieldNames; a blank
                // or missing format writes the raw double.
                String formatStr = PageQueryHelper.getColumnFormatStr(subtotalCol[j], fieldNameArr, formatsArr);
          	
            	if (formatStr!=null && !"".equals(formatStr.trim()))
                {
                    DecimalFormat format = new DecimalFormat(formatStr);
                    String formatStr1 = format.format(result[j]);
                    subtotalSb
                                    .append("'").append(subtotalCol[j]).append("':'")
                                    .append(formatStr1).append("'");
                }
                else
                {
                	subtotalSb
                    .append("'").append(subtotalCol[j]).append("':'")
                    .append(result[j]).append("'");
                }
            	firstTotal = false;
            }
            subtotalSb.append("}");

        }

        
        StringBuffer totalupSb = new StringBuffer();
        
        if (info.totalup && info.totalupColumns!=null && !"".equals(info.totalupColumns))
        {
			String[] totalupCol = info.totalupColumns.split(",");

            // Grand totals are computed by the query itself over all rows, one double per
            // requested column in the same order.
            double[] result = query.fetchSum(totalupCol);
            boolean firstTotal = true;
            totalupSb.append("{");
            for (int j = 0; j < result.length; j++)
            {
                if (!firstTotal)
                {
                	totalupSb.append(",");
                }
                double k = result[j];

                String formatStr = PageQueryHelper.getColumnFormatStr(totalupCol[j], fieldNameArr, formatsArr);
                // Any non-null format, even a blank one, is applied through DecimalFormat here.
                if (formatStr != null)
                {
                    DecimalFormat format = new DecimalFormat(formatStr);
                    String formatStr1 = format.format(k);
                    totalupSb
                                    .append("'").append(totalupCol[j]).append("':'")
                                    .append(formatStr1).append("'");
                }
                else
                {
                	totalupSb
                    .append("'").append(totalupCol[j]).append("':'")
                    .append(k).append("'");
                }
                firstTotal = false;
            }
            totalupSb.append("}");

        }

		// A message that another component stored under this request attribute travels with the
		// XML.
		String msg = (String) request.getAttribute("com.eltevan.brick.Exception");
        // The page actually served becomes the current page, and 0 is bumped to 1.
        info.currentPage = info.requestPage;
        if (info.currentPage==0)
        {
        	info.currentPage++;
        }
		String xml = PageQueryHelper.createXML(msg, info, sb.toString(),
				subtotalSb.toString(), totalupSb.toString());
        
        PageQueryHelper.outputXML(response, xml);

    }

    /**
     * Exports only the requested page; m maps each requested field name to its query column so the
     * processor can pick cells from rows as fetchPage delivers them.
     */
    public static void exportCurPageData(IPageQuery query, PageInfo info,
                    HttpServletRequest request, HttpServletResponse response)
    {
    	String[] queryFields = query.getQueryFields();
    	String[] fieldNames = null;
    	if (info.fieldNames != null)
    	{
    		fieldNames = info.fieldNames.split(",");
    	}
    	int[] m = PageQueryHelper.getIndexMapping(fieldNames, queryFields);
    	CommonExcelExportProcessor processor = new CommonExcelExportProcessor(
    			response, info.fieldNames.split(","),
    			info.headNames.split(","),
    			m);
    	fetchPage(query, info.requestPage, info.pageSize, processor);
    }

    /**
     * Fetches the given page; page size 0 means all rows.
     */
    private static void fetchPage(IPageQuery query, int page, int pageSize, IDataProcessor processor)
    {
        if (pageSize == 0)
        {
            query.fetchAllData(processor);
        }
        else
        {
            // Pages are 1-based: page 3 with size 10 starts at offset 20.
            query.fetchData((page - 1) * pageSize, pageSize, processor);
        }
    }

    /**
     * Uses the same field mapping as exportCurPageData but fetches every row regardless of
     * pageSize.
     */
    public static void exportAllData(IPageQuery query, PageInfo info,
                    HttpServletRequest request, HttpServletResponse response)
    {
       	String[] queryFields = query.getQueryFields();
    	String[] fieldNames = null;
    	
    	if (info.fieldNames != null)
    	{
    		fieldNames = info.fieldNames.split(",");
    	}

    	int[] m = PageQueryHelper.getIndexMapping(fieldNames, queryFields);
    	
        query.fetchAllData(new CommonExcelExportProcessor(response, info.fieldNames
                        .split(","),
                        info.headNames.split(","),
                        m));
    }

    /**
     * The sorted query is stored in the session under its hash code, the same value turnToPage
     * then assigns to info.queryName.
     */
    public static void sortByColumn(ISortedPageQuery query, PageInfo info,
                    HttpServletRequest request, HttpServletResponse response)
                    throws Exception
    {
        ISortedPageQuery sortedQuery = query.getSortedQuery(request
                        .getParameter("sortColumn"), request
                        .getParameter("sortMode"));
        request.getSession().setAttribute(sortedQuery.hashCode() + "",
                        sortedQuery);
        turnToPage(sortedQuery, info, request, response);

    }

    /**
     * Converts one cell to text: null becomes an empty string; a Date uses SimpleDateFormat and a
     * Number uses DecimalFormat when a non-blank format is given; anything else uses toString. A
     * pattern that the formatter rejects raises an AppException naming the column.
     */
    public static String getColumnValue(Object obj, int index, String fieldCode, String mask,
                    String formatStr)
    {
        Object tmp = PageQueryHelper.getColumnObject(obj, index, fieldCode);
        if (tmp == null)
        {
            tmp = "";
        }
        // A format that is empty or a single space means no formatting.
        if (formatStr != null && !"".equals(formatStr)
                        && !" ".equals(formatStr))
        {
            if (tmp instanceof Date)
            {
                SimpleDateFormat format;
                try
                {
                    format = new SimpleDateFormat(formatStr);
                }
                catch (Exception e)
                {
                    throw new AppException("不能在列" + fieldCode + "上应用格式化字符串"
                                    + mask);
                }
                return (format.format((Date) tmp));
            }
            else if (tmp instanceof Number)
            {
                try
                {
                    double value = ((Number) tmp).doubleValue();
                    DecimalFormat format = new DecimalFormat(formatStr);
                    String valueStr = format.format(value);
                    return valueStr;
                }
                catch (Exception e)
                {
                    throw new AppException("不能在列" + fieldCode + "上应用格式化字符串"
                                    + mask);
                }
            }
        }
        return tmp.toString();
    }

    /**
     * Sums columns with BigDecimal so intermediate sums are exact decimals, and returns doubles in
     * keys order. Array rows are read at the positions in index, other rows through
     * PageQueryHelper.getColumnObject. Values that fail to parse, including null, count as 0, so
     * '12', 'n/a' and '3.5' total 15.5. Null input returns null, and an empty list gives all
     * zeros.
     */
    public static double[] getTotals(List lst, String[] keys, int[] index)
    {
        if (lst == null || keys == null)
        {
            return null;
        }
		Map totalMap = new HashMap();
		for (int i = 0; i < lst.size(); i++) {
			Object newObj = lst.get(i);
			if (newObj instanceof Object[]) {
				Object[] objs = (Object[]) newObj;
				for (int k = 0; k < index.length; k++) {
					// A column that the query does not hold sums to 0.
					Object item = index[k] >= 0 ? objs[index[k]] : null;
					BigDecimal curValue = null;
					try {
						curValue = new BigDecimal(item
								.toString());
					} catch (Exception e) {
						curValue = new BigDecimal(0);
					}
					BigDecimal curTotalValue = (BigDecimal) totalMap
							.get(keys[k]);
					if (curTotalValue == null) {
						totalMap.put(keys[k], curValue);
					} else {
						totalMap.put(keys[k], curTotalValue.add(curValue));
					}
				}
			} else {
				for (int k = 0; k < keys.length; k++) {
					String key = keys[k];
					Object objkey = PageQueryHelper
							.getColumnObject(newObj, k, key);
					BigDecimal curValue = null;
					try {
						curValue = new BigDecimal(objkey.toString());
					} catch (Exception e) {
						curValue = new BigDecimal(0);
					}
					BigDecimal curTotalValue = (BigDecimal) totalMap.get(key);
					if (curTotalValue == null) {
						totalMap.put(key, curValue);
					} else {
						totalMap.put(key, curTotalValue.add(curValue));
					}
				}
			}
		}
        double[] result = new double[keys.length];
        for (int j = 0; j < keys.length; j++)
        {
            BigDecimal v = (BigDecimal) totalMap.get(keys[j]);
            if (v != null)
            {
                result[j] = v.doubleValue();
            }
            else
            {
                result[j] = 0;
            }
        }
        return result;
    }

    /**
     * Positions outside the array give an empty string, so later fields of a shorter masks or
     * formats list are left unformatted.
     */
    private static String elementAt(String[] arr, int index)
    {
        return index >= 0 && index < arr.length ? arr[index] : "";
    }

    // 处理特殊字符，特别是 反斜杠和单引号
    public static String processSpecialChar(String str)
    {
        if (str != null)
        {
            // Backslashes are doubled first so that the backslashes added before quotes are not
            // doubled again: a'b\c becomes a\'b\\c.
            return str.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'");
        }
        return str;
    }
    
    /**
     * Parses paging state with defaults: page 1, 0 rows, recalculate true, subtotal and totalup
     * false, queryMark SmartTable, and the application's default page size. Non-numeric numbers
     * make Integer.parseInt throw NumberFormatException.
     */
    public static PageInfo createPageInfo(HttpServletRequest request, String queryName)
    {
    	
        String pageAmount = request.getParameter("pageAmount");
        if (pageAmount == null || "".equals(pageAmount))
        {
        	pageAmount = "1";
        }
        
        String dataAmount = request.getParameter("dataAmount");
        if (dataAmount == null || "".equals(dataAmount))
        {
        	dataAmount = "0";
        }
        String currentPage = request.getParameter("currentPage");
        if (currentPage == null || "".equals(currentPage))
        {
        	currentPage = "1";
        }
        String requestPage = request.getParameter("requestPage");
        if (requestPage == null || "".equals(requestPage))
        {
        	// Without requestPage the client stays on its current page.
        	requestPage = currentPage;
        }
        String recalculate = request.getParameter("recalculate");
        if (recalculate == null || "".equals(recalculate))
        {
        	recalculate = "true";
        }
        String pageSize = request.getParameter("pageSize");
        if (pageSize == null || "".equals(pageSize))
        {
        	pageSize = WebAppContext.getAppConfig().getDefaultPageSize()+"";
        }
        String subtotal = request.getParameter("subtotal");
        if (subtotal == null || "".equals(subtotal))
        {
        	subtotal = "false";
        }
        String totalup = request.getParameter("totalup");
        if (totalup == null || "".equals(totalup))
        {
        	totalup = "false";
        }
        String subtotalColumns = request.getParameter("subtotalColumns");
        if (subtotalColumns == null )
        {
        	subtotalColumns = "";
        }
        String totalupColumns = request.getParameter("totalupColumns");
        if (totalupColumns == null )
        {
        	totalupColumns = "";
        }
        String queryMark = request.getParameter("queryMark");
        if (queryMark == null )
        {
        	queryMark = "SmartTable";
        }
        PageInfo info = new PageInfo();
        
        info.currentPage=Math.max(Integer.parseInt(currentPage), 1);
        info.dataAmount=Integer.parseInt(dataAmount);
        info.dataSource=null;
        info.fieldNames=request.getParameter("fieldNames");
        info.formats=request.getParameter("formats");
        info.headNames=request.getParameter("headNames");
        info.masks=request.getParameter("masks");
        
        info.pageAmount=Integer.parseInt(pageAmount);
        info.pageData=null;
        int size = Integer.parseInt(pageSize);
        // Negative sizes fall back to the default, while 0 is kept and makes fetchPage return all
        // rows.
        if (size < 0)
        {
        	size = WebAppContext.getAppConfig().getDefaultPageSize();
        }
        info.pageSize=size;
        info.queryFields=null;
        info.queryMark=queryMark;
        info.queryName=queryName;
        // Boolean.valueOf treats any text other than true, in any case, as false.
        info.recalculate=Boolean.valueOf(recalculate);
        info.requestPage=Math.max(Integer.parseInt(requestPage), 1);
        info.subtotal=Boolean.valueOf(subtotal);
        info.subtotalColumns=subtotalColumns;
        info.subtotalData=null;
        info.totalup=Boolean.valueOf(totalup);
        info.totalupColumns=totalupColumns;
        info.totalupData=null;
        
        return info;
    	
    }
}
