/*
 * Writes small .xls and .xlsx workbooks with POI and reads them back through BigExcelUtil's row
 * readers. A CommonExcelDataReader subclass records each row with its sheet name, so the tests can
 * compare formatted values and the choice of sheets. It also writes large files with
 * BigExcel2003Writer and BigExcel2007Writer and reopens them with POI, checking text, fonts,
 * numbers, column widths and a list data validation.
 */
package com.eltevan.brick.util.excel;

import static org.junit.Assert.assertEquals;

import com.eltevan.brick.util.excel.poi.BigExcel2003Writer;
import com.eltevan.brick.util.excel.poi.xssf.BigExcel2007Writer;
import com.eltevan.brick.util.excel.poi.xssf.CellDataValidation;
import com.eltevan.brick.util.excel.poi.xssf.XSSFRichTextStringEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTFont;

public class BigExcelUtilTest {

	/** Collects the rows it is given as "sheet:row:{col=value}". */
	static class CollectingReader extends CommonExcelDataReader {
		final List<String> rows = new ArrayList<String>();

		/**
		 * Called once for each row read, with the row's cells keyed by column index.
		 */
		public void processRow(int rowIndex, Map<Integer, String> data) {
			rows.add(getSheetName() + ":" + rowIndex + ":" + data);
		}
	}

	/**
	 * Builds a "people" sheet with a header row and one data row, then a second sheet with a
	 * single cell.
	 */
	static byte[] people(Workbook workbook) throws Exception {
		Sheet sheet = workbook.createSheet("people");
		Row header = sheet.createRow(0);
		header.createCell(0).setCellValue("name");
		header.createCell(1).setCellValue("score");
		Row ann = sheet.createRow(1);
		ann.createCell(0).setCellValue("Ann");
		ann.createCell(1).setCellValue(12.5);
		// The second sheet, "skipped", holds one cell, so tests can tell whether it was read.
		workbook.createSheet("skipped").createRow(0).createCell(0).setCellValue("not read");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		workbook.write(out);
		return out.toByteArray();
	}

	@Test
	public void readsXlsRowsWithFormattedNumbersDatesAndFormulas() throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		// The date style is created before the workbook is written, so it survives the reload as
		// the last style in the file.
		HSSFCellStyle dateStyle = workbook.createCellStyle();
		dateStyle.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd"));
		byte[] noDates = people(workbook);
		workbook = new HSSFWorkbook(new ByteArrayInputStream(noDates));
		HSSFSheet sheet = workbook.getSheet("people");
		Row ann = sheet.getRow(1);
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(2020, Calendar.JANUARY, 2);
		ann.createCell(2).setCellValue(day);
		// getNumCellStyles() - 1 picks the date style created above, so this cell is formatted as
		// yyyy-mm-dd.
		ann.getCell(2).setCellStyle(workbook.getCellStyleAt((short) (workbook.getNumCellStyles() - 1)));
		ann.createCell(3).setCellFormula("CONCATENATE(\"A\",\"B\")");
		ann.createCell(4).setCellFormula("1+2");
		Row bob = sheet.createRow(2);
		bob.createCell(0).setCellValue("Bob");
		bob.createCell(1).setCellFormula("LOWER(\"CD\")");
		// The anchor spans columns 2 to 4 and rows 1 to 3, and the comment is attached to the date
		// cell.
		HSSFComment comment = sheet.createDrawingPatriarch().createComment(new HSSFClientAnchor(0, 0, 0, 0, (short) 2, 1, (short) 4, 3));
		comment.setString(new HSSFRichTextString("checked"));
		ann.getCell(2).setCellComment(comment);
		// Evaluating stores each formula's result in the file, which is what the reader reports:
		// AB, 3 and cd.
		HSSFFormulaEvaluator.evaluateAllFormulaCells(workbook);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		workbook.write(out);

		CollectingReader reader = new CollectingReader();
		// Ignoring "skipped" by name leaves only the three "people" rows.
		reader.setIgnoreSheets(new String[] { "skipped" });
		BigExcelUtil.readExcel(new ByteArrayInputStream(out.toByteArray()), reader);
		// 12.5 keeps its decimals, the date comes out through its format, and 1+2 is reported as
		// 3, not 3.0.
		assertEquals("[people:0:{0=name, 1=score}, people:1:{0=Ann, 1=12.5, 2=2020-01-02, 3=AB, 4=3}, people:2:{0=Bob, 1=cd}]",
				reader.rows.toString());

