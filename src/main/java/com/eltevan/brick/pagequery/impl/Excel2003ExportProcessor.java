/*
 * Streams query rows into an .xls download through BigExcel2003Writer. initExport sets the
 * response headers, opens the response stream, adds one sheet and writes a bold header row.
 * process then appends one data row per call, and finishExport closes the writer before flushing
 * and closing the stream. The calls must come in that order, since process and finishExport use
 * the writer and stream that initExport creates.
 */
package com.eltevan.brick.pagequery.impl;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.util.CodeListUtil;
import com.eltevan.brick.util.excel.poi.BigExcel2003Writer;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;

public class Excel2003ExportProcessor extends ExcelExportProcessor {

	private OutputStream outputStream;
	private BigExcel2003Writer writer;
	/**
	 * Next row to insert. The header takes row 0, so the first process call writes row 1 and
	 * leaves the index at 2.
	 */
	private int rowIndex = 0;

	public Excel2003ExportProcessor(HttpServletResponse response, String[] fields, String[] headers) {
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
				// fields is indexed by the same column number, so a record wider than fields fails
				// here on a text cell.
				if (CodeListUtil.isCode(fields[i])) {
					val = CodeListUtil.code2mean(fields[i], val);
				}
	        	writer.addCell(i, val);
			}
		}
		// Returning null means fetchRows and processList add nothing to their result list for
		// these rows.
		return null;
	}

	@Override
	public void initExport(String fileName) {
		try {
			setResponseHeaders(fileName + ".xls");
			outputStream = response.getOutputStream();
			writer = new BigExcel2003Writer(outputStream);
			rowIndex = 0;
			writer.addSheet("Sheet 1");
			writer.insertRow(rowIndex++);
			HSSFFont font = writer.createFont();
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			for (short i = 0; i < headers.length; i++) {
				HSSFRichTextString text = new HSSFRichTextString(headers[i]);
				text.applyFont(font);
				writer.addCell(i, text);
			}
			
		} catch (IOException e) {
			throw new AppException("初始化导出失败!", e);
		}
	}

	@Override
	public void finishExport() {
		try {
			writer.close();
			// Both references are cleared, so another export needs a fresh initExport call.
			writer = null;
			outputStream.flush();
			outputStream.close();
			outputStream = null;
			
		} catch (IOException e) {
			throw new AppException("导出结束处理失败!", e);
		}
	}

}
