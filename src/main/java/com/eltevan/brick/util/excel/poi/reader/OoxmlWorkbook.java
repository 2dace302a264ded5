package com.eltevan.brick.util.excel.poi.reader;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.WorkbookDocument;

/**
 * The parts of an OOXML workbook that the streaming reader needs: its shared strings and its
 * sheets in workbook order, each with its XML stream.
 */
class OoxmlWorkbook {

	private final XSSFReader reader;

	OoxmlWorkbook(OPCPackage pkg) throws IOException, OpenXML4JException {
		reader = new XSSFReader(pkg);
	}

	SharedStringsTable getSharedStrings() throws IOException, OpenXML4JException {
		return new SharedStringsTable(reader.getSharedStringsTable());
	}

	SheetIterator getSheets() throws IOException, OpenXML4JException {
		InputStream workbookData = reader.getWorkbookData();
		try {
			return new SheetIterator(WorkbookDocument.Factory.parse(workbookData).getWorkbook().getSheets().getSheetArray());
		} catch (XmlException e) {
			throw new InvalidFormatException("workbook.xml无法解析：" + e.getMessage());
		} finally {
			workbookData.close();
		}
	}

	/**
	 * A workbook without a shared-strings part has an empty table.
	 */
	static class SharedStringsTable {
		private final org.apache.poi.xssf.model.SharedStringsTable table;

		SharedStringsTable(org.apache.poi.xssf.model.SharedStringsTable table) {
			this.table = table;
		}

		String getString(int index) {
			if (table == null) {
				throw new IndexOutOfBoundsException("共享字符串表为空，没有第" + index + "项。");
			}
			return new XSSFRichTextString(table.getEntryAt(index)).getString();
		}
	}

	class SheetIterator {
		private final CTSheet[] sheets;
		private int index = -1;

		SheetIterator(CTSheet[] sheets) {
			this.sheets = sheets;
		}

		boolean hasNext() {
			return index + 1 < sheets.length;
		}

		CTSheet next() {
			return sheets[++index];
		}

		/**
		 * The XML of the sheet that next returned last.
		 */
		InputStream getSheetStream() throws IOException, OpenXML4JException {
			return reader.getSheet(sheets[index].getId());
		}
	}
}
