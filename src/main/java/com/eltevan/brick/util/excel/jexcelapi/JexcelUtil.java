package com.eltevan.brick.util.excel.jexcelapi;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.pagequery.PageQueryInfo;
import com.eltevan.brick.util.excel.IToStringConverter;
import com.eltevan.brick.util.excel.jexcelapi.support.CellValueFormatter;
import com.eltevan.brick.util.excel.jexcelapi.support.JExcelHelper;
import com.eltevan.brick.util.excel.jexcelapi.support.SheetReader;
import com.eltevan.brick.util.excel.jexcelapi.cellreader.BasicCellReader;
import com.eltevan.brick.validate.ValidateData;
import com.eltevan.commons.IPublished;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jxl.Sheet;
import jxl.Workbook;

/**
 * 基于<font color="#0000ff">Java Excel API</font>来实现的Excel导入导出功能，
 * 定义了向Excel文件写入数据（包括分页查询及普通查询）及从Excel文件读取数据的公共方法。
 */
public class JexcelUtil implements IPublished{
    
    /**
     * 将<font color="#0000ff">List</font>中的数据写入到Excel文件中
     * @param response  JSP中的response对象
     * @param data  要导出的数据，一般由DAO查询方法返回的<font color="#0000ff">List</font>对象。
     * @param tmaps  导出参数
     * @param filename  导出的文件名
     */
    public static void exportDataAsExcel(HttpServletResponse response,
            List data, Map tmaps, String filename) {
    	JExcelHelper.exportQueryResult(response, data, tmaps, filename);
    }
  
    /**
     * 按分页查询<br>
     * Export the data to the excel spreadsheet according to
     * the page query information.
     * @param response  JSP中的response对象
     * @param reader    要导出的数据
     * @param pageQueryInfo     a PageQueryInfo entry queried by page
     */
	public static void exportDataAsExcel(
			HttpServletResponse response, List reader, PageQueryInfo pageQueryInfo
			) throws AppException {
        JExcelHelper.exportPageQuery(response, reader, pageQueryInfo);
    };
    
    /**
     * 将<font color="#0000ff">List</font>中的数据导出为Excel文件
     * @param response  JSP中的response对象
     * @param data      要导出的数据，一般由DAO查询方法返回的List对象。
     * @param filename  导出的文件名
     */
    public static void exportDataAsExcel(HttpServletResponse response,List data,String filename) throws AppException {
    	JExcelHelper.exportByColumnSpec(response, data, filename);
    }
    /**
	 * 将<font color="#0000ff">List</font>中的数据写入到Excel文件中
	 * Export the data from the list object to the excel spreadsheet .
	 * @param response 	JSP中的response对象
	 * @param data 		要导出的数据
     * @param filename  导出的文件名
     */
    public static void exportMultiDataAsExcel(
    		HttpServletResponse response,List data, String filename) {
    	// Column names are appended by default.
    	exportMultiDataAsExcel(response, data, filename,true);
    }
	/**
	 * 将<font color="#0000ff">List</font>中的数据写入到Excel文件中
	 * Export the data from the list object to the excel spreadsheet .
	 * @param response 	JSP中的response对象
	 * @param data 		要导出的数据
     * @param filename  导出的文件名
     * @param appendColumnName 是否追加列名
     */
    public static void exportMultiDataAsExcel(HttpServletResponse response,
            List data, String filename,boolean appendColumnName) {
    	JExcelHelper.writeExcelSheets(response, data, filename,appendColumnName);
    }
	/**
	 * 将<font color="#0000ff">List</font>中的数据写入到Excel文件中（不追加列名）
	 * Export the data from the list object to the excel spreadsheet .
	 * @param response 	JSP中的response对象
	 * @param data 		要导出的数据
     * @param filename  导出的文件名
     */
    public static void exportMultiDataAsExcelWithCode(HttpServletResponse response,
            List data, String filename){
    	// The same export as the four-argument form, with appendColumnName set to false.
    	exportMultiDataAsExcel(response, data, filename,false);
    }
    
