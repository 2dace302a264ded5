/*
 * Static helpers for an XML paging response. createXML builds a TableResponse document from a
 * PageInfo and ready-made data fragments, and outputXML writes such a document to the HTTP
 * response. The remaining methods look up a column's format, read a column value from a row, or
 * map field names to positions.
 */
package com.eltevan.brick.pagequery.internal;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.pagequery.PageInfo;
import com.eltevan.brick.util.StringHelper;
import com.eltevan.commons.IPublished;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 分页查询辅助类
 */
public class PageQueryHelper implements IPublished {
	
	/**
	 * The message and query name are inserted without escaping. The data fragments go inside CDATA
	 * sections, and the elements always come in the same fixed order.
	 */
	public static String createXML(String message, PageInfo pageInfo, String dataXML, String subtotalDataXML,String totalupDataXML){
		String queryName = pageInfo.queryName;
		StringBuffer XML = new StringBuffer();
		XML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		XML.append("<TableResponse>");
		XML.append("<ResponseType>").append("ChangePage").append("</ResponseType>");
		if (message != null && !"".equals(message)) {
			XML.append("<Message>").append(message).append("</Message>");
		}
		if (queryName != null && !"".equals(queryName)) {
			XML.append("<QueryName>").append(queryName).append("</QueryName>");
		}
		XML.append("<Success>true</Success>");
		XML.append("<CurrentPage>").append(pageInfo.currentPage).append("</CurrentPage>");
		XML.append("<PageAmount>").append(pageInfo.pageAmount).append("</PageAmount>");
		XML.append("<DataAmount>").append(pageInfo.dataAmount).append("</DataAmount>");
		// dataXML must not be null; an empty string leaves out the Data element.
		if (dataXML.length() > 0)
			XML.append("<Data><![CDATA[").append(dataXML).append("]]>").append("</Data>");
		if (subtotalDataXML != null && subtotalDataXML.length() > 0)
			XML.append("<SubtotalData><![CDATA[").append(subtotalDataXML).append("]]>").append("</SubtotalData>");
		if (totalupDataXML != null && totalupDataXML.length() > 0) 
			XML.append("<TotalupData><![CDATA[").append(totalupDataXML).append("]]>").append("</TotalupData>");
		XML.append("</TableResponse>");
		return XML.toString();
	}
	
	/**
	 * Returns the format at the index of the first matching name, or null if none matches or no
	 * format stands at that index.
	 */
	public static String getColumnFormatStr(String columnName, String[] colName, String[] formats) {
		String format = null;
		for (int i = 0; i < colName.length; i++) {
			if (columnName.equals(colName[i])) {
				format = i < formats.length ? formats[i] : null;
				break;
			}
		}
		return format;
	}
	
	/**
	 * Array rows are read by position and other rows by property name through PropertyUtils. A
	 * null value becomes "", and any lookup failure becomes AppException naming the field.
	 */
	public static Object getColumnObject(Object row, int fieldsIndex, String field) {

		try {
			Object value = null;
			if (row instanceof Object[])
				value = ((Object[]) row)[fieldsIndex];
			else
				value = PropertyUtils.getProperty(row, field);
			if (value == null) {
				value = "";
			}
			return value;

		} catch (Exception e) {
			throw new AppException("没有获得正确的域值"+ field + "!", e);
		}
	}
	
	/**
	 * The writer is closed after the document, and a failure is reported without its cause.
	 */
	public static void outputXML(HttpServletResponse response, String XML) {
		try {
			response.setContentType("text/xml;charset=UTF-8");
			response.setHeader("Cache-Control", "no-cache");
			PrintWriter writer = response.getWriter();
			writer.println(XML);
			writer.close();
		} catch (Exception e) {
			throw new AppException("无法向响应对象中写入XML数据!");
		}
	}
	

	/**
	 * Returns null if either array is null. Otherwise mapping[i] holds StringHelper.getIndex of
	 * fromFields[i] within toFields.
	 */
	public static int[] getIndexMapping(String[] fromFields, String[] toFields) {
		if (fromFields == null || toFields == null)
			return null;
		int[] mapping = new int[fromFields.length];
		for (int i = 0; i < fromFields.length; i++) {
			mapping[i] = StringHelper.getIndex(toFields, fromFields[i]);
		}
		return mapping;
	}
}
