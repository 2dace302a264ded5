/*
 * Base callback for both readers. It decides for each sheet whether to read it, using include and
 * ignore lists by index or by name. It records the accepted sheet's index and name so later rows
 * can ask which sheet they came from. It formats date cells as yyyy-MM-dd and returns null for
 * numbers. Subclasses supply processRow.
 */
package com.eltevan.brick.util.excel;

import com.eltevan.commons.IPublished;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public abstract class CommonExcelDataReader implements IExcelDataReader, IPublished {

	public String format(int row, int column, Date date) {
		return dateFormater.format(date);
	}

	/**
	 * Returns null for every numeric cell, so this base class adds no number formatting of its
	 * own.
	 */
	public String format(int row, int column, double value) {
		return null;
	}

	/**
	 * SimpleDateFormat keeps mutable state and each instance owns one, so an instance should be
	 * used by one thread at a time.
	 */
	final DateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");

	static final Logger logger = Logger.getLogger(CommonExcelDataReader.class);

	/**
	 * Index and name of the sheet most recently accepted by containsSheet. A skipped sheet leaves
	 * them unchanged.
	 */
	String sheetName;

	long sheetIdx;

	/**
	 * 需要导入的Sheet序号，从0开始
	 */
	int[] includeSheetIdxs;

	/**
	 * 需要忽略的Sheet序号，从0开始
	 */
	int[] ignoreSheetIdxs;

	/**
	 * 需要导入的excel sheet名称
	 */
	String[] includeSheets;

	/**
	 * 需要忽略的excel sheet名称
	 */
	String[] ignoreSheets;

	public CommonExcelDataReader() {

	}

	/**
	 * With readAllSheet false, the include list is set to index 0 so only the first sheet is read.
	 * With true, all lists stay null and every sheet is accepted.
	 */
	public CommonExcelDataReader(boolean readAllSheet) {
		if (!readAllSheet) {
			setIncludeSheetIdxs(new int[] { 0 });
		}
	}

	/**
	 * Ignore lists win over include lists. Once any include list is set, a sheet must match an
	 * index or a name in one of them. Example: with includeSheetIdxs {0} and includeSheets
	 * {"Data"}, sheet 2 named Data is read and sheet 1 named Other is skipped. Adding ignoreSheets
	 * {"Data"} skips sheet 2 as well.
	 */
	public boolean containsSheet(int sheetIndex, String sheetName) {

		boolean include = true;

		if ((ignoreSheetIdxs != null && containsSheetIndex(ignoreSheetIdxs, sheetIndex))
				|| (ignoreSheets != null && containsSheetName(ignoreSheets, sheetName))) {
			include = false;
		} else if (includeSheetIdxs != null || includeSheets != null) {
			boolean contains = false;
			if (includeSheetIdxs != null && containsSheetIndex(includeSheetIdxs, sheetIndex)) {
				contains = true;
			}
			if (includeSheets != null && containsSheetName(includeSheets, sheetName)) {
				contains = true;
			}
			if (!contains) {
				include = false;
			}
		}

		if (!include) {
			logger.info("忽略Excel Sheet " + sheetIndex + "，" + sheetName);
		} else {
			this.sheetIdx = sheetIndex;
			this.sheetName = sheetName;
			logger.info("开始读取Excel Sheet " + sheetIndex + "，" + sheetName);
		}

		return include;
	}

	private boolean containsSheetName(String[] sheetNames, String name) {
		for (int i = 0; i < sheetNames.length; i++) {
			// The sheet name must be non-null whenever a name list is set, since equals is called
			// on it.
			if (name.equals(sheetNames[i])) {
				return true;
			}
		}
		return false;
	}

	private boolean containsSheetIndex(int[] sheetIndexes, int sheetIndex) {
		for (int i = 0; i < sheetIndexes.length; i++) {
			if (sheetIndex == sheetIndexes[i]) {
				return true;
			}
		}
		return false;
	}

	public void finish() {
		logger.info("Excel Sheet读取完成。");
	}

	public String getSheetName() {
		return sheetName;
	}

	public long getSheetIndex() {
		return sheetIdx;
	}

	public int[] getIncludeSheetIdxs() {
		return includeSheetIdxs;
	}

	public void setIncludeSheetIdxs(int[] includeSheetIdxs) {
		this.includeSheetIdxs = includeSheetIdxs;
	}

	public int[] getIgnoreSheetIdxs() {
		return ignoreSheetIdxs;
	}

	public void setIgnoreSheetIdxs(int[] ignoreSheetIdxs) {
		this.ignoreSheetIdxs = ignoreSheetIdxs;
	}

	public String[] getIncludeSheets() {
		return includeSheets;
	}

	public void setIncludeSheets(String[] includeSheets) {
		this.includeSheets = includeSheets;
	}

	public String[] getIgnoreSheets() {
		return ignoreSheets;
	}

	public void setIgnoreSheets(String[] ignoreSheets) {
		this.ignoreSheets = ignoreSheets;
	}
}