		// A cell comment reaches no row, nor the next sheet.
		reader = new CollectingReader();
		BigExcelUtil.readExcel(new ByteArrayInputStream(out.toByteArray()), reader);
		// Without the ignore list, "skipped" is read as the fourth row, at index 3, after the
		// three "people" rows.
		assertEquals("skipped:0:{0=not read}", reader.rows.get(3));
	}

	@Test
	public void readsXlsxRowsAndOnlyTheIncludedSheets() throws Exception {
		CollectingReader reader = new CollectingReader();
		// readExcel also reads .xlsx, here both sheets in order.
		BigExcelUtil.readExcel(new ByteArrayInputStream(people(new XSSFWorkbook())), reader);
		assertEquals("[people:0:{0=name, 1=score}, people:1:{0=Ann, 1=12.5}, skipped:0:{0=not read}]",
				reader.rows.toString());

		reader = new CollectingReader();
		// Index 1 selects the second sheet.
		reader.setIncludeSheetIdxs(new int[] { 1 });
		BigExcelUtil.readExcel2007(new ByteArrayInputStream(people(new XSSFWorkbook())), reader);
		assertEquals("[skipped:0:{0=not read}]", reader.rows.toString());

		// Sheets are chosen by their position, also after they were moved.
		XSSFWorkbook moved = new XSSFWorkbook(new ByteArrayInputStream(people(new XSSFWorkbook())));
		// After the move, position 0 holds "skipped", and the index follows the new order.
		moved.setSheetOrder("skipped", 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		moved.write(out);
		reader = new CollectingReader();
		reader.setIncludeSheetIdxs(new int[] { 0 });
		BigExcelUtil.readExcel2007(new ByteArrayInputStream(out.toByteArray()), reader);
		assertEquals("[skipped:0:{0=not read}]", reader.rows.toString());
	}

	@Test
	public void writesLargeXlsThatPoiReadsBack() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BigExcel2003Writer writer = BigExcelUtil.createExcel2003(out);
		writer.addSheet("data");
		// POI measures column width in 1/256 of a character, so this is 20 characters.
		writer.setColWidth(0, 20 * 256);
		writer.insertRow(0);
		HSSFFont bold = writer.createFont();
		bold.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		HSSFRichTextString title = new HSSFRichTextString("名称");
		title.applyFont(bold);
		writer.addCell((short) 0, title);
		writer.addCell((short) 1, "amount");
		// The header plus 300 data rows put "item 300" at row 300, with 300 * 1.5 = 450.
		for (int row = 1; row <= 300; row++) {
			writer.insertRow(row);
			writer.addCell((short) 0, "item " + row);
			writer.addCell((short) 1, row * 1.5);
		}
		writer.close();

		HSSFWorkbook written = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
		HSSFSheet sheet = written.getSheet("data");
		assertEquals("名称", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals(HSSFFont.BOLDWEIGHT_BOLD, written.getFontAt(
				sheet.getRow(0).getCell(0).getRichStringCellValue().getFontAtIndex(0)).getBoldweight());
		assertEquals("item 300", sheet.getRow(300).getCell(0).getStringCellValue());
		assertEquals(450.0, sheet.getRow(300).getCell(1).getNumericCellValue(), 0);
		assertEquals(20 * 256, sheet.getColumnWidth(0));
	}

	@Test
	public void writesLargeXlsxWithRichHeadersWidthsAndAListValidation() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BigExcel2007Writer writer = BigExcelUtil.createExcel2007(out);
		writer.addSheet("data");
		// The width this call writes is read back from the sheet's col element as 10.71.
		writer.setColWidth(0, 10, 7);
		writer.insertRow(0);
		XSSFFont font = new XSSFFont(CTFont.Factory.newInstance());
		font.setFontName("Calibri");
		font.setBold(true);
		// The ampersand and angle brackets must be escaped in the shared-strings XML, and the
		// round trip shows they come back unchanged.
		XSSFRichTextStringEx title = new XSSFRichTextStringEx("名称 & <类>");
		title.applyFont(font);
		writer.addCell(0, title);
		writer.addCell(1, "kind");
		writer.insertRow(1);
		writer.addCell(0, "item");
		writer.addCell(1, "b");
		writer.addCell(2, 2.5);
		// With true as the third argument, the number is stored as text and reads back as "42.0".
		writer.addCell(3, 42, true);
		CellDataValidation kinds = new CellDataValidation(new CellDataValidation.Constraint("list", "a,b", null),
				new CellDataValidation.Regions(1, 1, 100, 1));
		kinds.setErrorBox("stop", "错误", "只能选a或b");
		writer.addCellDataValidation(kinds);
		writer.close();

		XSSFSheet sheet = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet("data");
		Cell header = sheet.getRow(0).getCell(0);
		assertEquals("名称 & <类>", header.getStringCellValue());
		// Shared string 0 is the header, and its first run's properties carry the bold flag set on
		// the font.
		assertEquals(true, sheet.getWorkbook().getSharedStringSource().getEntryAt(0).getRArray(0)
				.getRPr().getBArray(0).getVal());
		assertEquals("item", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals(2.5, sheet.getRow(1).getCell(2).getNumericCellValue(), 0);
		assertEquals("42.0", sheet.getRow(1).getCell(3).getStringCellValue());
		assertEquals(10.71, sheet.getCTWorksheet().getColsArray(0).getColArray(0).getWidth(), 0.01);
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
		// Advances the zip stream to the first worksheet's entry, so the next read returns that
		// sheet's XML.
		for (ZipEntry entry = zip.getNextEntry(); !entry.getName().equals("xl/worksheets/sheet1.xml"); entry = zip.getNextEntry()) {
		}
		String sheetXml = IOUtils.toString(zip, "UTF-8");
		// The match is on the exact text, including the two spaces after the element name, so any
		// change in how the writer formats the element fails it.
		assertEquals(true, sheetXml.contains("<dataValidation  type=\"list\" allowBlank=\"1\" showErrorMessage=\"1\" "
				+ "errorStyle=\"stop\" errorTitle=\"错误\" error=\"只能选a或b\" sqref=\"B2:B101\"><formula1>\"a,b\"</formula1>"));
	}
}
