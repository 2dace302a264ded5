/*
 * Reads an Excel 2007+ (OOXML) workbook by opening its package and streaming each sheet's XML
 * through one SAX parser, without building cell objects. For each sheet in workbook order, the
 * IExcelDataReader is asked whether to read it. Rows of an included sheet are reported as maps
 * from 0-based column index to text, with shared string indexes replaced by their strings. One
 * SheetContentHandler is reused across sheets.
 */
package com.eltevan.brick.util.excel.poi.reader;

import com.eltevan.brick.util.excel.IExcelDataReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.util.CellReference;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheet;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class OoxmlExcelReader {

    public static void read(InputStream file, IExcelDataReader dataReader) throws IOException, SAXException,
            OpenXML4JException {
        try {
            // The Xerces parser is requested by class name, so Xerces must be on the class path or
            // a SAXException is thrown.
            XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            // 禁止加载外部实体和外部DTD
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            OPCPackage pkg = OPCPackage.open(file);

            OoxmlWorkbook workbook = new OoxmlWorkbook(pkg);
            OoxmlWorkbook.SharedStringsTable sst = workbook.getSharedStrings();
            ContentHandler handler = new SheetContentHandler(sst, dataReader);
            parser.setContentHandler(handler);

            OoxmlWorkbook.SheetIterator sheets = workbook.getSheets();
            int sheetIndex = 0;
            while (sheets.hasNext()) {
                CTSheet ctSheet = sheets.next();
                // containsSheet gets the sheet's 0-based position in the workbook, not its sheetId,
                // which no longer matches once sheets are moved or deleted.
                if (dataReader.containsSheet(sheetIndex++, ctSheet.getName())) {
                    InputStream sheet = sheets.getSheetStream();
                    InputSource sheetSource = new InputSource(sheet);
                    parser.parse(sheetSource);
                    sheet.close();
                }
            }

        } finally {
            // The input stream is closed here whether reading succeeds or fails.
            file.close();
        }
    }

    /**
     * See org.xml.sax.helpers.DefaultHandler javadocs
     */
    protected static class SheetContentHandler extends DefaultHandler {
        private static final char DOLLAR_SIGN = '$';
        private OoxmlWorkbook.SharedStringsTable sst;
        /**
         * Character content of the element being read; it is reset at each start tag, so for a
         * formula cell the <f> text is dropped when <v> opens and only the cached value remains.
         */
        private String text;
        /**
         * Set by a <c> with t="s"; the next end tag, normally </v>, swaps the index in text for
         * the shared string and clears the flag.
         */
        private boolean isSharedString;
        private IExcelDataReader reader;
        private int rowIndex;
        /**
         * Cells of the current row, started afresh at each <row> element.
         */
        private Map<Integer, String> rowValues;
        private String cellRef;

        private SheetContentHandler(OoxmlWorkbook.SharedStringsTable sst, IExcelDataReader reader) {
            this.sst = sst;
            this.reader = reader;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            if (qName.equals("c")) {
                cellRef = attributes.getValue("r");
                String cellType = attributes.getValue("t");
                // Figure out if the value is an index in the SST
                if (cellType != null && cellType.equals("s")) {
                    isSharedString = true;
                }
            } else if (qName.equals("row")) {
                // The r attribute is 1-based, so r="5" gives row 4.
                rowIndex = new Integer(attributes.getValue("r")).intValue() - 1;
                rowValues = new LinkedHashMap<Integer, String>();
            }
            // Clear contents cache
            text = "";
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Replace the shared string index with its text
            if (isSharedString) {
                int idx = Integer.parseInt(text);
                text = sst.getString(idx);
                isSharedString = false;
            }

            // A cell is recorded only when its <v> ends, keyed by the column letters of its
            // reference; for example B7 gives 1 and AB12 gives 27.
            if (qName.equals("v")) {
                String[] cellRefs = splitCellReference(cellRef);
                int columnIndex = CellReference.convertColStringToIndex(cellRefs[0]);
                rowValues.put(columnIndex, text);
            } else if (qName.equals("row")) {
                // The map is handed over and replaced at the next <row>, so the reader may keep
                // it.
                reader.processRow(rowIndex, rowValues);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            text += new String(ch, start, length);
        }

        /**
         * Splits a reference into column and row parts at the first digit, or at a $ after the
         * first character; for example "AB12" gives "AB" and "12", and "$AB$12" gives "$AB" and
         * "$12".
         */
        private static String[] splitCellReference(String ref) {
            int rowStart = 0;
            int length = ref.length();
            if (ref.charAt(rowStart) == DOLLAR_SIGN) {
                rowStart++;
            }
            for (; rowStart < length; rowStart++) {
                char ch = ref.charAt(rowStart);
                if (Character.isDigit(ch)) {
                    break;
                }
                if (ch == DOLLAR_SIGN) {
                    break;
                }
            }
            return new String[] { ref.substring(0, rowStart), ref.substring(rowStart) };
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
            // Runs at the end of every parsed sheet, so finish is called once per included sheet
            // and not at all if none is included.
            reader.finish();
        }

    }

}
