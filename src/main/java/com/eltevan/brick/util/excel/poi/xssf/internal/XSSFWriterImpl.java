/*
 * Writes an .xlsx package by streaming. Sheet XML is emitted cell by cell straight into a
 * ZipOutputStream, while an in-memory POI XSSFWorkbook keeps the workbook-level parts such as
 * shared strings and styles. A caller opens each sheet with beginSheet, then may set column
 * widths, write rows and their cells, and add data validations, in that order. checkOrder enforces
 * that order and emits the enclosing cols, sheetData and dataValidations tags as the state moves
 * forward. Each streamed sheet's entry name is remembered, so finish can serialize the POI
 * workbook into memory and copy only the entries not already streamed into the same zip.
 */
package com.eltevan.brick.util.excel.poi.xssf.internal;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.util.StringHelper;
import com.eltevan.brick.util.excel.poi.xssf.CellDataValidation;
import com.eltevan.brick.util.excel.poi.xssf.XSSFRichTextStringEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.model.SharedStringsTable;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * finish closes the underlying zip stream, so it has to be the last call on an instance.
 */
public class XSSFWriterImpl {
    /**
     * 写excel文件的字符编码.
     */
    private static final String ENCODING = "UTF-8";

    /**
     * Every call other than finish needs beginSheet first, because the current operation stays
     * unset until then.
     */
    public XSSFWriterImpl(OutputStream output) {
        this.workbook = new XSSFWorkbook();
        // Rich text entries go into this workbook's shared strings table, which finish later
        // copies into the zip together with the styles.
        this.sharedStrings = workbook.getSharedStringSource();
        this.stylesTable = workbook.getStylesSource();
        this.zipOutput = new ZipOutputStream(output);

        try {
            // A single writer sits on top of the zip stream for all sheets, so its text lands in
            // whichever zip entry is open at the time.
            this.sheetWriter = new SheetXmlWriter(new OutputStreamWriter(this.zipOutput, ENCODING));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset on every Java platform, so this branch only satisfies
            // the checked exception.
            throw new AppException("Excel文件写入失败：系统不支持" + ENCODING + "字符集编码。", e);
        }
    }

    /**
     * 写一个单元格中的纯文本串(主要是为了适合处理大批量数据的效率).
     *
     * @param colIndex  写单元格的列索引位置
     * @param textValue 要写入到单元格的纯文本值
     */
    public void writeString(int colIndex, String textValue) {
        // Cells are legal only while a row is open; any other state throws.
        checkOrder(Operation.CELL);
        // Inline strings stay inside the sheet XML and add nothing to the shared strings table
        // kept in memory.
        this.sheetWriter.writeInlineString(colIndex, textValue);
    }

    /**
     * 判断要写入单元格的文本数据是否是超级文本,并相应的分发,以提高效率.
     *
     * @param colIndex   写单元格的列索引位置
     * @param textValue  要写入单元格的文本数据
     * @param isRichText 要写入的文本是否是超级文本
     */
    public void writeStringCell(int colIndex, String textValue, boolean isRichText) {
        // A null value writes no cell at all, leaving a gap in the row; writeString itself has no
        // such guard.
        if (textValue == null) {
            return;
        }

        if (isRichText) {
            // The text is wrapped and sent through the shared strings path, so the cell stores an
            // index rather than the text.
            writeRichText(colIndex, new XSSFRichTextStringEx(textValue));
        } else {
            writeString(colIndex, textValue);
        }
    }

    /**
     * 把日期写入指定的单元格位置.
     *
     * @param colIndex  写单元格的列索引位置
     * @param dateValue 要写入单元格的日期值
     */
    public void writeDate(int colIndex, Calendar dateValue) {
        checkOrder(Operation.CELL);
        // With style index -1 no s attribute is written, so the cell holds only the serial number
        // under the default style.
        this.sheetWriter.writeDateCell(colIndex, dateValue, -1);
    }

