/*
 * Forwards the IExcelWriter calls to XSSFWriterImpl. addSheet maps to beginSheet, insertRow to
 * beginRow, each addCell to a write call and close to finish. A cell call names only a column, so
 * its cell lands in the row that insertRow last began.
 */
package com.eltevan.brick.util.excel.poi.xssf;

import com.eltevan.brick.util.excel.poi.IExcelWriter;
import com.eltevan.brick.util.excel.poi.xssf.internal.XSSFWriterImpl;
import com.eltevan.commons.IPublished;

import java.io.OutputStream;
import java.util.Calendar;

/**
 * Excel 2007（OOXML）格式文件的流式写入器，委托给XSSFWriterImpl。isText为true时值按文本写入。
 */
public class BigExcel2007Writer implements IExcelWriter, IPublished {

	private final XSSFWriterImpl writer;

	public BigExcel2007Writer(OutputStream outputStream) {
		writer = new XSSFWriterImpl(outputStream);
	}

	public void addSheet(String sheetName) {
		writer.beginSheet(sheetName);
	}

	/**
	 * Excel stores the width in characters plus 5 pixels of padding, in 1/256 steps.
	 */
	public void setColWidth(int columnIndex, int wideInChars, double pixelsPerChar) {
		// Flooring at 1/256 keeps the width on Excel's grid. For example, 10 characters at 7
		// pixels each give (70+5)/7 = 10.714..., which times 256 floors to 2742, so the width is
		// 10.7109375.
		double width = Math.floor((wideInChars * pixelsPerChar + 5) / pixelsPerChar * 256) / 256;
		// The same index is passed as first and last column, so only one column is set.
		writer.setColumnWidth(columnIndex, columnIndex, width);
	}

	public void insertRow(int rowIndex) {
		writer.beginRow(rowIndex);
	}

	/**
	 * The overloads without isText pass false.
	 */
	public void addCell(int columnIndex, String value) {
		writer.writeStringCell(columnIndex, value, false);
	}

	public void addCell(int columnIndex, String value, boolean isText) {
		writer.writeStringCell(columnIndex, value, isText);
	}

	public void addCell(int columnIndex, XSSFRichTextStringEx value) {
		writer.writeRichText(columnIndex, value);
	}

	public void addCell(int columnIndex, Calendar value) {
		writer.writeDateCell(columnIndex, value, false);
	}

	public void addCell(int columnIndex, Calendar value, boolean isText) {
		writer.writeDateCell(columnIndex, value, isText);
	}

	public void addCell(int columnIndex, double value) {
		writer.writeNumberCell(columnIndex, value, false);
	}

	public void addCell(int columnIndex, double value, boolean isText) {
		writer.writeNumberCell(columnIndex, value, isText);
	}

	public void addCellDataValidation(CellDataValidation cellDataValidation) {
		writer.writeDataValidation(cellDataValidation);
	}

	public void close() {
		writer.finish();
	}
}
