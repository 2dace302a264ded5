/*
 * Writes query data to an HTTP response through JExcelHelper, using the field names, headings and
 * column indexes given at construction, either a whole page at once or as head, rows and end in
 * separate calls.
 */
package com.eltevan.brick.pagequery;

import com.eltevan.brick.util.excel.jexcelapi.support.JExcelHelper;
import com.eltevan.commons.IPublished;

import java.sql.ResultSet;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class CommonExcelExportProcessor implements IDataProcessor, IPublished {
	private final HttpServletResponse response;
	private final String[] fieldNames; 
	private final String[] headNames;
	private final int[] columnIndexes;
	
	public CommonExcelExportProcessor(HttpServletResponse response, String[] fieldNames, String[] headNames, int[] columnIndexes) {
		this.response = response;
		this.fieldNames = fieldNames;
		this.headNames = headNames;
		this.columnIndexes = columnIndexes;
	}

	public void processPageData(List pageData) {
		JExcelHelper.exportList(response, pageData, fieldNames, headNames, columnIndexes);
	}

	public void processRowData(Object rowData) {}

	/**
	 * Type 0 writes the head, 1 writes the given rows and 2 writes the end; any other value does
	 * nothing.
	 */
	public void processExportData(List list, int type) {
		switch (type) {
			case 0: // table head
				JExcelHelper.writeHtmlTable(response, fieldNames, headNames);
				break;
			case 1: // rows
				JExcelHelper.writeHtmlRows(response, list, fieldNames, columnIndexes);
				break;
			case 2: // table end
				JExcelHelper.writeHtmlEnd(response);
				break;
			default:
				break;
		}
	}

	/**
	 * Reads cells by column label in fieldNames order; a failed read or SQL null becomes an empty
	 * string, so each row has fieldNames.length cells.
	 */
	public void processResultSet(ResultSet rs) {
		Object[] row = new Object[fieldNames.length];
		Object colData;
		
		for (int i = 0; i < fieldNames.length; i++) {
			try {
				colData = rs.getObject(fieldNames[i]);
			} catch (Exception e) {
				colData = "";
			}
			
			row[i] = colData == null ? "" : colData;
		}
		
		JExcelHelper.writeHtmlRow(response, row, fieldNames, null);
	}
}