    /**
     * 判断要写入单元格的日期数据是否是超级文本,并相应的分发,提高速度.
     *
     * @param colIndex   写单元格的列索引位置
     * @param dateValue  要写入单元格的日期数据
     * @param isRichText 要写入的内容是否是超级文本
     */
    public void writeDateCell(int colIndex, Calendar dateValue, boolean isRichText) {
        // A null date writes no cell; writeDate called directly has no such check.
        if (dateValue == null) {
            return;
        }

        if (isRichText) {
            // The date becomes the same serial number as in the plain branch, using the 1900 date
            // system because the flag is false. Double.toString then turns it into text, so a time
            // of noon, for example, shows up as a .5 fraction in that text.
            writeRichText(colIndex, new XSSFRichTextStringEx(String.valueOf(DateUtil.getExcelDate(dateValue, false))));
        } else {
            writeDate(colIndex, dateValue);
        }
    }

    /**
     * 把小数写入指定的单元格位置.
     *
     * @param colIndex    写单元格的列索引位置
     * @param numberValue 要写入单元格的小数值
     */
    public void writeNumber(int colIndex, double numberValue) {
        checkOrder(Operation.CELL);
        this.sheetWriter.writeNumberCell(colIndex, numberValue, -1);
    }

    /**
     * 判断要写入单元格的小数数据是否是超级文本,并相应的分发,提高速度.
     *
     * @param colIndex   写单元格的列索引位置
     * @param dateValue  要写入单元格的小数数据
     * @param isRichText 要写入的内容是否是超级文本
     */
    public void writeNumberCell(int colIndex, double dateValue, boolean isRichText) {
        if (isRichText) {
            // Double.toString decides the exact text shown: 2.5 becomes "2.5", 3 becomes "3.0" and
            // 10000000 becomes "1.0E7".
            writeRichText(colIndex, new XSSFRichTextStringEx(String.valueOf(dateValue)));
        } else {
            writeNumber(colIndex, dateValue);
        }
    }

    /**
     * 可以写入文字的颜色,字体,字号和背景色等.
     *
     * @param colIndex 数据要写入的列索引
     * @param text     要写入的超级文本对象
     */
    public void writeRichText(int colIndex, XSSFRichTextStringEx text) {
        checkOrder(Operation.CELL);
        // Ties the rich text to this workbook's styles table before its CTRst is taken for the
        // shared strings table.
        text.setStylesTableReference(this.stylesTable);
        // The returned index is what the cell stores; the table is shared by all sheets and only
        // reaches the zip in finish.
        int sstIndex = sharedStrings.addEntry(text.getCTRst());
        // Shared string cells are written with t="s" and never carry a style.
        this.sheetWriter.writeSharedStringCell(colIndex, sstIndex);
    }

    /**
     * 开始一个新Sheet的写作.
     *
     * @param sheetName 新Sheet的名称
     */
    public void beginSheet(String sheetName) {
        // 结束前面的Sheet
        endSheet();

        // The state restarts at INIT for the new sheet, after endSheet has left END_SHEET on the
        // previous one.
        this.currentOperation = Operation.INIT;
        // 创建表示Excel文件中的Sheet空间,为以后写操作打好基础.
        this.currentSheet = this.workbook.createSheet(sheetName);
        // 去掉包实体名称开头的"/",作为zip中的条目名称.
        String sheetPkgName = this.currentSheet.getPackagePart().getPartName().getName().substring(1);
        // Recording the name lets finish skip POI's own empty copy of this sheet, so the zip holds
        // only the streamed version.
        this.writtenEntries.add(sheetPkgName);

        try {
            // Opening a new entry closes the previous one; endWorksheet has already flushed the
            // writer, so no text from the last sheet spills into this entry.
            this.zipOutput.putNextEntry(new ZipEntry(sheetPkgName));
        } catch (IOException e) {
            throw new AppException("Excel文件写入失败：IO错误。", e);
        }

        // Only the root element is opened here; cols or sheetData are opened later by checkOrder
        // on the first call that needs them.
        this.sheetWriter.writeWorksheetHeader();
    }

