package com.eltevan.brick.util.excel.poi.xssf;

import com.eltevan.commons.IPublished;

/**
 * A data validation of a cell region, as the streaming writers write it: the constraint (type,
 * formula1, formula2), the region, and the prompt and error boxes.
 */
public class CellDataValidation implements IPublished {

	private final Constraint constraint;
	private final Regions regions;
	private boolean isRegionList;
	private boolean emptyCellAllowed = true;
	private boolean suppressDropDownArrow;
	private boolean showPromptBox;
	private String promptBoxTitle;
	private String promptBoxText;
	private boolean showErrorBox;
	private String errorStyle = "stop";
	private String errorBoxTitle;
	private String errorBoxText;

	public CellDataValidation(Constraint constraint, Regions regions) {
		this.constraint = constraint;
		this.regions = regions;
	}

	/**
	 * True when formula1 is a cell range such as "$A$1:$A$5" rather than a list of values.
	 */
	public void setIsRegionList(boolean isRegionList) {
		this.isRegionList = isRegionList;
	}

	public void setEmptyCellAllowed(boolean emptyCellAllowed) {
		this.emptyCellAllowed = emptyCellAllowed;
	}

	public void setPromptBox(String title, String text) {
		showPromptBox = true;
		promptBoxTitle = title;
		promptBoxText = text;
	}

	/**
	 * @param style stop, warning or information
	 */
	public void setErrorBox(String style, String title, String text) {
		showErrorBox = true;
		errorStyle = style;
		errorBoxTitle = title;
		errorBoxText = text;
	}

	public Constraint getConstraint() {
		return constraint;
	}

	public Regions getRegions() {
		return regions;
	}

	public boolean getIsRegionList() {
		return isRegionList;
	}

	public boolean getEmptyCellAllowed() {
		return emptyCellAllowed;
	}

	public boolean getSuppressDropDownArrow() {
		return suppressDropDownArrow;
	}

	public boolean getShowPromptBox() {
		return showPromptBox;
	}

	public String getPromptBoxTitle() {
		return promptBoxTitle;
	}

	public String getPromptBoxText() {
		return promptBoxText;
	}

	public boolean getShowErrorBox() {
		return showErrorBox;
	}

	public String getErrorStyle() {
		return errorStyle;
	}

	public String getErrorBoxTitle() {
		return errorBoxTitle;
	}

	public String getErrorBoxText() {
		return errorBoxText;
	}

	/**
	 * The validation type (list, whole, decimal, date, textLength...) and its one or two limits.
	 */
	public static class Constraint implements IPublished {
		private final String validationType;
		private final String formula1;
		private final String formula2;

		public Constraint(String validationType, String formula1, String formula2) {
			this.validationType = validationType;
			this.formula1 = formula1;
			this.formula2 = formula2;
		}

		public String getValidationType() {
			return validationType;
		}

		public String getFormula1() {
			return formula1;
		}

		public String getFormula2() {
			return formula2;
		}
	}

	/**
	 * The 0-based cell range that the validation covers.
	 */
	public static class Regions implements IPublished {
		private final int startRow;
		private final int startCol;
		private final int endRow;
		private final int endCol;

		public Regions(int startRow, int startCol, int endRow, int endCol) {
			this.startRow = startRow;
			this.startCol = startCol;
			this.endRow = endRow;
			this.endCol = endCol;
		}

		public int getStartRow() {
			return startRow;
		}

		public int getStartCol() {
			return startCol;
		}

		public int getEndRow() {
			return endRow;
		}

		public int getEndCol() {
			return endCol;
		}
	}
}
