/*
 * Exports lists and validation results to spreadsheets and imports spreadsheet or comma-separated
 * text rows back into validated beans. Output is either an HTML table that Excel opens or a real
 * .xls workbook built with jExcelApi. HTML export is a call sequence on one response:
 * writeHtmlTable resets it and writes the head and title row, writeHtmlRows or writeHtmlRow append
 * rows, and writeHtmlEnd closes the table and the stream. Workbook exports write a header with
 * writeHeaderMap or writeHeaderCells, then fill cells through writeRows, which reads each value
 * from a bean property or an Object[] slot, can map codes to their meanings, and can spill onto
 * extra sheets. Imports in readSheetData and readTxtData match header columns to ValidateRule
 * entries, turn each row into a new entity, and sort rows into the correct or error lists of a
 * ValidateData; writeValidateDataToStream writes those error rows back out with cell comments.
 */
package com.eltevan.brick.util.excel.jexcelapi.support;

import com.eltevan.brick.ExportedExcelDataInfo;
import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.pagequery.PageQueryInfo;
import com.eltevan.brick.util.BeanHelper;
import com.eltevan.brick.util.CodeListUtil;
import com.eltevan.brick.util.StringHelper;
import com.eltevan.brick.util.excel.jexcelapi.ICellReader;
import com.eltevan.brick.util.hql.HqlUtil;
import com.eltevan.brick.validate.IValidator;
import com.eltevan.brick.validate.ValidateData;
import com.eltevan.brick.validate.ValidateErrMsg;
import com.eltevan.brick.validate.ValidateException;
import com.eltevan.brick.validate.ValidateRule;
import com.eltevan.brick.validate.ValidateUtil;
import com.eltevan.brick.web.util.HttpHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFeatures;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 该类提供了利用jExcelApi，通过配置字段的显示名称实现简单的excel格式化导出、调用校验配置的模板导出及excel导入；<br>
 * excel模板的下载：{@link JExcelHelper#writeValidateTemplate(HttpServletResponse, String, String, int)}<br>
 * 按查询结果导出为excel格式表单：{@link JExcelHelper#exportQueryResult(HttpServletResponse, List, Map, String)}<br>
 * excel导出：{@link JExcelHelper#exportValidateData(ValidateData, HttpServletResponse)}<br>
 * excel导入：{@link JExcelHelper#readExcelData(InputStream, ICellReader, String, boolean)}<br>
 * 多excel格式表单的导出：{@link JExcelHelper#exportExcelData(HttpServletResponse, List, String)}<br>
 * 多excel格式表单的导出：{@link JExcelHelper#exportExcelSheets(HttpServletResponse, List, String)}<br>
 * txt文本文件导入：{@link JExcelHelper#readTxtData(InputStream, String, boolean)}<br>
 * 用Html实现excel的导出，提供了写行方式：{@link JExcelHelper#writeHtmlTable(HttpServletResponse, String[], String[])}、{@link JExcelHelper#writeHtmlRows(HttpServletResponse, List, String[], int[])}、<br>
 * {@link JExcelHelper#writeHtmlRow(HttpServletResponse, Object, String[], int[])}和{@link JExcelHelper#writeHtmlEnd(HttpServletResponse)}；<br>
 *
 */
public class JExcelHelper{
    private static final Logger logger = Logger.getLogger(JExcelHelper.class);

    /**
     * 写导出Excel响应头，Content-Disposition包含文件名
     */
    public static void setExcelResponseHeader(HttpServletResponse response, String fileName) throws UnsupportedEncodingException{
        // reset() clears any buffered body and every header set before, so this must run before
        // anything is written; the file name is placed in Content-Disposition unencoded with
        // ".xls" appended.
        response.reset();
        //设置HTTP响应的类型
        response.setContentType("application/vnd.ms-excel");
        //指定下载的文件名
        response.setHeader("Content-Disposition", "filename=" + fileName + ".xls");
    }

    /**
     * 导出excel开始(写表头)，使用Html格式的Excel表格实现
     *
     * @param fields Excel标题栏的属性名，如果属性名为null或空串，则该列的字段忽略不显示
     * @param titles Excel标题栏的显示名，位置对应，不能为空
     */
    public static void writeHtmlTable(HttpServletResponse response, String[] fields, String[] titles) throws AppException{
        // The stream is closed only when something fails, so that later writeHtmlRows or
        // writeHtmlRow calls can keep writing to the same response; on success writeHtmlEnd is the
        // call that closes it.
        ServletOutputStream out = null;
        try{
            setExcelResponseHeader(response, "QueryResult");
            out = response.getOutputStream();
            out.write(buildHtmlHeader(fields, titles).getBytes("UTF-8"));
        }catch(Exception e){
            // The stream is closed before rethrowing; if that close also fails, the AppException
            // thrown still carries the original error e rather than the close error.
            try{
                if(out != null){
                    out.close();
                }
            }catch(IOException ex){
                logger.error(ex);
                throw new AppException("关闭输出流出错：" + e.getMessage(), e);
            }
            logger.error(e);
            throw new AppException("导出ExcelBegin出错：" + e.getMessage(), e);
        }
    }

    /**
     * 操作同{@link JExcelHelper#writeHtmlTable(HttpServletResponse, String[], String[])}
     *
     * @param rows  List&lt;Object&gt; 中每个对象可以是属性对象或Object[]；
     *              如果对象是属性对象，字段名称列表propertyNames必须指定；
     *              如果对象是Object[]，字段索引数组propertiesIndexs可以为null，此时按数组顺序取值；
     */
    public static void writeHtmlRows(HttpServletResponse response, List<?> rows, String[] propertyNames, int[] propertiesIndexs) throws AppException{
        // Writes no header and does no reset, so writeHtmlTable must come first; pass the same
        // property names given as its fields so blank names drop the same columns and the cells
        // stay under their titles. Each row is built with decode on, so string values that appear
        // in a code list are shown as their meanings.
        ServletOutputStream out = null;
        try{
            out = response.getOutputStream();
            for(Object object : rows){
                out.write(buildHtmlRow(object, propertyNames, propertiesIndexs, true).getBytes("UTF-8"));
            }
        }catch(Exception e){
            try{
                if(out != null){
                    out.close();
                }
            }catch(IOException ex){
                logger.error(ex);
                throw new AppException("关闭输出流出错：" + e.getMessage(), e);
            }
            logger.error(e);
            throw new AppException("导出ExcelData出错：" + e.getMessage(), e);
        }
    }

    /**
     * 导出excel(写1行)，使用Html格式的Excel表格实现，操作同{@link JExcelHelper#writeHtmlTable(HttpServletResponse, String[], String[])}
     */
    public static void writeHtmlRow(HttpServletResponse response, Object object, String[] propertyNames, int[] propertiesIndexs) throws AppException{
        // Same as writeHtmlRows for a single object; it may be called repeatedly between
        // writeHtmlTable and writeHtmlEnd to stream rows as they are produced.
        ServletOutputStream out = null;
        try{
            out = response.getOutputStream();
            out.write(buildHtmlRow(object, propertyNames, propertiesIndexs, true).getBytes("UTF-8"));
        }catch(Exception e){
            try{
                if(out != null){
                    out.close();
                }
            }catch(IOException ex){
                logger.error(ex);
                throw new AppException("关闭输出流出错：" + e.getMessage(), e);
            }
            logger.error(e);
            throw new AppException("导出ExcelData出错：" + e.getMessage(), e);
        }
    }

    /**
     * 写导出Excel的结束(写表格尾部结束符如：&lt;/table&gt;等)
     */
    public static void writeHtmlEnd(HttpServletResponse response) throws AppException{
        // Flushes and then closes the stream in finally, so the response is closed whether or not
        // the footer write succeeds; nothing can be written to it afterwards.
        ServletOutputStream out = null;
        try{
            out = response.getOutputStream();
            out.write(buildHtmlFooter().getBytes("UTF-8"));
            out.flush();
        }catch(Exception e){
            logger.error(e);
            throw new AppException("导出ExcelEnd出错：" + e.getMessage(), e);
        }finally{
            try{
                if(out != null){
                    out.close();
                }
            }catch(IOException ex){
                logger.error(ex);
                throw new AppException("关闭输出流出错：" + ex.getMessage(), ex);
            }
        }
    }

    /**
     * 写入Excel的头<br>
     * fields中属性名为null或空串，则该列的字段忽略不显示
     *
     * @param fields        属性名
     * @param fieldsCNNames 属性名对应的字段显示名称
     */
    public static String buildHtmlHeader(String[] fields, String[] fieldsCNNames){
        // Office namespaces and the ProgId meta tag are what let Excel open this HTML as a
        // worksheet; the table element stays open so rows can follow, and buildHtmlFooter closes
        // it.
        StringBuffer excel = new StringBuffer();
        excel.append("<html xmlns:o=\"urn:schemas-microsoft-com:office:office\"");
        excel.append(" xmlns:x=\"urn:schemas-microsoft-com:office:excel\"");
        excel.append(" xmlns=\"http://www.w3.org/TR/REC-html40\">\n");
        excel.append("<head>\n");
        excel.append("<meta http-equiv=Content-Type content=\"text/html; charset=UTF-8\">\n");
        excel.append("<meta name=ProgId content=Excel.Sheet>\n");
        excel.append("<meta name=Generator content=\"Microsoft Excel 11\">\n");
        excel.append("</head>\n ");

        excel.append("<body>\n ");
        excel.append("<table x:str border=1 ");
        excel.append("style='border-collapse: collapse;table-layout:fixed;'>\n");
        excel.append("<tr style='height:14.25pt'>\n");
        //格式化格子
        for(int i = 0; i < fields.length; i++){
            if(fields[i] != null && !"".equals(fields[i])){
                excel.append("<td style='height:14.25pt;width:80pt'>");
                excel.append(fieldsCNNames[i]);
                excel.append("</td>\n");
            }
        }
        excel.append("</tr>\n");
        return excel.toString();
    }

    /**
     * @param propertyNames 字段属性名列表；
     * @param fieldIndexs   该参数只有当rowData为数组对象时起作用，如果为null，则按rowData中的顺序格式化字段；
     *                      1. 如果该数组的值大于等于0，则表示该字段在rowData中的位置
     *                      2. 如果小于0，则按字段顺序取rowData中的值；
     */
    @SuppressWarnings("unchecked")
    public static String buildHtmlRow(Object rowData, String[] propertyNames, int[] fieldIndexs, boolean decode)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
        // Builds one HTML table row; the same column rules as writeRows apply, but the cells go
        // into a string instead of a worksheet.
        StringBuffer excel = new StringBuffer("<tr style='height:14.25pt'>\n");

        //查询出来的结果
        boolean isBeanProperty = true;
        // The row kind is decided per call: an Object[] is read by position, anything else by bean
        // property through PropertyUtils.
        if(rowData instanceof Object[]){
            isBeanProperty = false;
        }

        for(int i = 0; i < propertyNames.length; i++){
            String propertyName = propertyNames[i];
            if(propertyName == null || "".equals(propertyName)){
                continue;
            }
            Object ov = null;
            if(isBeanProperty){
                ov = PropertyUtils.getSimpleProperty(rowData, propertyName);
            }else{
                // Index resolution example: with propertyNames {"id","name"} and fieldIndexs
                // {3,-1}, the first cell reads rowData[3] and the second reads rowData[1], its own
                // position. A null or shorter fieldIndexs also falls back to position i, which
                // counts skipped blank names too.
                int j = i;
                if(fieldIndexs != null && fieldIndexs.length > i){
                    if(fieldIndexs[i] >= 0){
                        j = fieldIndexs[i];
                    }
                }
                ov = ((Object[])rowData)[j];
            }

            // Only String values are decoded, using the code list registered under the property
            // name; a value that is not a key in that list is kept unchanged.
            if(decode && ov instanceof String){
                Map<String, String> codeList = CodeListUtil.getBizCode(propertyName);
                if(codeList != null && ov != null){
                    Object decodeString = codeList.get(ov);
                    if(decodeString != null){
                        ov = decodeString;
                    }
                }
            }

            // A null becomes a single space so the cell still renders; the text is HTML-escaped so
            // characters such as < or & in data cannot break the table markup.
            if(ov == null){
                ov = " ";
            }
            excel.append("<td style='height:14.25pt;width:80pt'>");
            excel.append(StringEscapeUtils.escapeHtml(ov.toString()));
            excel.append("</td>\n");
        }

        excel.append("</tr>\n");
        return excel.toString();
    }

    /**
     * Closes the table, body and html elements that buildHtmlHeader opened; writeHtmlEnd sends
     * this as the last output.
     */
    public static String buildHtmlFooter(){
        StringBuffer excel = new StringBuffer();
        excel.append("</table>\n");
        excel.append(" </body>\n");
        excel.append(" </html> ");
        return excel.toString();
    }

    /**
     * @param ruleKey     校验规则的KEY
     * @param fileName    下载后文件的名称
     * @param dataTopRows 格式化行数,如果为1或者比1小，则只格式化一行
     */
    public static void writeValidateTemplate(HttpServletResponse response, String ruleKey, String fileName, int dataTopRows){
        // Builds an import template: one column per rule entry in entry order, with each entry's
        // title in row 0. Titles of required entries are red, and entries that have a code list
        // get dropdown cells below the title. Any failure, including an unknown ruleKey, surfaces
        // as AppException.
        try{
            WritableWorkbook wwb = Workbook.createWorkbook(response.getOutputStream());
            // 创建Excel工作表
            WritableSheet ws = wwb.createSheet("sheet", 0);
            ValidateRule vr = ValidateUtil.getValidateRule(ruleKey);

            for(int x = 0; x < vr.getEntries().size(); x++){
                ValidateRule.ValidateEntry ve = (ValidateRule.ValidateEntry)vr.getEntries().get(x);

                String depends = ve.getDepends();
                // The title is red when "required" is one of the comma-separated depends.
                if(depends != null && ("," + depends.replaceAll("\\s", "") + ",").contains(",required,")){
                    // 定义格式 字体下划线 斜体 粗体 颜色
                    WritableFont wfFont =
                            new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false,
                                    UnderlineStyle.NO_UNDERLINE, Colour.RED);
                    WritableCellFormat wfcf = new WritableCellFormat(wfFont);
                    ws.addCell(new Label(x, 0, ve.getTitle(), wfcf));
                }else{
                    ws.addCell(new Label(x, 0, ve.getTitle()));
                }

                List<String> al = null;
                // The entry's own code list wins; otherwise the business code list keyed by the
                // property name is used, and the map's values (the meanings, not the codes) become
                // the dropdown choices.
                Map codeList = ve.getCodeList();
                if(codeList == null){
                    codeList = CodeListUtil.getBizCode(ve.getPropertyName());
                }

                if(codeList != null){
                    al = new ArrayList<String>(codeList.values());
                }

                if(al != null){
                    //生成下拉框
                    for(int i = 1; i < (dataTopRows > 1 ? dataTopRows + 1 : 2); i++){
                        Label label = new Label(x, i, null);
                        WritableCellFeatures cf = new WritableCellFeatures();
                        cf.setDataValidationList(al);
                        label.setCellFeatures(cf);
                        ws.addCell(label);
                    }
                }
            }

            // Headers are reset and set before write(), which is where jExcelApi puts the workbook
            // bytes on the stream, so the Excel content headers are in place before any body is
            // sent.
            response.reset();
            HttpHelper.setResponseExcelContent(response, fileName);
            wwb.write();
            wwb.close();
        }catch(Exception e){
            throw new AppException("导出Excel失败：" + e.getMessage(), e);
        }
    }

    /**
     * 把查询数据集按指定的显示列导出excel中;
     *
     * @param queryResult       查询结果；
     * @param columnsKeyAndText 查询结果：key -- 查询的属性名称:即getter;value -- 表格对应列的标题；
     * @param queryText         查询原始的hql语句，为null时不导出;
     */
    public static void exportQueryResult(HttpServletResponse response, List<?> queryResult, Map<String, String> columnsKeyAndText, String queryText){
        // Returns without writing anything, only logging, when the rows or columns are empty or
        // queryText is null; queryText is required even when the rows are beans, where it is not
        // used.
        if(queryResult == null || queryResult.size() == 0 || columnsKeyAndText == null || columnsKeyAndText.size() == 0 || queryText == null){
            logger.error("导出Excel时查询结果或表头信息为空！");
            return;
        }
        // Property names follow the map's key iteration order, which is also the order
        // writeHeaderMap uses for the titles, so column j's title matches property j as long as
        // the map is not changed in between.
        final int colsCount = columnsKeyAndText.size();
        String[] keyFields = new String[colsCount];//属性名；
        columnsKeyAndText.keySet().toArray(keyFields);

        int[] indexs = null;//迭代过程中，如果内容是对象数组对象，则查询列表每个字段的位置；
        // Only the first row decides whether the HQL is parsed; for Object[] rows each column's
        // array index is its key's position among the select fields, and a negative index makes
        // writeRows fall back to the column's own position.
        if(queryResult.get(0) instanceof Object[]){
            String[] showFields = null;
            String[] queryFields = HqlUtil.getQueryFields(queryText);
            indexs = new int[colsCount];
            for(int i = 0; i < colsCount; i++){
                indexs[i] = StringHelper.getIndex(queryFields, keyFields[i]);
            }
        }
        try{
            //创建excel文件
            WritableWorkbook wwb = Workbook.createWorkbook(response.getOutputStream());
            WritableSheet ws = wwb.createSheet("查询结果", 0);//创建一个sheet
            //写表格标题
            writeHeaderMap(columnsKeyAndText, ws);
            //导出数据
            writeRows(queryResult, keyFields, indexs, ws, 1, true, 0, wwb);

            HttpHelper.setResponseExcelContent(response, null);//设置下载请求;
            wwb.write();
            wwb.close();
        }catch(Exception e){
            logger.error(e);
            throw new AppException("导出Excel格式出错：" + e.getMessage(), e);
        }
    }

    /**
     * 按分页查询结果导出excel表格；
     *
     * @param queryResult   如果其对象类型为Object[]，则pageQueryInfo必须给出queryFields，否则无法定位其所在的数组索引
     */
    public static void exportPageQuery(HttpServletResponse response, List<?> queryResult, PageQueryInfo pageQueryInfo)
            throws AppException{
        // pageQueryInfo must not be null; its column keys, titles and query fields drive the whole
        // export.
        String[] showFields = pageQueryInfo.getColumnsKeyFields();
        String[] showText = pageQueryInfo.getColumnsKeyText();
        String[] queryFields = pageQueryInfo.getQueryFields();

        int[] indexs = null;//迭代过程中，如果内容是对象数组对象，则查询列表每个字段的位置；
        // Maps each shown field to its array position among the query fields. Example: queryFields
        // {"a","b","c"} and showFields {"c","x"} give indexs {2,-1}, so "x" is read from position
        // 1. If a name repeats in queryFields, its last position wins. If either array is null,
        // indexs stays null and values are read by column position.
        if(showFields != null && queryFields != null){
            indexs = new int[showFields.length];
            Map<String, Integer> pos = new HashMap<String, Integer>();
            for(int i = 0; i < queryFields.length; i++){
                pos.put(queryFields[i], i);
            }
            for(int i = 0; i < showFields.length; i++){
                Integer p = pos.get(showFields[i]);
                if(p != null){
                    indexs[i] = p.intValue();
                }else{
                    indexs[i] = -1;
                }
            }
        }

        exportList(response, queryResult, showFields, showText, indexs);
    }

    /**
     * 根据字段与表头对应关系导出
     *
     * @param queryResult  要导出的数据列表
     * @param fieldInfo    导出的字段与表头的对应关系，每组格式：“字段名 表头 数据索引”；
     *                     各项之间以空格或“,”分割，多组依次连接。
     */
    public static void exportByColumnSpec(HttpServletResponse response, List<?> queryResult, String fieldInfo)
            throws AppException{
        //"queryColumn queryText queryFieldsIndex"
        String[] spliceArray = fieldInfo.split("[ ,]");
        int colsLen = spliceArray.length / 3;
        String[] showText = new String[colsLen];
        String[] showFields = new String[colsLen];
        int[] indexs = new int[colsLen];
        for(int i = 0; i < colsLen; i++){
            int j = i * 3;
            showFields[i] = spliceArray[j];
            // A third token that is not an integer throws NumberFormatException here, before
            // anything is written to the response.
            indexs[i] = Integer.parseInt(spliceArray[j + 2]);
            showText[i] = spliceArray[j + 1];
        }
        exportList(response, queryResult, showFields, showText, indexs);
    }

    /**
     * 利用jExcelApi把数据导出excel格式文件；
     *
     * @param queryResult 如果其对象类型为Object[]，则按queryFieldsIndex定位其所在的数组索引；
     * @param queryFields 字段属性名，为null或空串的列不导出
     */
    public static void exportList(HttpServletResponse response, List<?> queryResult, String[] queryFields,
                                  String[] queryText, final int[] queryFieldsIndex) throws AppException{
        // The response is reset before the workbook is attached to its stream. Blank field names
        // leave an empty column at their position in both the header and the rows, so every other
        // column keeps its array index.
        response.reset();
        try{
            //创建excel文件
            WritableWorkbook wwb = Workbook.createWorkbook(response.getOutputStream());
            WritableSheet ws = wwb.createSheet("查询结果", 0);//创建一个sheet
            writeHeaderCells(queryFields, queryText, ws);
            writeRows(queryResult, queryFields, queryFieldsIndex, ws, 1, true, 0, wwb);

            HttpHelper.setResponseExcelContent(response, null);//设置下载请求;
            wwb.write();
            wwb.close();
        }catch(Exception e){
            logger.error(e);
            throw new AppException("导出Excel出错：" + e.getMessage(), e);
        }
    }

    /**
     * Only IOException from getting the stream is wrapped here; failures while writing the
     * workbook already arrive as AppException from writeValidateDataToStream.
     */
    public static void exportValidateData(ValidateData validateData, HttpServletResponse response){
        try{
            ServletOutputStream os = response.getOutputStream();
            HttpHelper.setResponseExcelContent(response, null);
            writeValidateData(validateData, os);
        }catch(IOException e){
            throw new AppException("导出Excel失败：" + e.getMessage(), e);
        }
    }

    /**
     * Passes getMeanCode true so code columns are written as their meanings, the reverse of the
     * mean2code step done on import.
     */
    public static void writeValidateData(ValidateData validateData, OutputStream os){
        writeValidateDataToStream(validateData, os, true);
    }

    /**
     * 把data数据按excel写入输出流os，该类浏览器输出流一般为HttpServletResponse的outputStream
     */
    public static void writeValidateDataToStream(ValidateData validateData, OutputStream os, boolean getMeanCode){
        // The header, rule, code-flag and code-name arrays come from readSheetData or readTxtData
        // and share one column index, so column i here is column i of the imported sheet. Only the
        // error rows are written, each on its own row starting at row 1; correct rows are not
        // exported.
        try{
            String[] colHeaders = validateData.getXlsColHeaders();
            ValidateRule.ValidateEntry[] rules = validateData.getXlsVldConfs();
            boolean[] coliscode = validateData.getColIscode();
            String[] colcode = validateData.getColCode();

            WritableWorkbook wwb = Workbook.createWorkbook(os);
            // 创建Excel工作表
            WritableSheet ws = wwb.createSheet("error", 0);

            // 添加表头
            // 定义格式 字体 下划线 斜体 粗体 颜色
            WritableFont wf = new WritableFont(WritableFont.TIMES, 10, WritableFont.BOLD);
            WritableCellFormat wcf = new WritableCellFormat(wf);

            for(int i = 0; i < colHeaders.length; i++){
                if(colHeaders[i] != null){
                    ws.addCell(new Label(i, 0, colHeaders[i], wcf));//写表头
                }
            }

            // 定义格式 字体下划线 斜体 粗体 颜色
            WritableFont wffont =
                    new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE);
            WritableCellFormat wcfCommit = new WritableCellFormat(wffont);
            wcfCommit.setBackground(Colour.RED);

            int row = 1;//写内容
            if(validateData.getErrData() != null){
                Iterator<?> it = validateData.getErrData().iterator();
                while(it.hasNext()){
                    ValidateData.ErrorItem errItem = (ValidateData.ErrorItem)it.next();
                    Object data = errItem.getErrorData();
                    for(int i = 0; i < colHeaders.length; i++){
                        // A column with no rule keeps its header but gets no cell in the data
                        // rows, matching the import, which never read it.
                        if(rules[i] == null){
                            continue;
                        }
                        String pname = rules[i].getPropertyName();
                        // BeanUtils returns the property converted to a String, so code conversion
                        // and the cell both work on text.
                        String val = BeanUtils.getSimpleProperty(data, pname);

                        if(getMeanCode && coliscode[i] && val != null){
                            val = CodeListUtil.code2mean(colcode[i], val);
                        }
                        val = (val == null ? "" : val);
                        Label l = new Label(i, row, val);
                        // Error messages are keyed by property name, the same key readSheetData
                        // and readTxtData use in cellError, so only the cells that failed
                        // validation get the red background and a comment holding their message.
                        String msg = errItem.getErrorMsg(pname);//如果存在错误，加入批注
                        if(msg != null){
                            l.setCellFormat(wcfCommit);
                            WritableCellFeatures cf = new WritableCellFeatures();
                            cf.setComment(msg);
                            l.setCellFeatures(cf);
                        }
                        ws.addCell(l);
                    }
                    row++;
                }
            }
            // The workbook is written and then the caller's stream is flushed and closed, so
            // nothing more can be written to it after this returns.
            wwb.write();
            wwb.close();
            os.flush();
            os.close();
        }catch(Exception e){
            throw new AppException("导出Excel数据失败：" + e.getMessage(), e);
        }
    }

    /**
     * 将校验数据导出为xls格式文档到指定文件名；
     */
    public static void writeValidateDataToFile(ValidateData validateData, String filename){
        FileOutputStream out = null;
        try{
            // writeValidateData closes the file stream when it succeeds; the finally block closes it
            // in any case.
            out = new FileOutputStream(filename);
            // Any failure after the file is opened comes back as AppException from
            // writeValidateDataToStream, and only the file-creation failure is wrapped here.
            writeValidateData(validateData, out);
        }catch(FileNotFoundException e){
            throw new AppException("创建文件失败：" + e.getMessage(), e);
        }finally{
            try{
                if(out != null){
                    out.close();
                }
            }catch(IOException ex){
                logger.error(ex);
            }
        }
    }

    /**
     * 导出系统内统一标准Excel数据<br>
     * ExportedExcelDataInfo字段信息为key
     *
     * @param filename   导出为文件名称
     */
    public static void exportExcelData(HttpServletResponse response, List matterList, String filename){
        // Decoding is on, so string values found in a code list keyed by the property name are
        // written as their meanings.
        writeExcelSheets(response, matterList, filename, true);
    }

    /**
     * Each ExportedExcelDataInfo becomes a sheet at index i, with a null label becoming "sheet1",
     * "sheet2" and so on. Overflow sheets are appended at the end while the next item is inserted
     * at index i. For example, item A with 70000 rows and then item B end up ordered A, B, A_2.
     */
    public static void writeExcelSheets(HttpServletResponse response, List excelSheetes, String filename,
                                        boolean getMeanCode){
        try{
            WritableWorkbook wwb = Workbook.createWorkbook(response.getOutputStream());
            WritableSheet ws = null;
            for(int i = 0; i < excelSheetes.size(); i++){
                ExportedExcelDataInfo matter = (ExportedExcelDataInfo)excelSheetes.get(i);
                String label = matter.getLabel();
                if(label == null){
                    label = "sheet" + (i + 1);
                }
                ws = wwb.createSheet(label, i);

                writeInfoSheet(wwb, matter, ws, getMeanCode);
            }
            HttpHelper.setResponseExcelContent(response, filename);
            wwb.write();
            wwb.close();
        }catch(Exception e){
            throw new AppException("导出Excel文件出错：" + e.getMessage(), e);
        }
    }

    /**
     * 导出可生成多标签页的Excel文件<br/>
     * ExportedExcelDataInfo数据信息为key
     *
     * @param filename   导出为文件名称
     */
    public static void exportExcelSheets(HttpServletResponse response, List matterList, String filename){
        // Same as exportExcelData but with decoding off, so the raw property values are written.
        writeExcelSheets(response, matterList, filename, false);
    }

    /**
     * 读取excel第一个页签的数据；
     *
     * @param cellReader cell读取接口，用于读取单元格的值
     * @param ruleKey    用于指定excel文档的列与列的属性、校验等；
     * @param decode     是否把读取出来的值通过代码Map转成对应的代码；
     */
    public static ValidateData readExcelData(InputStream is, ICellReader cellReader, String ruleKey, boolean decode){
        // Only the first sheet is read; any exception from parsing or rule lookup is wrapped in
        // AppException.
        if(is == null){
            throw new AppException("未指定待读取数据，不能读取Excel数据！");
        }
        try{
            Workbook excelWorkbook = Workbook.getWorkbook(is);
            return readSheetData(excelWorkbook, 0, cellReader, ruleKey, decode);
        }catch(Exception e){
            throw new AppException("读取Excel数据出错：" + e.getMessage(), e);
        }
    }

    public static ValidateData readSheetData(Workbook excelWorkbook, int sheetPosition, ICellReader cellReader,
                                             String ruleKey, boolean decode){
        // Row 0 is the header that maps columns to rules; every later non-blank row becomes a new
        // entity instance that lands in either the correct list or the error list.
        ValidateData validateData = new ValidateData();

        Map<String, IValidator> validatorMap = ValidateUtil.getValidators();
        ValidateRule vr = ValidateUtil.getValidateRule(ruleKey);
        if(vr == null){
            throw new ValidateException(
                    "\"" + ruleKey + "\"" + "没有对应的校验规则，请检查ValidateConfig.xml文件！");
        }
        validateData.setRuleKey(ruleKey);

        // When the entity implements ValidateErrMsg, the joined error text is set on the bean and
        // the bean goes straight into errData; otherwise the bean is wrapped in an ErrorItem
        // carrying per-property messages.
        boolean isValidateErrMsg = true;
        if(!ValidateErrMsg.class.isAssignableFrom(vr.getEntityClass())){
            isValidateErrMsg = false;
        }

        Sheet sheet = excelWorkbook.getSheet(sheetPosition);
        int cols = sheet.getColumns();
        final String[] colHeaders = new String[cols];
        final ValidateRule.ValidateEntry[] vldConfs = new ValidateRule.ValidateEntry[cols];
        final boolean[] isCode = new boolean[cols];
        final String[] colCode = new String[cols];

        // Each column's rule is looked up by both its index and its trimmed header text; the four
        // arrays filled here share the column index and are stored on validateData for later
        // export.
        for(int i = 0; i < cols; i++){
            colHeaders[i] = sheet.getCell(i, 0).getContents();
            if(colHeaders[i] != null){
                colHeaders[i] = colHeaders[i].trim();
            }
            vldConfs[i] = vr.getValidateConf(i, colHeaders[i]);
            // Code names are resolved only when decode is on; otherwise every isCode entry stays
            // false, so no mean2code conversion happens and the cell reader is told the column is
            // not a code.
            if(decode && vldConfs[i] != null){
                colCode[i] = vldConfs[i].getCodeName();
                isCode[i] = CodeListUtil.isCode(colCode[i]);
            }
            if(vldConfs[i] == null){
                logger.warn(
                        "没有为导入Excel的" + "第" + (i + 1) + "列" + "“" + colHeaders[i] + "”" + "配置校验规则！");
            }
        }
        ValidateUtil.checkValidateRule(vr, vldConfs);
        validateData.setXlsColHeaders(colHeaders);
        validateData.setXlsVldConfs(vldConfs);
        validateData.setColIscode(isCode);
        validateData.setColCode(colCode);

        int rows = sheet.getRows();
        // The loop starts at 1 to skip the header; a row whose cells are all empty is skipped
        // entirely, producing neither a bean nor an error.
        for(int i = 1; i < rows; i++){
            Cell cell = null;
            boolean isEmpty = true;
            for(int k = 0; k < cols; k++){
                cell = sheet.getCell(k, i);
                if(!StringUtils.isEmpty(cell.getContents())){
                    isEmpty = false;
                    break;
                }
            }
            if(isEmpty){
                continue;
            }

            StringBuffer error = new StringBuffer();//存放某行所有列的错误信息
            Map<String, Object> beanProp = new HashMap<String, Object>();
            Object rowData = BeanHelper.newInstance(vr.getEntityClass());
            Map<String, String> cellError = new HashMap<String, String>();//每个格子的错误信息，key为属性名
            // A column without a rule is never read, so its property keeps whatever the new
            // instance holds.
            for(int j = 0; j < cols; j++){
                ValidateRule.ValidateEntry ve = vldConfs[j];
                if(ve == null){// 没有校验配置,不能导入；
                    continue;
                }

                Object value = null;
                cell = sheet.getCell(j, i);
                if(cell != null){
                    value = cellReader.readCellValue(cell, ve, isCode[j]);
                }

                // A displayed meaning is turned back into its code before validation, so
                // validators and the bean both see the stored code value.
                if(decode && value != null && isCode[j]){
                    value = CodeListUtil.mean2code(colCode[j], value.toString());
                }

                String verre = validateValue(validatorMap, vldConfs[j], value);
                if(verre != null){
                    // Row i counts the header as 0 and the column is reported 1-based; for
                    // example, header "Age" with i 3 and j 1 reports Age at row 3, column 2,
                    // followed by the validator text.
                    String msg =
                            new StringBuffer().append(colHeaders[j]).append("(位于第").append(i).append("行第")
                                    .append(j + 1).append("列)错误：").append(verre).toString();
                    // Keyed by property name; if two columns map to one property, only the last
                    // message stays in cellError, while the joined error text keeps both.
                    cellError.put(vldConfs[j].getPropertyName(), msg);
                    error.append(msg).append("    ");
                }
                // Values are stored even when invalid, so error rows still show what was entered
                // when they are written back out.
                beanProp.put(ve.getPropertyName(), value);
            }
            BeanHelper.copyProperties(beanProp, rowData);

            // A single failing cell makes the whole row an error row; only rows with no failures
            // reach getCorrectData.
            if(cellError.size() > 0){
                String errMsg = error.toString();
                if(isValidateErrMsg){
                    ((ValidateErrMsg)rowData).setErrMsg(errMsg);
                    validateData.getErrData().add(rowData);
                }else{
                    ValidateData.ErrorItem errorItem = new ValidateData.ErrorItem();
                    errorItem.setErrorData(rowData);
                    errorItem.setErrs(cellError);
                    validateData.addErrorItem(errorItem);
                }
            }else{
                validateData.getCorrectData().add(rowData);
            }
        }
        return validateData;
    }

    /**
     * 读取txt数据文件，该文件内容中，使用,分割字段，第一行为表头
     *
     * @param ruleKey 校验规则
     * @param decode  是否解码
     */
    public static ValidateData readTxtData(InputStream is, String ruleKey, boolean decode){
        // Does the same as readSheetData on comma-separated text: the first line is the header,
        // and the rest are data rows read with the same rules, codes and error handling.
        ValidateData validateData = new ValidateData();

        Map<String, IValidator> validatorMap = ValidateUtil.getValidators();
        ValidateRule vr = ValidateUtil.getValidateRule(ruleKey);
        if(vr == null){
            throw new ValidateException(
                    "\"" + ruleKey + "\"" + "没有对应的校验规则，请检查ValidateConfig.xml文件！");
        }
        validateData.setRuleKey(ruleKey);

        boolean isValidateErrMsg = true;
        if(!ValidateErrMsg.class.isAssignableFrom(vr.getEntityClass())){
            isValidateErrMsg = false;
        }

        //定义数据集；
        BufferedReader br = new BufferedReader(new InputStreamReader(is));//创建一个缓冲区读取器
        String line = null;
        List<String[]> data = new ArrayList<String[]>();
        int txtRows = 0;
        int cols = 0;
        try{
            line = br.readLine();//读第一行
            while(line != null){
                // Every line is held in memory; a plain split on "," means a comma inside a value
                // splits that value. cols comes from the header line, and txtRows counts all
                // lines, header included, so an empty stream gives zero columns and zero rows.
                data.add(line.split(","));
                cols = data.get(0).length;
                line = br.readLine();//读取下一行
                txtRows++;
            }
        }catch(IOException e){
            throw new AppException("读入txt失败：" + e.getMessage(), e);
        }

        final String[] colHeaders = new String[cols];
        final ValidateRule.ValidateEntry[] vldConfs = new ValidateRule.ValidateEntry[cols];
        final boolean[] isCode = new boolean[cols];
        final String[] colCode = new String[cols];
        for(int i = 0; i < cols; i++){
            // Fields beyond the header's count are ignored on later lines, since columns only run
            // up to cols.
            colHeaders[i] = data.get(0)[i];
            if(colHeaders[i] != null){
                colHeaders[i] = colHeaders[i].trim();
            }
            vldConfs[i] = vr.getValidateConf(i, colHeaders[i]);
            if(decode && vldConfs[i] != null){
                colCode[i] = vldConfs[i].getCodeName();
                isCode[i] = CodeListUtil.isCode(colCode[i]);
            }
            if(vldConfs[i] == null){
                logger.warn(
                        "没有为导入Excel的" + "第" + (i + 1) + "列" + "“" + colHeaders[i] + "”" + "配置校验规则！");
            }
        }

        ValidateUtil.checkValidateRule(vr, vldConfs);
        validateData.setXlsColHeaders(colHeaders);
        validateData.setXlsVldConfs(vldConfs);
        validateData.setColIscode(isCode);
        validateData.setColCode(colCode);

        int rows = txtRows;
        // Unlike the sheet reader, blank lines are not skipped: an empty line splits into one
        // empty field, so it becomes a row of empty strings that is validated like any other.
        for(int i = 1; i < rows; i++){
            StringBuffer error = new StringBuffer();//存放某行所有列的错误信息
            Map<String, Object> beanProp = new HashMap<String, Object>();
            Object rowData = BeanHelper.newInstance(vr.getEntityClass());
            Map<String, String> cellError = new HashMap<String, String>();//每个格子的错误信息，key为属性名
            for(int j = 0; j < cols; j++){
                ValidateRule.ValidateEntry ve = vldConfs[j];
                if(ve == null){// 没有校验配置,不能导入；
                    continue;
                }

                Object value = null;
                // split drops trailing empty fields, so a short line reads "" for the rest.
                value = j < data.get(i).length ? data.get(i)[j] : "";
                // Decoding runs on every code column, empty values included, since the text reader
                // never yields null.
                if(decode && isCode[j]){
                    value = CodeListUtil.mean2code(colCode[j], value.toString());
                }
                String verre = validateValue(validatorMap, vldConfs[j], value);
                if(verre != null){
                    // Row i counts the header as 0, so the number reported is the file line number
                    // minus one.
                    String msg =
                            new StringBuffer().append(colHeaders[j]).append("(位于第").append((i)).append("行第")
                                    .append(j + 1).append("列)错误：").append(verre).toString();
                    cellError.put(vldConfs[j].getPropertyName(), msg);
                    error.append(msg).append("    ");
                }
                beanProp.put(ve.getPropertyName(), value);
            }
            BeanHelper.copyProperties(beanProp, rowData);

            if(cellError.size() > 0){
                String errMsg = error.toString();
                if(isValidateErrMsg){
                    ((ValidateErrMsg)rowData).setErrMsg(errMsg);
                    validateData.getErrData().add(rowData);
                }else{
                    ValidateData.ErrorItem errorItem = new ValidateData.ErrorItem();
                    errorItem.setErrorData(rowData);
                    errorItem.setErrs(cellError);
                    validateData.addErrorItem(errorItem);
                }
            }else{
                validateData.getCorrectData().add(rowData);
            }
        }
        return validateData;
    }

    /**
     * 把ExportedExcelDataInfo中的数据写入指定页签 <br>
     * 页签内容超过60000行时新开一个页签继续写入
     */
    private static void writeInfoSheet(WritableWorkbook wwb, ExportedExcelDataInfo object, WritableSheet sheet,
                                       boolean getMeanCode) throws RowsExceededException, WriteException,
            IllegalAccessException, InvocationTargetException, NoSuchMethodException{
        // Empty data or an empty map throws here, and writeExcelSheets wraps that again; the
        // header and the property names both come from the same map's key order, and rows spill
        // onto a new sheet every 60000 rows.
        List data = object.getData();
        HashMap map = object.getMap();

        if(data == null || data.size() == 0 || map == null || map.size() == 0){
            throw new AppException("出错：导出Excel类型的数据时，指定的数据源信息为空！");
        }

        writeHeaderMap(map, sheet);
        String[] propertyNames = new String[map.size()];
        map.keySet().toArray(propertyNames);
        //导出数据
        writeRows(data, propertyNames, null, sheet, 1, getMeanCode, 60000, wwb);
    }

    /**
     * 根据校验器名称与校验器的对应Map，验证当前字段的值value
     */
    public static String validateValue(Map<String, IValidator> validators, ValidateRule.ValidateEntry ve, Object value){
        // Every configured validator is init()ed and run on each call, in list order. Messages are
        // joined with no separator, so validators returning "A" and "B" give "AB". A null list or
        // no failures returns null, the value callers test for.
        StringBuffer errMsg = new StringBuffer();
        List<IValidator> vt = ve.getValidators();
        if(vt != null){
            for(int k = 0; k < vt.size(); k++){//遍历所有配置中的校验器
                IValidator validator = vt.get(k);
                validator.init();
                String err;
                if((err = validator.validate(value)) != null){
                    errMsg.append(err);
                }
            }
        }
        String error = errMsg.toString();
        return error.length() > 0 ? error : null;
    }

    /**
     * 按位置写入List类型的集合list中的数据
     *
     * @param rows             数据行
     * @param propertyNames    属性名列表
     * @param propertiesIndexs 该参数只有当行数据为Object[]类型时起作用
     *                         1. 如果为null，则按cell同等的顺序对应rowData中的顺序;
     *                         2. 如果该数组的值大于等于0，则表示该字段在rowData中的位置;
     *                         3. 如果小于0，则按cell同等的顺序取rowData中的值;
     * @param sheet            指定的工作页签
     * @param maxRows          每个页签的最大行数，小于等于0时不限制
     */
    private static void writeRows(List<?> rows, String[] propertyNames, int[] propertiesIndexs, WritableSheet sheet,
                                  int startRow, boolean decode, final int maxRows, WritableWorkbook wwb) throws IllegalAccessException,
            InvocationTargetException, NoSuchMethodException, WriteException, RowsExceededException{
        // Only the first row decides between property access and array access, and every later row
        // is read the same way; an empty list writes nothing.
        int rowCount = rows.size();
        boolean isObject = true;//查询出来的结果
        if(rowCount > 0 && rows.get(0) instanceof Object[]){
            isObject = false;
        }
        String sheetName = sheet.getName();
        // sheetNo starts at 1, so the first overflow sheet gets the suffix "_2".
        int sheetNo = 1;
        //迭代sql查询出来的List数据
        for(int i = 0; i < rowCount; i++){
            // Once a sheet reaches maxRows, rows continue on a new sheet named after the first with
            // "_2", "_3" and so on, appended after the last sheet. startRow resets to 0, so the
            // overflow sheet has no header row. With maxRows 60000 and startRow 1, the first sheet holds 59999 data rows
            // under the header, and each later sheet holds 60000.
            if(maxRows > 0 && startRow >= maxRows){
                sheet = wwb.createSheet(sheetName + "_" + (++sheetNo), wwb.getSheets().length);
                startRow = 0;
            }
            //遍历propertiesNames数组的目的是，可以根据excel中的字段显示顺序读写 propertiesNames的顺序必然就是excel的显示顺序
            Object rowData = rows.get(i);
            for(int j = 0; j < propertyNames.length; j++){
                if(propertyNames[j] == null || "".equals(propertyNames[j])){
                    continue;
                }
                Object oval = null;
                if(isObject){
                    oval = PropertyUtils.getSimpleProperty(rowData, propertyNames[j]);
                }else{
                    // Same index rule as buildHtmlRow: a non-negative propertiesIndexs[j] picks
                    // the array slot, and otherwise slot j is used.
                    int k = j;
                    if(propertiesIndexs != null && propertiesIndexs.length > j){
                        if(propertiesIndexs[j] >= 0){
                            k = propertiesIndexs[j];
                        }
                    }
                    oval = ((Object[])rowData)[k];
                }

                // Decoding looks up the code list by property name and replaces only String values
                // found as keys.
                if(decode && oval instanceof String){
                    Map<String, String> codeList = CodeListUtil.getBizCode(propertyNames[j]);
                    if(codeList != null && oval != null){
                        Object decodeString = codeList.get(oval);
                        if(decodeString != null){
                            oval = decodeString;
                        }
                    }
                }

                if(oval == null){
                    oval = " ";
                }
                // Every value goes in as a jExcelApi Label, which is a text cell, so numbers and
                // dates are stored as the formatted text.
                sheet.addCell(new Label(j, startRow, CellValueFormatter.format(oval)));
            }
            startRow++;
        }
    }

    /**
     * 写入excel的头；
     *
     * @param columnsKeyAndText key -- 字段属性名称，用于根据对象名获取相应的值；value -- 表头的显示名称；
     */
    private static void writeHeaderMap(Map<String, String> columnsKeyAndText, WritableSheet sheet)
            throws WriteException, RowsExceededException{
        // Titles go into row 0 in the map's entry iteration order; callers take property names
        // from the same map's keys so each title sits over its values.
        int j = 0;//表头
        for(Iterator it = columnsKeyAndText.entrySet().iterator(); it.hasNext();){
            Map.Entry entry = (Map.Entry)it.next();
            sheet.addCell(new Label(j++, 0, (String)entry.getValue()));
        }
    }

    /**
     * 写入excel的头；
     *
     * @param queryFields 字段属性名，表头格式化与行数据的格式化顺序必须一致，如果其值为null或空串，则忽略该字段的格式化
     * @param showText    各列的显示标题；
     */
    private static void writeHeaderCells(String[] queryFields, String[] showText, WritableSheet ws)
            throws WriteException, RowsExceededException{
        // A blank field leaves column i empty but keeps its position, and showText is read at the
        // same index, so it must be at least as long as queryFields.
        for(int i = 0; i < queryFields.length; i++){
            if(queryFields[i] == null || "".equals(queryFields[i])){
                continue;
            }
            ws.addCell(new Label(i, 0, showText[i]));
        }
    }
}
