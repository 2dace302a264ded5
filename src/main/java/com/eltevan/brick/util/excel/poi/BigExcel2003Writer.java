/*
 * Writes an Excel 97-2003 (OLE2) workbook by putting cell records straight into POI's internal
 * sheet and workbook models, which ReflectionAccessor exposes, instead of building usermodel row
 * and cell objects. addSheet picks the sheet that later calls write to. insertRow adds a row
 * record and makes it the current row. Each addCell places one record in that row at the given
 * column, with strings going into the workbook's shared string table. Nothing reaches the stream
 * until close writes the whole workbook.
 */
package com.eltevan.brick.util.excel.poi;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.util.excel.poi.reader.ReflectionAccessor;
import com.eltevan.brick.util.excel.poi.xssf.CellDataValidation;
import com.eltevan.commons.IPublished;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

import org.apache.poi.hssf.model.Sheet;
import org.apache.poi.hssf.model.Workbook;
import org.apache.poi.hssf.record.BlankRecord;
import org.apache.poi.hssf.record.CellValueRecordInterface;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.RowRecord;
import org.apache.poi.hssf.record.UnicodeString;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;

/**
 * Excel 2003（OLE）格式文件写入器。
 */
public class BigExcel2003Writer implements IPublished {
    /**
     * Owned by the writer once it is passed in: close writes to it and closes it.
     */
    private OutputStream outputStream;

    private HSSFWorkbook workbook;
    private HSSFSheet sheet;
    /**
     * Internal model of the sheet last created by addSheet; it is null until then, so addSheet
     * must come before insertRow, setColWidth or any addCell.
     */
    private Sheet sheetModel;
    /**
     * Row that addCell writes into; only insertRow sets it and it starts at 0. addSheet does not
     * reset it, so call insertRow after switching sheets.
     */
    private int currentRow;
    private Workbook workbookModel;

    /**
     * Initializes a new instance of the {@link BigExcel2003Writer} class.
     * 
     * @param outputStream the output stream to which the created workbook will be written
     */
    public BigExcel2003Writer(OutputStream outputStream) {
        this.outputStream = outputStream;
        workbook = new HSSFWorkbook();
        // 通过反射获取工作簿的内部模型
        workbookModel = ReflectionAccessor.toWorkbook(workbook);
    }

    /**
     * 添加一个字符串类型的单元格（使用HSSFRichTextString进行定制）。
     * 
     * @param column 第0～255列
     * @param value 要写入的值（长度越界将抛出异常，请务必自行检查）
     */
    public void addCell(short column, HSSFRichTextString value) {
        // A null rich text becomes a blank cell that still carries the column's style.
        if (value == null) {
            addRecordCell(column, new BlankRecord());   // 存放空白单元格
        } else if (value.length() > SpreadsheetVersion.EXCEL97.getMaxTextLength()) {
            throw new IllegalArgumentException("每个单元格最多只充许32,767个字符。");
        } else {
            // The rich text's internal string is used directly, so its formatting runs go into the
            // shared string table along with the text.
            UnicodeString unicodeString = ReflectionAccessor.toUnicodeString(value);
            addSstCell(column, unicodeString);
        }
    }

    /**
     * 添加一个字符串类型的单元格。
     * 
     * @param column 第0～255列
     * @param value 要写入的值
     */
    public void addCell(short column, String value) {
        UnicodeString unicodeString = new UnicodeString(value);
        addSstCell(column, unicodeString);
    }

    private void addSstCell(short column, UnicodeString value) {
        LabelSSTRecord labelSSTRecord = new LabelSSTRecord();
        // addSSTString returns the string's index in the workbook's shared string table; the cell
        // record stores only that index.
        int sstIndex = workbookModel.addSSTString(value);
        labelSSTRecord.setSSTIndex(sstIndex);
        addRecordCell(column, labelSSTRecord);
    }

    private void addRecordCell(short column, CellValueRecordInterface record) {
        record.setColumn(column);
        record.setRow(currentRow);
        // Each cell takes the default style index of its column in the current sheet.
        int xfIndex = sheetModel.getXFIndexForColAt(column);
        record.setXFIndex((short) xfIndex);
        sheetModel.addValueRecord(currentRow, record);
    }

    /**
     * 添加一个日期类型的单元格。
     * 
     * @param column 第0～255列
     * @param value 要写入的日期（按工作簿的日期窗口转换为Excel日期数值）
     */
    public void addCell(short column, Calendar value) {
        // Converts to Excel's day number under the workbook's 1900 or 1904 date system; the cell
        // is then a plain number that shows as a date only if its column style has a date format.
        double daysSince1900 = HSSFDateUtil.getExcelDate(value, workbookModel.isUsing1904DateWindowing());
        addCell(column, daysSince1900);
    }

    /**
     * 添加一个数字类型的单元格。
     * 
     * @param column 第0～255列
     * @param value 要写入的值
     */
    public void addCell(short column, double value) {
        NumberRecord nrec = new NumberRecord();
        nrec.setValue(value);
        addRecordCell(column, nrec);
    }

    public void addCellDataValidation(CellDataValidation validation) {
        // 暂未实现
    }

    /**
     * 创建一个新Sheet。
     * 
     * @param sheetName sheet的名字
     */
    public void addSheet(String sheetName) {
        sheet = workbook.createSheet(sheetName);

        sheetModel = ReflectionAccessor.toSheet(sheet);
    }

    /**
     * 结束工作簿的写入并关闭底层 Excel 的输出流。
     */
    public void close() {
        // The workbook is serialized only here, so every sheet and cell must be added before
        // close.
        try {
            workbook.write(outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            // The stream is closed on failure too; the write error is the one reported.
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
            throw new AppException("Excel文件写入失败：IO错误。", e);
        }
    }

    /**
     * 插入新行。
     * 
     * @param row 行序号（0-based）
     */
    public void insertRow(int row) {
        // Cells added after this call go to this row until the next insertRow.
        RowRecord rowrec = new RowRecord(row);
        sheetModel.addRow(rowrec);

        currentRow = row;
    }

    /**
     * 设置列宽（1/256个字符宽度为单位）。
     * 
     * @param column 列序号
     * @param width 列宽
     */
    public void setColWidth(int column, int width) {
        // Width is passed on unchanged in 1/256ths of a character; for example 20 * 256 = 5120
        // gives a column about 20 characters wide.
        sheetModel.setColumnWidth(column, width);
    }

    /**
     * 创建一个字体。
     * 
     * @return 新字体
     */
    public HSSFFont createFont() {
        return workbook.createFont();
    }
}
