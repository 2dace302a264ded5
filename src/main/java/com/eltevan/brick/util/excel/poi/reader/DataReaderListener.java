package com.eltevan.brick.util.excel.poi.reader;

import com.eltevan.brick.util.excel.IExcelDataReader;

import org.apache.poi.hssf.eventusermodel.FormatTrackingHSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.record.CellValueRecordInterface;
import org.apache.poi.hssf.record.FormulaRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.ss.usermodel.DateUtil;

/**
 * Tracks the workbook's number formats while it hands every record on to the child, and formats
 * numeric cells through the data reader: date-formatted cells as Date, the others as double. When
 * the reader gives null, the cell's own Excel format is used.
 */
public class DataReaderListener extends FormatTrackingHSSFListener {

	private final IExcelDataReader reader;

	public DataReaderListener(HSSFListener child, IExcelDataReader reader) {
		super(child);
		this.reader = reader;
	}

	/**
	 * For a FormulaRecord (numeric result) or a NumberRecord.
	 */
	public String formatCellValue(int row, int col, CellValueRecordInterface cell) {
		double value = cell instanceof FormulaRecord ? ((FormulaRecord) cell).getValue() : ((NumberRecord) cell).getValue();
		int formatIndex = getFormatIndex(cell);
		String text;
		if (DateUtil.isADateFormat(formatIndex, getFormatString(formatIndex)) && DateUtil.isValidExcelDate(value)) {
			text = reader.format(row, col, DateUtil.getJavaDate(value));
		} else {
			text = reader.format(row, col, value);
		}
		return text != null ? text : formatNumberDateCell(cell);
	}
}
