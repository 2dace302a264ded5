/*
 * Declares a sheet-by-sheet Excel writer: a sheet is added, rows are inserted by index, and cells
 * are added by column index with string, rich text, date or number values, and then close ends the
 * output. The overloads with isText take a flag whose effect is left to each implementation.
 */
package com.eltevan.brick.util.excel.poi;

import com.eltevan.brick.util.excel.poi.xssf.CellDataValidation;
import com.eltevan.brick.util.excel.poi.xssf.XSSFRichTextStringEx;
import com.eltevan.commons.IPublished;

import java.util.Calendar;

public interface IExcelWriter extends IPublished {

	void addSheet(String sheetName);

	void setColWidth(int columnIndex, int wideInChars, double pixelsPerChar);

	void insertRow(int rowIndex);

	void addCell(int columnIndex, String value);

	void addCell(int columnIndex, String value, boolean isText);

	void addCell(int columnIndex, XSSFRichTextStringEx value);

	void addCell(int columnIndex, Calendar value);

	void addCell(int columnIndex, Calendar value, boolean isText);

	void addCell(int columnIndex, double value);

	void addCell(int columnIndex, double value, boolean isText);

	void addCellDataValidation(CellDataValidation cellDataValidation);

	void close();

}
