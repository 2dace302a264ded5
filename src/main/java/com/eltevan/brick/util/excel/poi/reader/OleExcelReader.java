/*
 * Reads an Excel 97-2003 (OLE2) workbook with POI's event model and reports each row of every
 * sheet the IExcelDataReader accepts as a map from column index to text. read builds a POIFS file
 * system from the stream and sends the record events through a MissingRecordAwareHSSFListener,
 * which adds end-of-row marker records, and a DataReaderListener that formats numbers. It then
 * calls finish once. processRecord tracks which worksheet the records belong to, and readCellValue
 * collects cell texts into rowCells, which finishRow hands to the reader when a row ends.
 */
package com.eltevan.brick.util.excel.poi.reader;

import com.eltevan.brick.util.excel.IExcelDataReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.eventusermodel.EventWorkbookBuilder;
import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.hssf.eventusermodel.MissingRecordAwareHSSFListener;
import org.apache.poi.hssf.eventusermodel.dummyrecord.LastCellOfRowDummyRecord;
import org.apache.poi.hssf.model.HSSFFormulaParser;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.BoundSheetRecord;
import org.apache.poi.hssf.record.EOFRecord;
import org.apache.poi.hssf.record.FormulaRecord;
import org.apache.poi.hssf.record.LabelRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NoteRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.RKRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.SSTRecord;
import org.apache.poi.hssf.record.StringRecord;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class OleExcelReader {
    public static final Logger LOGGER = Logger.getLogger(OleExcelReader.class);

    public static void read(InputStream dis, IExcelDataReader dataReader) throws IOException {
        OleRecordListener listener = new OleRecordListener(dis, dataReader);
        listener.process();
        // Called after all records are processed, whether or not any sheet was included.
        dataReader.finish();
    }

    /**
     * 监听POI解析POIFS时产生的记录，并按行回调数据读取器。
     * 
     */
    public static class OleRecordListener implements HSSFListener {

        private POIFSFileSystem fs;

        /**
         * Row of the last cell record seen in the current sheet; -1 before the first one.
         */
        private int lastRow = -1;

        /**
         * When true, rowListener gets the records directly and formulas yield their results;
         * otherwise a SheetRecordCollectingListener sits in front and formulas are rendered as
         * formula text using its stub workbook.
         */
        private boolean useRecordListener = true;

        private EventWorkbookBuilder.SheetRecordCollectingListener sheetCollector;

        private HSSFWorkbook stubWorkbook;

        private SSTRecord sstrec;

        private DataReaderListener rowListener;

        /**
         * Zero-based position of the current worksheet, advanced at each worksheet BOF record.
         */
        private int sheetIndex = -1;

        /**
         * Bound sheet records sorted by their BOF offsets, so index sheetIndex gives the name of
         * the sheet being read.
         */
        private BoundSheetRecord[] orderedBSRs;

        private ArrayList<BoundSheetRecord> boundSheetRecords = new ArrayList<BoundSheetRecord>();

        /**
         * formulaRow, formulaCol and pendingFormula hold the position of a formula whose string
         * result is still to come in the next StringRecord.
         */
        private int formulaRow;

        private int formulaCol;

        private boolean pendingFormula;

        private IExcelDataReader reader;

        /**
         * Whether the reader accepted the current worksheet; it is false until the first worksheet
         * BOF, so workbook-global records are never read as cells.
         */
        private boolean sheetIncluded;

        /**
         * Texts of the open row keyed by column; the LinkedHashMap keeps record order, and a
         * repeated column overwrites the earlier text.
         */
        private Map<Integer, String> rowCells = new LinkedHashMap<Integer, String>();

        /**
         * Last row handed to the reader; a row is open while lastRow is greater than this.
         */
        private int lastFinishedRow = -1;

        public OleRecordListener(InputStream input, IExcelDataReader reader) throws IOException {
            fs = new POIFSFileSystem(input);
            this.reader = reader;
        }

        /**
         * Read and process the data in an Excel file
         * 
         * @throws IOException
         *             If bad things happen
         */
        public void process() throws IOException {
            MissingRecordAwareHSSFListener listener = new MissingRecordAwareHSSFListener(this);
            rowListener = new DataReaderListener(listener, reader);

            HSSFEventFactory factory = new HSSFEventFactory();
            HSSFRequest request = new HSSFRequest();

            if (useRecordListener) {
                request.addListenerForAllRecords(rowListener);
            } else {
                sheetCollector = new EventWorkbookBuilder.SheetRecordCollectingListener(rowListener);
                request.addListenerForAllRecords(sheetCollector);
            }

            // Reads the workbook stream and calls the registered listener for each record in file
            // order; it returns only after the last record.
            factory.processWorkbookEvents(request, fs);
        }

        public void processRecord(Record record) {
            short sid = record.getSid();
            switch (sid) {
                case BoundSheetRecord.sid:
                    boundSheetRecords.add((BoundSheetRecord) record);
                    break;
                case BOFRecord.sid:
                    BOFRecord bof = (BOFRecord) record;
                    if (bof.getType() == BOFRecord.TYPE_WORKSHEET) {
                        // Create stub workbook if required
                        if (sheetCollector != null && stubWorkbook == null)
                            stubWorkbook = sheetCollector.getStubHSSFWorkbook();

                        // Determine the current worksheet
                        // Works by ordering the BSRs by the location of
                        // their BOFRecords, and then knowing that we
                        // process BOFRecords in byte offset order
                        sheetIndex++;
                        // Built at the first worksheet BOF, by which time every BoundSheetRecord
                        // from the workbook globals has been collected.
                        if (orderedBSRs == null) {
                            orderedBSRs = BoundSheetRecord.orderByBofPosition(boundSheetRecords);
                        }

                        // Records of excluded sheets are dropped in the default branch. The row
                        // trackers and cells restart for each sheet.
                        this.sheetIncluded = reader.containsSheet(sheetIndex, orderedBSRs[sheetIndex].getSheetname());
                        lastRow = -1;
                        lastFinishedRow = -1;
                        rowCells = new LinkedHashMap<Integer, String>();
                    }
                    break;
                case EOFRecord.sid:
                    // A worksheet's last row may still be open, see readCellValue.
                    if (sheetIncluded && lastRow > lastFinishedRow) {
                        finishRow();
                    }
                    break;
                case SSTRecord.sid:
                    // The SST record lies in the workbook globals before any worksheet, so it is
                    // set before LabelSST cells are read.
                    sstrec = (SSTRecord) record;
                    break;
                default:
                    if (sheetIncluded) {
                        readCellValue(record, sid);
                    }
            }

        }

        /**
         * Works out the row, column and text of one record; a record that gives no row leaves
         * thisRow at -1 and cannot end a row.
         */
        private void readCellValue(Record record, short sid) {
            int thisRow = -1;
            int thisColumn = -1;
            String value = null;

            switch (sid) {
                case FormulaRecord.sid:
                    FormulaRecord frec = (FormulaRecord) record;
                    thisRow = frec.getRow();
                    thisColumn = frec.getColumn();
                    if (useRecordListener) {
                        // A cached string result has its text in the StringRecord that
                        // follows. The cell position is kept until then.
                        if (frec.hasCachedResultString()) {
                            // Formula result is a string
                            // This is stored in the next record
                            pendingFormula = true;
                            formulaRow = frec.getRow();
                            formulaCol = frec.getColumn();
                        } else {
                            value = rowListener.formatCellValue(thisRow, thisColumn, frec);
                        }
                    } else {
                        value = HSSFFormulaParser.toFormulaString(stubWorkbook, frec.getParsedExpression());
                    }
                    break;
                case LabelSSTRecord.sid:
                    LabelSSTRecord lsrec = (LabelSSTRecord) record;
                    thisRow = lsrec.getRow();
                    thisColumn = lsrec.getColumn();
                    // Without a shared string table the cell gets this placeholder text and
                    // reading goes on.
                    if (sstrec == null) {
                        value = "(No SST Record, can't identify string)";
                    } else {
                        value = sstrec.getString(lsrec.getSSTIndex()).toString();
                    }
                    break;
                case NoteRecord.sid:
                    // A cell comment is no cell value and belongs to no row.
                    break;
                case NumberRecord.sid:
                    NumberRecord numrec = (NumberRecord) record;
                    thisRow = numrec.getRow();
                    thisColumn = numrec.getColumn();
                    value = rowListener.formatCellValue(thisRow, thisColumn, numrec);
                    break;
                case RKRecord.sid:
                    RKRecord rkrec = (RKRecord) record;
                    thisRow = rkrec.getRow();
                    thisColumn = rkrec.getColumn();
                    value = "(TODO)";
                    break;
                case LabelRecord.sid:
                    LabelRecord lrec = (LabelRecord) record;
                    thisRow = lrec.getRow();
                    thisColumn = lrec.getColumn();
                    value = lrec.getValue();
                    break;
                case StringRecord.sid:
                    // A StringRecord that does not follow a string formula leaves thisRow at -1
                    // and is ignored.
                    if (pendingFormula) {
                        StringRecord srec = (StringRecord) record;
                        value = srec.getString();
                        thisRow = formulaRow;
                        thisColumn = formulaCol;
                        pendingFormula = false;
                    }
                    break;
            }

            // POI ends a row early at the StringRecord of a string formula, and never again when
            // that formula was the row's last cell, so a row also ends when another row begins.
            if (thisRow > -1 && thisRow != lastRow && lastRow > lastFinishedRow) {
                finishRow();
            }

            // Dummy records and notes carry no value, so they add nothing to the row.
            if (value != null) {
                rowCells.put(thisColumn, value);
            }

            // Update row and column values
            if (thisRow > -1) {
                this.lastRow = thisRow;
            }

            // Handle end of row, but not the early one before a string formula's text
            if (record instanceof LastCellOfRowDummyRecord && !pendingFormula && lastRow > this.lastFinishedRow) {
                finishRow();
            }
        }

        private void finishRow() {
            // The reader gets the map itself and a fresh one is started, so it may keep the map it
            // was given.
            reader.processRow(lastRow, rowCells);
            lastFinishedRow = lastRow;
            rowCells = new LinkedHashMap<Integer, String>();
        }
    }
}