    /**
     * 设定指定列的列宽度,说明:
     * <br/>这里col节点的属性中没有写<code>style</code>,不对列设定样式.
     *
     * @param firstColNo 设置列宽的起始列编号
     * @param lastColNo  设置列宽的结束列的编号
     * @param colWidth   以字符个数表示的列宽度
     */
    public void setColumnWidth(int firstColNo, int lastColNo, double colWidth) {
        // Allowed only straight after beginSheet or after another width call; once a row is
        // written, a width call throws.
        checkOrder(Operation.COL_WIDTH);
        // Indices are zero-based here and are shifted to the one-based min and max inside
        // writeCol.
        this.sheetWriter.writeCol(firstColNo, lastColNo, colWidth);
    }

    /**
     * 指定一个新行开始,方便后面写单元格.
     *
     * @param rowIndex 新行的行号
     */
    public void beginRow(int rowIndex) {
        // Rows must arrive in strictly ascending order. The check runs before checkOrder, so a
        // rejected row leaves the previous row open.
        if (this.lastRowIndex >= rowIndex) {
            // Because lastRowIndex starts at -1, the first row of a sheet must be 0 or greater,
            // and a repeated index such as 5 after 5 is rejected.
            throw new AppException("行 " + rowIndex + "已经存在,不能再插入该行。");
        }

        // Depending on the state, this closes the previous row, or closes cols and opens
        // sheetData, before the new row starts.
        checkOrder(Operation.ROW);
        this.lastRowIndex = rowIndex;
        // startRow also fixes the row used to build every cell reference until the next beginRow.
        this.sheetWriter.startRow(this.lastRowIndex);
    }

    /**
     * 添加对某个单元格值的数据有效性的校验.
     *
     * @param validationBinding 对某个单元格值的数据有效性对象
     */
    public void writeDataValidation(CellDataValidation validationBinding) {
        // The first call closes sheetData and opens dataValidations; later calls only append
        // entries inside that element, and no row can follow them.
        checkOrder(Operation.DATA_VALIDATION);
        // The region flag decides whether formula1 is written bare or in quotes.
        this.sheetWriter.writeDataValidation(validationBinding, validationBinding.getIsRegionList());
    }

