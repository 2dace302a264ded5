/*
 * Base for the spreadsheet exports: it keeps the response, field names and header labels, turns
 * each row handed to process into an Object[] of cell values, and sets the download headers.
 * Subclasses write the file between initExport and finishExport.
 */
package com.eltevan.brick.pagequery.impl;

import com.eltevan.brick.AppContext;
import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.pagequery.DataProcessor;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.SessionFactory;

public abstract class ExcelExportProcessor implements DataProcessor {

    protected HttpServletResponse response;
    protected String[] fields;
    protected String[] headers;
    /**
     * Looked up once when the class is initialized and shared by all instances. getRecord uses it
     * only to ask whether a class is mapped.
     */
    protected static SessionFactory sessionFactory = AppContext.getService(SessionFactory.class);
    
    public ExcelExportProcessor(HttpServletResponse response,String[] fields,String[] headers)
    {
    	this.response = response;
    	this.fields = fields;
    	this.headers = headers;
    }
    
    /**
     * A one-element array whose element is a mapped entity is read through fields. Any other array
     * is used as is, and a non-array row is also read through fields. Example: the scroll row
     * [user] with fields {name, age} becomes [user.name, user.age].
     */
    protected Object[] getRecord(Object record) {
		if (record instanceof Object[]) {
			Object[] rs = (Object[]) record;
			if (rs != null && rs.length == 1 ) {
				// hibernate的实体列表的返回Object[] 默认只取第一个元素
				if (sessionFactory.getClassMetadata(rs[0].getClass()) != null) {
					record = transformBean2Array(rs[0]);
				} else {
					record = rs;
				}
			} else {
				record = rs;
			}
		} else {
			record = transformBean2Array(record);
		}
		return (Object[]) record;
	}

	/**
	 * The result always has fields.length slots, in field order. getSimpleProperty takes plain
	 * property names only, so a dotted name fails and is rethrown as AppException naming the
	 * column.
	 */
	protected Object[] transformBean2Array(Object record) {
		Object[] rowData = new Object[fields.length];
		for (int i = 0; i < fields.length; i++) {
			try {
				// Skips fields that end with "operate", the grid's action column. That slot stays
				// null and is exported as an empty cell.
				if (fields[i].endsWith("operate")) {
					continue;
				}
				rowData[i] = PropertyUtils.getSimpleProperty(record, fields[i]);
			} catch (Exception e) {
				throw new AppException("导出数据时获得列"+fields[i]+"数据失败!",e);
			}
		}
		
		return rowData;
	}

	public abstract void initExport(String fileName);

	public abstract void finishExport();
	
	protected void setResponseHeaders(String fileName) {
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache, must-revalidate");
        // Expires 0 sets the date header to the epoch, so the download counts as already expired.
        response.setDateHeader("Expires", 0);
        response.setContentType("application/vnd.ms-excel");// 设定输出文件头  
		// The file name is put between quotes as given, with no encoding.
		response.addHeader("Content-Disposition", "attachment;filename=\"" + fileName + "\"");
	}
	
	protected void setResponseHeaders2007(String fileName) {
		setResponseHeaders(fileName);
        // Runs after the base headers, so this content type replaces the Excel 97 one.
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");   
	}

}
