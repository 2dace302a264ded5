/*
 * Tests JexcelUtil and JExcelHelper on jxl workbooks. It reads a one-sheet file as objects, as
 * strings and as DynaBeans named by the header row, and exports lists of beans to an Excel
 * response, one sheet per list. It also writes the rows that failed validation with their bad
 * cells marked.
 */
package com.eltevan.brick.util.excel.jexcelapi;

import static org.junit.Assert.assertEquals;

import com.eltevan.brick.ExportedExcelDataInfo;
import com.eltevan.brick.util.excel.jexcelapi.cellreader.BasicCellReader;
import com.eltevan.brick.util.excel.jexcelapi.cellreader.StringContentsCellReader;
import com.eltevan.brick.util.excel.jexcelapi.support.JExcelHelper;
import com.eltevan.brick.validate.ValidateData;
import com.eltevan.brick.validate.ValidateRule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Colour;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.beanutils.DynaBean;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class JexcelUtilTest {

	/**
	 * A bean whose getters the export reads by the property names used as column keys.
	 */
	public static class Item {
		private String name;
		private String amount;

		public Item(String name, String amount) {
			this.name = name;
			this.amount = amount;
		}

		public String getName() {
			return name;
		}

		public String getAmount() {
			return amount;
		}
	}

	/**
	 * A header row followed by one row holding text with surrounding spaces, a number and a date.
	 */
	static byte[] sheet() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook workbook = Workbook.createWorkbook(out);
		WritableSheet sheet = workbook.createSheet("items", 0);
		sheet.addCell(new Label(0, 0, "name"));
		sheet.addCell(new Label(1, 0, "amount"));
		sheet.addCell(new Label(2, 0, "day"));
		sheet.addCell(new Label(0, 1, " pen "));
		sheet.addCell(new jxl.write.Number(1, 1, 2.5));
		// DateTime.GMT keeps the epoch instant, so reading it back gives new Date(0).
		sheet.addCell(new DateTime(2, 1, new Date(0), DateTime.GMT));
		workbook.write();
		workbook.close();
		return out.toByteArray();
	}

	@Test
	public void readsTheFirstSheetAsObjectsStringsAndDynaBeans() throws Exception {
		Object[][] rows = JexcelUtil.readExcelData(new ByteArrayInputStream(sheet()));
		// readExcelData trims the text and returns the number as a Double and the date as a Date,
		// while the string reader two lines below keeps " pen " as it is.
		assertEquals("pen", rows[1][0]);
		assertEquals(2.5, rows[1][1]);
		assertEquals(new Date(0), rows[1][2]);

		String[][] text = JexcelUtil.simpleReadExcelDataAsString(new ByteArrayInputStream(sheet()));
		assertEquals(" pen ", text[1][0]);
		assertEquals("2.5", text[1][1]);

		// The beans' properties are named by the first row and take the reader's values.
		List<?> beans = JexcelUtil.readExcelData2DynaBean(StringContentsCellReader.instance, new ByteArrayInputStream(sheet()));
		// The header row gives the property names and is not itself a bean, so one data row gives
		// one bean.
		assertEquals(1, beans.size());
		assertEquals("pen", ((DynaBean) beans.get(0)).get("name"));
		assertEquals("2.5", ((DynaBean) beans.get(0)).get("amount"));
		beans = JexcelUtil.readExcelData2DynaBean(BasicCellReader.instance, new ByteArrayInputStream(sheet()));
		// BasicCellReader yields the number 2.5, where StringContentsCellReader yielded the text
		// "2.5".
		assertEquals(2.5, ((DynaBean) beans.get(0)).get("amount"));
	}

	@Test
	public void exportsOneSheetPerDataList() throws Exception {
		// A LinkedHashMap keeps the column order, so name is column 0 and amount is column 1, with
		// the map values as headers.
		LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
		columns.put("name", "名称");
		columns.put("amount", "数量");
		ExportedExcelDataInfo first = new ExportedExcelDataInfo(Arrays.asList(new Item("pen", "3")), columns, null);
		first.setLabel("文具");
		ExportedExcelDataInfo second = new ExportedExcelDataInfo(Arrays.asList(new Item("cup", null)), columns, null);
		MockHttpServletResponse response = new MockHttpServletResponse();
		JexcelUtil.exportMultiDataAsExcel(response, Arrays.asList(first, second), "items.xls", false);

		assertEquals("application/vnd.ms-excel", response.getContentType());
		Workbook workbook = Workbook.getWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()));
		// The first sheet takes its label, while the unlabelled second is named sheet2 by its
		// position.
		assertEquals("[文具, sheet2]", Arrays.toString(workbook.getSheetNames()));
		assertEquals("数量", workbook.getSheet(0).getCell(1, 0).getContents());
		assertEquals("3", workbook.getSheet(0).getCell(1, 1).getContents());
		// The second bean's null amount does not stop its name from being written.
		assertEquals("cup", workbook.getSheet(1).getCell(0, 1).getContents());

		// Past 60000 rows a sheet goes on in one of its own name.
		List<Item> many = new ArrayList<Item>();
		// The 60000 items and their header overrun the first sheet, so the rest land in sheet1_2.
		for (int i = 0; i < 60000; i++) {
			many.add(new Item("pen", null));
		}
		response = new MockHttpServletResponse();
		JexcelUtil.exportMultiDataAsExcel(response, Arrays.asList(new ExportedExcelDataInfo(many, columns, null)), "many.xls", false);
		workbook = Workbook.getWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()));
		assertEquals("[sheet1, sheet1_2]", Arrays.toString(workbook.getSheetNames()));
	}

	@Test
	public void writesFailedImportRowsWithRedCellsAndComments() throws Exception {
		ValidateRule.ValidateEntry name = new ValidateRule.ValidateEntry();
		name.setPropertyName("name");
		ValidateRule.ValidateEntry amount = new ValidateRule.ValidateEntry();
		amount.setPropertyName("amount");
		ValidateData data = new ValidateData();
		data.setXlsColHeaders(new String[] { "名称", "数量", "备注" });
		// The third column, 备注, has no validation entry.
		data.setXlsVldConfs(new ValidateRule.ValidateEntry[] { name, amount, null });
		// All-false flags and null codes mean that no column is translated through a code table.
		data.setColIscode(new boolean[3]);
		data.setColCode(new String[3]);
		ValidateData.ErrorItem error = new ValidateData.ErrorItem();
		error.setErrorData(new Item("pen", "x"));
		// The message is keyed by the property name, so it lands in the amount column, column 1.
		error.addErrorMsg("amount", "不是正确的数值");
		data.addErrorItem(error);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JExcelHelper.writeValidateDataToStream(data, out, false);
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet("error");
		assertEquals("数量", sheet.getCell(1, 0).getContents());
		assertEquals("pen", sheet.getCell(0, 1).getContents());
		Cell bad = sheet.getCell(1, 1);
		assertEquals("x", bad.getContents());
		assertEquals(Colour.RED, bad.getCellFormat().getBackgroundColour());
		assertEquals("不是正确的数值", bad.getCellFeatures().getComment());
		// Cells without an error get no cell features, and so no comment.
		assertEquals(null, sheet.getCell(0, 1).getCellFeatures());
	}
}