    /**
     * 检查各种写操作的顺序,避免混乱.单向状态转换模式,决策树的原理.
     * <p>
     * <strong>NOTE</strong>
     * <br/>同时做状态的转换.
     * </p>
     *
     * @param nextOp 将要进行的操作
     */
    public void checkOrder(Operation nextOp) {
        // The message reads currentOperation.desc, so it needs a state set by beginSheet; it is
        // built on every call even when nothing is wrong.
        String errMsg = "写Sheet内容的顺序错误。"
            + "当前正在" + this.currentOperation.desc
            + ",不能" + nextOp.desc
            + ",正确顺序应该是:表头,设置列宽(可选),写行(可选),写单元格数据(可选),写数据有效性校验的数据(可选)。";

        // Each case writes the closing and opening tags needed to move from the current state to
        // nextOp. This keeps the XML in the order cols, sheetData, dataValidations that the
        // worksheet schema requires.
        switch (nextOp) {
            case COL_WIDTH:
                if (Operation.INIT == this.currentOperation) {
                    // The cols element is opened only on the first width call of a sheet.
                    this.sheetWriter.startCols();
                } else if (Operation.COL_WIDTH != this.currentOperation) {
                    throw new AppException(errMsg);
                }
                break;
            case ROW:
                switch (this.currentOperation) {
                    case ROW:
                        // 结束前一行
                        if (this.lastRowIndex >= 0) {
                            this.sheetWriter.endRow();
                        }
                        break;
                    case COL_WIDTH:
                        this.sheetWriter.endCols();
                        // Moving from widths to rows closes cols and opens sheetData in one step.
                        this.sheetWriter.startSheetData();
                        break;
                    case INIT:
                        this.sheetWriter.startSheetData();
                        break;
                    default:
                        throw new AppException(errMsg);
                }
                break;
            case CELL:
                // Any state other than ROW throws, including a sheet that has a header but no row
                // yet.
                if (Operation.ROW != this.currentOperation) {
                    throw new AppException(errMsg);
                }
                // 写单元格时状态保持为写行.
                return;
            case DATA_VALIDATION:
                // Repeated validations leave the state unchanged, so only the first one writes the
                // dataValidations opening tag.
                if (Operation.DATA_VALIDATION != this.currentOperation) {
                    switch (this.currentOperation) {
                        case ROW:
                            if (this.lastRowIndex >= 0) {
                                this.sheetWriter.endRow();
                            }
                            this.sheetWriter.endSheetData();
                            break;
                        case COL_WIDTH:
                            this.sheetWriter.endCols();
                            // With no rows written, an empty sheetData pair is still emitted, so
                            // the element exists before dataValidations.
                            this.sheetWriter.startSheetData();
                            this.sheetWriter.endSheetData();
                            break;
                        case INIT:
                            this.sheetWriter.startSheetData();
                            this.sheetWriter.endSheetData();
                            break;
                        default:
                            throw new AppException(errMsg);
                    }
                    this.sheetWriter.startDataValidations();
                }
                break;
            case END_SHEET:
                switch (this.currentOperation) {
                    case ROW:
                        if (this.lastRowIndex >= 0) {
                            this.sheetWriter.endRow();
                        }
                        this.sheetWriter.endSheetData();
                        break;
                    case COL_WIDTH:
                        this.sheetWriter.endCols();
                        this.sheetWriter.startSheetData();
                        this.sheetWriter.endSheetData();
                        break;
                    case INIT:
                        this.sheetWriter.startSheetData();
                        // A sheet with nothing but its header still gets an empty sheetData
                        // element.
                        this.sheetWriter.endSheetData();
                        break;
                    case DATA_VALIDATION:
                        // Only dataValidations needs closing here, because sheetData was closed
                        // when the first validation was written.
                        this.sheetWriter.endDataValidations();
                        break;
                    default:
                        throw new AppException(errMsg);
                }
                break;
            default:
                break;
        }

        // Every case except CELL, which returned earlier, records nextOp as the new state.
        this.currentOperation = nextOp;
    }

    /**
     * 结束正在写的Excel文件中的Sheet,状态自己改变.
     */
    private void endSheet() {
        // currentSheet is null before the first beginSheet and after finish, and then there is
        // nothing to close.
        if (this.currentSheet == null) {
            return;
        }

        checkOrder(Operation.END_SHEET);
        // endWorksheet also flushes the writer, so this sheet's text is complete in its entry;
        // resetting lastRowIndex afterwards lets the next sheet start again at row 0.
        this.sheetWriter.endWorksheet();
        // 重置为未设置状态
        this.lastRowIndex = -1;
    }

