package com.eltevan.brick.util.excel.poi.xssf;

import com.eltevan.commons.IPublished;

import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * Rich text whose fonts the streaming writer can resolve against its workbook's styles table.
 */
public class XSSFRichTextStringEx extends XSSFRichTextString implements IPublished {

	public XSSFRichTextStringEx(String text) {
		super(text);
	}

	@Override
	public void setStylesTableReference(StylesTable stylesTable) {
		super.setStylesTableReference(stylesTable);
	}
}
