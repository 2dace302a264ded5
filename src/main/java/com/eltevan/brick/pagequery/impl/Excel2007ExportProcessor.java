/*
 * Streams query rows into an .xlsx download through BigExcel2007Writer, following the same
 * initExport, process, finishExport order as the 2003 export. initExport sets the headers, opens
 * the response stream, adds one sheet and writes a bold header row at index 0. process converts
 * one record per call into cells, and finishExport closes the writer, then flushes and closes the
 * stream.
 */
package com.eltevan.brick.pagequery.impl;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.util.CodeListUtil;
import com.eltevan.brick.util.excel.poi.xssf.BigExcel2007Writer;
import com.eltevan.brick.util.excel.poi.xssf.XSSFRichTextStringEx;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFFont;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTFont;

public class Excel2007ExportProcessor extends ExcelExportProcessor{

	private OutputStream outputStream;
	private BigExcel2007Writer writer;
	/**
	 * Header row is 0, so data rows start at 1 and each process call moves the index on by one.
	 */
	private int rowIndex = 0;

	public Excel2007ExportProcessor(HttpServletResponse response, String[] fields, String[] headers) {
		super(response, fields, headers);
	}

	@Override
	public Object process(Object row) {
		Object[] rowData = getRecord(row);
		writer.insertRow(rowIndex++);
        for (short i = 0; i < rowData.length; i++) {
        	Object cellValue = rowData[i];
        	if (cellValue == null) {
        		writer.addCell(i, "");
			} else if (cellValue instanceof Timestamp) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String timeStr = sdf.format(cellValue);
				writer.addCell(i, timeStr);
			} else if (cellValue instanceof Date) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String timeStr = sdf.format(cellValue);
				writer.addCell(i, timeStr);
			} else if (cellValue instanceof java.lang.Number) {				
				writer.addCell(i, ((java.lang.Number) cellValue).doubleValue());
			} else {
				String val = cellValue.toString();
				// When CodeListUtil reports the field at this index as a code field, the raw value
				// is replaced by code2mean's result for that field.
				if (CodeListUtil.isCode(fields[i])) {
					val = CodeListUtil.code2mean(fields[i], val);
				}
	        	writer.addCell(i, val);
			}
		}
		// Null keeps the exported row out of the page query's result list.
		return null;
	}

	@Override
	public void initExport(String fileName) {
		try {
			// setResponseHeaders2007 replaces the Excel 97 content type with the xlsx one.
			setResponseHeaders2007(fileName + ".xlsx");
			outputStream = response.getOutputStream();
			writer = new BigExcel2007Writer(outputStream);
			rowIndex = 0;
			writer.addSheet("Sheet 1");
			writer.insertRow(rowIndex++);
			// The header font is built from a new CTFont instead of coming from the writer, and is
			// set to Calibri 11 pt bold.
			CTFont ctFont = CTFont.Factory.newInstance();
			XSSFFont font = new XSSFFont(ctFont);
			font.setFontName("Calibri");
			font.setFontHeight(11.0);
			font.setBold(true);
			for (short i = 0; i < headers.length; i++) {
				XSSFRichTextStringEx text = new XSSFRichTextStringEx(headers[i]);
				text.applyFont(font);
				writer.addCell(i, text);
			}
			
		} catch (IOException e) {
			throw new AppException("导出失败!", e);
		}
	}

	@Override
	public void finishExport() {
		try {
			// The writer is closed before the stream is flushed and closed; both are cleared, so a
			// new export needs initExport again.
			writer.close();
			writer = null;
			outputStream.flush();
			outputStream.close();
			outputStream = null;
			
		} catch (IOException e) {
			throw new AppException("导出失败!", e);
		}
	}

}
