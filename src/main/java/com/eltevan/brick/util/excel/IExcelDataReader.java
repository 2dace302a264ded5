/*
 * Callback contract the readers drive: containsSheet filters sheets, processRow receives cells
 * keyed by column index, and finish closes reading.
 */
package com.eltevan.brick.util.excel;

import com.eltevan.commons.IPublished;

import java.util.Map;

public interface IExcelDataReader extends IPublished, INumberDateFormater {
	public boolean containsSheet(int sheetIndex, String sheetName);

	public void processRow(int rowIndex, Map<Integer, String> data);

	public void finish();

	String getSheetName();

	long getSheetIndex();
}