    /**
     * 结束写操作.
     */
    public void finish() {
        // Closes the open sheet, if any, and clears currentSheet so that another endSheet call
        // returns at once.
        endSheet();
        this.currentSheet = null;

        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream(1024 * 1024);
            // POI writes the whole package into memory, including shared strings, styles and its
            // own empty sheet parts; 1024 * 1024 is only the buffer's initial capacity.
            this.workbook.write(output);

            ByteArrayInputStream memInput = new ByteArrayInputStream(output.toByteArray());
            // The in-memory package is read back as a zip so its entries can be copied one at a
            // time.
            ZipInputStream zipInput = new ZipInputStream(memInput);

            // 将POI生成的、尚未流式写出的其余包实体拷贝到输出流中.
            ZipEntry entry = zipInput.getNextEntry();
            byte[] buffer = new byte[1024];
            while (entry != null) {
                // Names streamed by beginSheet are skipped, so each entry name appears only once
                // in the output.
                if (!this.writtenEntries.contains(entry.getName())) {
                    this.zipOutput.putNextEntry(new ZipEntry(entry.getName()));
                    // Reads until the current entry ends, where read returns -1; getNextEntry then
                    // moves on to the next entry.
                    for (int readSize = zipInput.read(buffer); readSize > 0; readSize = zipInput.read(buffer)) {
                        this.zipOutput.write(buffer, 0, readSize);
                    }
                }
                entry = zipInput.getNextEntry();
            }

            // 正常关闭输出流
            this.zipOutput.close();
        } catch (IOException e) {
            throw new AppException("Excel文件写入失败：IO错误。", e);
        }
    }

    /**
     * 写操作的种类.
     */
    enum Operation {
        // 为了直接显示在系统中,使用中文而不是英文描述
        INIT("表头"),
        /**
         * Declaration order matches the sequence checkOrder enforces, but the checks use explicit
         * cases, not ordinals.
         */
        COL_WIDTH("设置列宽(可选)"),
        ROW("写行(可选)"),
        CELL("写单元格数据(可选)"),
        DATA_VALIDATION("写数据有效性校验的数据(可选)"),
        /**
         * endSheet leaves a sheet in this state until the next beginSheet resets it to INIT.
         */
        END_SHEET("Sheet结束");

        /**
         * Text placed into the order error message built by checkOrder.
         */
        String desc;

        Operation(String desc) {
            this.desc = desc;
        }
    }

    /**
     * 当前进行的操作.
     */
    private Operation currentOperation;

    /**
     * 最后写到的行索引,默认为未设置状态.
     */
    private int lastRowIndex = -1;

    /**
     * 最后写的Sheet状态对象.
     */
    private XSSFSheet currentSheet;

    /**
     * 内部操作的POI-XSSF API的Excel对象.
     */
    private XSSFWorkbook workbook;

    /**
     * 内部真正写文件的直接操作输出流对象,流式写操作是它的基本技术特征.
     */
    private ZipOutputStream zipOutput;

    /**
     * 这个资源应该是所有sheet页共享的,这就是放在该类作为实例变量的原因.
     */
    private SharedStringsTable sharedStrings;

    /**
     * 单元格样式设置的复盖类使用.
     */
    private StylesTable stylesTable;

    /**
     * 记录已经写入Excel文件内容的包实体，以方便输出内容的时候不必重复输出.
     */
    Set<String> writtenEntries = new HashSet<String>();

    /**
     * 内部XML文件写操作的对象.
     */
    private SheetXmlWriter sheetWriter;

    /**
     * 直接面向XSSF文件内容的XML流格式写入器.
     */
    static class SheetXmlWriter {
        /**
         * 流式输出的目标.
         */
        private final Writer writer;
        /**
         * 当前正在写的行索引.
         */
        private int currentRow;

        /**
         * The outer class hands over one writer for the whole workbook; the zip entry it writes
         * into changes with each beginSheet.
         */
        public SheetXmlWriter(Writer writer) {
            this.writer = writer;
        }

        // *** 输出最原始的信息 *** //

        /**
         * 写出Sheet文件的头部.
         */
        public void writeWorksheetHeader() {
            // The declared encoding matches the UTF-8 writer the outer class builds around the zip
            // stream.
            write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">");
        }

        /**
         * 底层的最基层的写操作.
         *
         * @param output 要写的内容
         * @return 返回对自己的引用, 链式处理
         */
        private SheetXmlWriter write(String output) {
            try {
                // Text may stay in the writer's buffer until endWorksheet flushes it.
                this.writer.write(output);
            } catch (IOException e) {
                throw new AppException("Excel文件写入失败：IO错误。", e);
            }

            // Returning this lets startRow and writeCellRaw chain several fragments in one
            // statement.
            return this;
        }

        /**
         * 写开始内容表的标记.
         */
        public void startSheetData() {
            write("<sheetData>\n");
        }

        /**
         * 写结束内容表的标记.
         */
        public void endSheetData() {
            write("</sheetData>");
        }

        /**
         * 结束Sheet内容的写作.
         */
        public void endWorksheet() {
            write("</worksheet>");

            try {
                // Flushing pushes the buffered characters into the current zip entry before
                // beginSheet or finish opens the next one.
                this.writer.flush();
            } catch (IOException e) {
                throw new AppException("Excel文件写入失败：IO错误。", e);
            }
        }

        public void startDataValidations() {
            // Every validation written for the sheet sits inside this element until
            // endDataValidations closes it.
            write("<dataValidations  >");
        }

        public void endDataValidations() {
            write(" </dataValidations>");
        }

        /**
         * 开始写一个新行的信息.
         *
         * @param rowIndex 要写入的行号
         */
        public void startRow(int rowIndex) {
            // Row numbers in the XML are one-based, so rowIndex 0 becomes r="1".
            write("<row r=\"")
                    .write(String.valueOf(rowIndex + 1))
                    .write("\">\n");
            // Kept so that every cell reference built later in this row uses the same zero-based
            // index.
            this.currentRow = rowIndex;
        }

        /**
         * 结束一个新行信息的输出过程.
         */
        public void endRow() {
            write("</row>\n");
        }

        /**
         * 开始列信息的写作.
         */
        public void startCols() {
            write("<cols>");
        }

        /**
         * 结束列信息的写作.
         */
        public void endCols() {
            write("</cols>");
        }

        /**
         * 写一个或连续多个列的宽度信息.
         *
         * @param firstCol 起始列
         * @param lastCol  结束列
         * @param width    列宽度
         */
        public void writeCol(int firstCol, int lastCol, double width) {
            // Both indices are shifted to one-based; columns 0 to 2 with width 15.5 give min="1"
            // max="3" width="15.5". customWidth="1" marks the width as set explicitly.
            write("<col min=\"" + (firstCol + 1) + "\" max=\"" + (lastCol + 1) + "\" width=\"" + String.valueOf(width) + "\" customWidth=\"1\" />\n");
        }

        /**
         * 向单元格写入一个字符串值,并同时附带样式信息.
         *
         * @param colIndex  写入的列索引
         * @param textValue 要写入的文本值
         * @param styleIndex 写入字符的样式信息
         */
        public void writeStyledInlineString(int colIndex, String textValue, int styleIndex) {
            // 获得当前要写入的单元格的计算后的坐标地址值
            String cellRef = (new CellReference(this.currentRow, colIndex)).formatAsString();
            // The reference comes from the zero-based row and column, so row 4 and column 2 give
            // C5.
            write("<c r=\"")
                    .write(cellRef)
                    .write("\" t=\"inlineStr\"");
            // -1 is the no-style sentinel, so the s attribute is left out.
            if (styleIndex != -1) {
                write(" s=\"").writeStyleAttr(styleIndex).write("\"");
            }
            write(">");
            write("<is><t>");
            // textValue must not be null because toCharArray is called on it; only writeStringCell
            // filters out null.
            StringHelper.printXmlChar(textValue.toCharArray(), 0, textValue.length(), true, this.writer, true, true);
            write("</t></is>");
            write("</c>");
        }

        /**
         * 准备输出样式标记的信息.
         *
         * @param styleIndex 样式编号
         * @return 自己的一个引用
         */
        private SheetXmlWriter writeStyleAttr(int styleIndex) {
            return write(String.valueOf(styleIndex));
        }

        /**
         * 向单元格写入一个字符串值,使用默认样式.
         *
         * @param colIndex  写入的列索引
         * @param textValue 要写入的文本值
         */
        public void writeInlineString(int colIndex, String textValue) {
            // Passes -1, so no style attribute is written.
            writeStyledInlineString(colIndex, textValue, -1);
        }

        /**
         * 向单元格写入一个浮点小数值.
         *
         * @param colIndex    写入的列索引
         * @param numberValue 要写入的浮点级的小数值
         */
        public void writeNumber(int colIndex, double numberValue) {
            // Passes -1, so no style attribute is written; the outer class calls writeNumberCell
            // directly.
            writeNumberCell(colIndex, numberValue, -1);
        }

        /**
         * 向单元格写入一个浮点小数值,并同时带有样式.
         *
         * @param colIndex    写入的列索引
         * @param numberValue 要写入的浮点级的小数值
         */
        public void writeNumberCell(int colIndex, double numberValue, int styleIndex) {
            // 数字日期本质就是一个小数，不过单元格类别不同
            writeCellRaw(colIndex, String.valueOf(numberValue), styleIndex, "n");
        }

        /**
         * 向指定位置的单元格写入内容,这是算是底层的单元格信息的写作.
         *
         * @param colIndex   写入的列索引
         * @param value      要写单元格的文本值
         * @param styleIndex 写入内容的样式索引
         * @param cellType   单元格类型的属性值(n为数字,s为共享字符串)
         */
        private void writeCellRaw(int colIndex, String value, int styleIndex, String cellType) {
            // 计算单元格的位置,如:行12,列0的位置应该是A13
            String cellRef = (new CellReference(this.currentRow, colIndex)).formatAsString();
            // 准备输出单元格的开始部分
            write("<c r=\"")
                    .write(cellRef)
                    .write("\" t=\"")
                    .write(cellType)
                    .write("\"");

            // The same -1 no-style sentinel as on the inline string path.
            if (styleIndex != -1) {
                write(" s=\"")
                        .write(String.valueOf(styleIndex))
                        .write("\"");
            }
            write(">");

            // 值按XML转义后输出
            write("<v>");
            // For t="s" the value is the shared string index, and for t="n" it is the
            // Double.toString form of the number. Shared index 7 in row 0, column 1, for example,
            // gives <c r="B1" t="s"><v>7</v></c>.
            StringHelper.printXmlChar(value.toCharArray(), 0, value.length(), true, this.writer, true, true);
            write("</v>");

            write("</c>");
        }

        /**
         * 向Excel文件中写入某个单元格的数据有效性的数据.
         *
         * @param validationBinding 数据有效性约束对象
         * @param isRegionList      输入的范围值是否是个区域
         */
        public void writeDataValidation(CellDataValidation validationBinding, boolean isRegionList) {
            // Attributes are appended one at a time, each only when its option is set, and the
            // start tag is closed after sqref.
            write("<dataValidation ");

            // 写有效性的基础数据
            String valType = validationBinding.getConstraint().getValidationType();
            // A null or empty type writes no type attribute at all.
            if (valType != null && !"".equals(valType)) {
                write(" type=\"" + validationBinding.getConstraint().getValidationType() + "\"");
            }
            // 如果单元格可空,则写此标记,否则,缺省为0,即不能空
            if (validationBinding.getEmptyCellAllowed()) {
                write(" allowBlank=\"1\"");
            }

            // 下拉箭头的设置目前不输出
            if ("list".equals(validationBinding.getConstraint().getValidationType())) {
                validationBinding.getSuppressDropDownArrow();
            }

            // 写输入框信息
            if (validationBinding.getShowPromptBox()) {
                // Title and text are each written only when non-empty, and they are XML-escaped
                // because they sit inside attribute quotes.
                write(" showInputMessage=\"1\"");
                if (validationBinding.getPromptBoxTitle() != null && !"".equals(validationBinding.getPromptBoxTitle())) {
                    write(" promptTitle=\"");
                    String value = validationBinding.getPromptBoxTitle();
                    StringHelper.printXmlChar(value.toCharArray(), 0, value.length(), true, this.writer, true, true);
                    write("\"");
                }
                if (validationBinding.getPromptBoxText() != null && !"".equals(validationBinding.getPromptBoxText())) {
                    write(" prompt=\"");
                    String value = validationBinding.getPromptBoxText();
                    StringHelper.printXmlChar(value.toCharArray(), 0, value.length(), true, this.writer, true, true);
                    write("\"");
                }
            }
            // 写错误提示的数据
            if (validationBinding.getShowErrorBox()) {
                write(" showErrorMessage=\"1\"");
                // errorStyle is written whenever the error box is shown, using the getter's value
                // as it is.
                write(" errorStyle=\"" + validationBinding.getErrorStyle() + "\"");
                if (validationBinding.getErrorBoxTitle() != null && !"".equals(validationBinding.getErrorBoxTitle())) {
                    write(" errorTitle=\"");
                    String value = validationBinding.getErrorBoxTitle();
                    StringHelper.printXmlChar(value.toCharArray(), 0, value.length(), true, this.writer, true, true);
                    write("\"");
                }
                if (validationBinding.getErrorBoxText() != null && !"".equals(validationBinding.getErrorBoxText())) {
                    write(" error=\"");
                    String value = validationBinding.getErrorBoxText();
                    StringHelper.printXmlChar(value.toCharArray(), 0, value.length(), true, this.writer, true, true);
                    write("\"");
                }
            }

            // 区域值用冒号间隔两个边界,即使是单个单元格也用冒号间隔,起止坐标一样即可
            String startCellRef = (new CellReference(validationBinding.getRegions().getStartRow(), validationBinding.getRegions().getStartCol())).formatAsString();
            String endCellRef = (new CellReference(validationBinding.getRegions().getEndRow(), validationBinding.getRegions().getEndCol())).formatAsString();
            // Rows 1 to 3 of column 0 give sqref="A2:A4".
            write(" sqref=\"" + startCellRef + ":" + endCellRef + "\"");

            write(">");

            // 写具体的描述限制值的信息
            // 区域格式的表达式不加引号,其他的值用引号括起来.
            if (validationBinding.getConstraint().getFormula1() != null && !"".equals(validationBinding.getConstraint().getFormula1())) {
                // A formula1 of a,b,c without the region flag is written as "a,b,c" between the
                // tags, while with the flag the text goes in unchanged.
                if (isRegionList) {
                    write("<formula1>");
                    String value = validationBinding.getConstraint().getFormula1();
                    StringHelper.printXmlChar(value.toCharArray(), 0, value.length(), true, this.writer, true, true);
                    write("</formula1>");
                } else {
                    write("<formula1>\"");
                    String value = validationBinding.getConstraint().getFormula1();
                    StringHelper.printXmlChar(value.toCharArray(), 0, value.length(), true, this.writer, true, true);
                    write("\"</formula1>");
                }
            }

            // 写第二个限制值
            if (validationBinding.getConstraint().getFormula2() != null && !"".equals(validationBinding.getConstraint().getFormula2())) {
                // formula2 is always quoted, whatever the region flag says.
                write("<formula2>\"");
                String value = validationBinding.getConstraint().getFormula2();
                StringHelper.printXmlChar(value.toCharArray(), 0, value.length(), true, this.writer, true, true);
                write("\"</formula2>");
            }

            write("</dataValidation>");
        }

        /**
         * 写一个日期单元格,日期按Excel的日期序列数值写入.
         *
         * @param colIndex 写日期单元的列索引
         * @param value    要写入的日期
         */
        public void writeDateCell(int colIndex, Calendar value, int styleIndex) {
            // The date becomes a serial number in the 1900 date system, since the flag is false,
            // and is written as a numeric cell.
            this.writeNumberCell(colIndex, DateUtil.getExcelDate(value, false), styleIndex);
        }

        /**
         * 写共享字符串项.
         * <p>
         * <strong>Warn</strong><br>不支持样式
         * </p>
         *
         * @param javaColNo 写的列索引
         * @param sstVal    要写入的共享字符串索引编号
         */
        public void writeSharedStringCell(int javaColNo, int sstVal) {
            // The shared string index becomes the cell value with t="s", and -1 drops the style
            // attribute.
            this.writeCellRaw(javaColNo, String.valueOf(sstVal), -1, "s");
        }

    }
}