    /**
     * 从Excel文件中获取数据
	 * Read Excel object from Excel file
     * @param is        InputStream of the excel specification
     * @param reader    ICellReader对象(一般为默认实现),
     * 用于控制单元格数据的格式转换。
	 * <br>框架中定义了一些<font color="#0000ff">ICellReader</font>的实现类，可在<font color="#0000ff">com.eltevan.brick.util.excel.jexcelapi.cellreader</font>
	 * 包中找到，如<font color="#0000ff">BasicCellReader</font>、<font color="#0000ff">StringContentsCellReader</font>， 
	 * 用户也可以自定义<font color="#0000ff">ICellReader</font>的实现类来满足特定的需求。
     * @param excelType Excel type
     * @param validate  是否需要验证
     * @return  ValidateData
     */
    public static ValidateData getDataFromExcel(InputStream is, ICellReader reader, String excelType, boolean validate){
    	return JExcelHelper.readExcelData(is, reader, excelType, validate);
    }
    /**
     * 从Excel文件中获取数据
     * @param wb        workbook of the the excel specification
     * @param sheetIndex   Sheet序号
     * @param reader    ICellReader对象(一般为默认实现),
     * 用于控制单元格数据的格式转换。
	 * <br>框架中定义了一些<font color="#0000ff">ICellReader</font>的实现类，可在<font color="#0000ff">com.eltevan.brick.util.excel.jexcelapi.cellreader</font>
	 * 包中找到，如<font color="#0000ff">BasicCellReader</font>、<font color="#0000ff">StringContentsCellReader</font>， 
	 * 用户也可以自定义<font color="#0000ff">ICellReader</font>的实现类来满足特定的需求。
     * @param excelType Excel type
     * @param validate  是否需要验证
     * @return  ValidateData
     */
    public static ValidateData getDataFromExcel(Workbook wb, int sheetIndex, ICellReader reader, String excelType, boolean validate){
    	// sheetIndex is passed through as is, so the sheet it selects is decided by
    	// JExcelHelper.readSheetData.
    	return JExcelHelper.readSheetData(wb, sheetIndex, reader, excelType, validate);
    }
    /**
     * 第一个Sheet的Excel 数据转化为 Object[][].
     * @param reader    <i>ICellReader</i>对象
     * @param is        InputStream of the excel specification
     * @return          two-dimensional array of the cell values,
     * the contents are transferred into the corresponding type of Object.
     */
    public static Object[][] readExcelData(ICellReader reader, InputStream is) {
         // Only the first sheet (index 0) is read, and the cells are converted by the given
         // reader.
         return SheetReader.readRows(reader, is);     
    }
    
    /**
     * 第一个Sheet的Excel 数据转化为 Object[][]，使用<i>BasicCellReader</i>读取单元格.
     * @param is        InputStream of the excel specification
     * @return          two-dimensional array of the cell values,
     * the contents are transferred into the corresponding type of Object.
     */
    public static Object[][] readExcelData(InputStream is) {
         // The shared BasicCellReader instance gives trimmed strings, Double for every number,
         // Date or Time for dates, Boolean, and null for error or other cells.
         return SheetReader.readRows(BasicCellReader.instance, is);     
    }
    
    /**
     * Excel 数据转化为DynaBean <i>List</i>.
     * 其中DynaBean中属性名采用Excel的首行。
     * @param reader    <i>ICellReader</i>对象
     * @param is        InputStream of the excel specification
     * @return          The list whose element is a DynaBean.
     * the contents are transferred into the corresponding type of Object.
     */
    public static List readExcelData2DynaBean(ICellReader reader, InputStream is) {
    	// Row 0 supplies the property names and each later row becomes one bean; see
    	// SheetReader.readDynaBeans.
    	return SheetReader.readDynaBeans(reader, is);
    }
    
    /**
     * 注册单元格转字符串转换器，用于数据导出。
     * @param converter <font color="#0000ff">IToStringConverter</font>对象
     * @return 注册的<font color="#0000ff">IToStringConverter</font>对象
     */
    public static IToStringConverter registerToStringConverter(IToStringConverter converter){
        // The converter is stored in one static field, so it affects every later export in this
        // class loader and replaces the previously registered one. The value returned is the
        // argument itself, not the converter it replaced.
        return CellValueFormatter.setConverter(converter);
    }
    
    /**
     * 第一个Sheet的Excel 数据转化为String[][].
     * @param is Excel文件的输入流
     * @return String[][] 根据每个单元格的返回值转换为字符串
     */
    public static String[][] simpleReadExcelDataAsString(InputStream is) {
        Workbook wb = null;
        try {
             // Any parse or IO failure is rethrown as AppException, so wb is non-null once the try
             // block completes.
             wb = Workbook.getWorkbook(is);
        }catch (Exception e) {
            throw new AppException("读取Excel文件时发生错误：" + e.getMessage(), e); 
        }
        
        // Only the first sheet is read, and the workbook is closed after it.
        try {
            return simpleReadExcelDataAsString(wb.getSheet(0));
        } finally {
            wb.close();
        }
    }
    
    /**
     * Excel 数据转化为String[][].
     * @param ws Sheet 工作簿
     * @return String[][] 根据每个单元格的返回值转换为字符串
     */
    public static String[][] simpleReadExcelDataAsString( Sheet ws ) {
        // Uses each cell's raw getContents() text, untrimmed, with no ICellReader and no
        // registered converter.
        return SheetReader.readStrings( ws );
    }
}
