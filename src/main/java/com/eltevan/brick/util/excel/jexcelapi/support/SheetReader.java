package com.eltevan.brick.util.excel.jexcelapi.support;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.util.excel.jexcelapi.ICellReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 读取Excel工作表数据的工具类
 */
public class SheetReader {
	private final static Logger logger = Logger.getLogger(SheetReader.class);
    /**
     * Excel 数据转化为 Object[][](先默认选择第一个表格).
     * @param reader    <i>ICellReader</i>对象
     * @param is        InputStream of the excel specification
     * @return         two-dimensional array of the cell values,
     * the contents are transferred into the corresponding type of Object
     */
    public static Object[][] readRows(ICellReader reader, InputStream is) {
        return readRows(reader, is, 0);
    }
    
    /**
     * Excel 数据转化为 Object[][].
     * @param reader    <i>ICellReader</i>对象
     * @param is        InputStream of the excel specification
     * @param sheetOrder     Sheet顺序（从0开始）
     * @return         two-dimensional array of the cell values,
     * the contents are transferred into the corresponding type of Object
     */
    public static Object[][] readRows(ICellReader reader, InputStream is, int sheetOrder) {
        Workbook wb = null;
        try {
             // Any exception from parsing the stream is wrapped in AppException with the cause
             // kept.
             wb = Workbook.getWorkbook(is);
        }catch (Exception e) {
            throw new AppException("读取Excel出错：" + e.getMessage(), e); 
        }
        
        // sheetOrder is zero-based, so 0 selects the first sheet.
        return readRows(reader, wb.getSheet(sheetOrder));
    }
    
    /**
     * Excel 数据转化为 Object[][]
     * @param reader    <i>ICellReader</i>对象
     * @param is        InputStream of the excel specification
     * @param sheetName     Sheet名称
     * @return         two-dimensional array of the cell values,
     * the contents are transferred into the corresponding type of Object
     */
    public static Object[][] readRows(ICellReader reader, InputStream is, String sheetName) {
        Workbook wb = null;
        try {
             wb = Workbook.getWorkbook(is);
        }catch (Exception e) {
            throw new AppException("读取Excel出错：" + e.getMessage(), e); 
        }

        return readRows(reader, wb.getSheet(sheetName));
    }
    
    /**
     * 使用reader逐个读取工作表ws的单元格，结果按[行][列]存放.
     */
    public static Object[][] readRows( ICellReader reader, Sheet ws ){
        Object[][] content = null;
        int rowNum = ws.getRows();
        int colNum = ws.getColumns();
        // The array is sized from the sheet's row and column counts, so every row gets the same
        // width.
        content = new Object[rowNum][colNum];
        for (int j = 0; j < rowNum; j++) {
        	for (int k = 0; k < colNum; k++) {
                logger.debug("Read excel cell of row : " + j + "   ; col : " + k);
                // jxl's getCell takes (column, row), the reverse of the content[row][col] order
                // used here.
                Cell cell = ws.getCell(k, j);
            	// A null result from the reader is stored as is, for example for an error cell
            	// under BasicCellReader.
            	content[j][k] = reader.readCellValue(cell);
            }
        }
        return content;
    }
    
    /**
     * Excel 数据转化为 <i>DynaBean</i>.
     * 只读取第一个表格，首行作为属性名，首行中为空的单元格使用"tmp"加列号作为属性名.
     * @param ir    <i>ICellReader</i>对象
     * @param s     InputStream of the excel specification
     * @return     The list whose element is a DynaBean.
     * the contents are transferred into the corresponding type of Object
     */
    public static List readDynaBeans(ICellReader ir, InputStream s) {
        // Checked before parsing so a missing stream gets its own message rather than a wrapped
        // parse error.
        if(s == null){
            throw new AppException("读取Excel数据失败，指定的Excel数据为空！");
        }
        List list = new ArrayList();
        Workbook wb = null;
        try {
            wb = Workbook.getWorkbook(s);
        	int sheetNo = 0;
            Sheet defaultS = wb.getSheet(sheetNo);
            int cols = defaultS.getColumns();
            String[] propertyNames = new String[cols];
            DynaProperty[] props = new DynaProperty[cols];
            String tmpPrefix = "tmp";
            // Row 0 is the header row. A blank or null header falls back to "tmp" plus the column
            // index, so a blank third column becomes "tmp2".
            for (int i = 0; i < cols; i ++) {
                Cell cell = defaultS.getCell(i,0);
                if( cell != null ){
                    Object value = ir.readCellValue(cell);
                    if( value == null || StringUtils.isBlank(value.toString()) ){
                    	propertyNames[i] = (tmpPrefix + i);
                    }else{
                    	propertyNames[i] =(value.toString());
                    }
                    // Declared as Object, so that whatever type the reader returns fits.
                    props[i] = new DynaProperty(propertyNames[i], Object.class) ;
                }
            }
            BasicDynaClass dynaClass = new BasicDynaClass("exceltobean", BasicDynaBean.class, props);
            
            int rows = defaultS.getRows();
            // Data starts at row 1 because row 0 holds the property names. Each row yields one
            // bean, even a row whose cells are all empty.
            for (int j = 1; j < rows; j++) {
                DynaBean bean = dynaClass.newInstance();
                for (int k = 0; k < cols; k++) {
                    Cell cell = defaultS.getCell(k, j);
                    if(cell != null){
                        Object value = ir.readCellValue(cell);
                        bean.set(propertyNames[k], value);
                    }
                }
                list.add(bean);
            }
            return list;
        }catch (Exception e){
            // Failures from parsing, from the reader or from bean.set all surface as this single
            // AppException.
            throw new AppException("读取Excel文件时出错："+e.getMessage(), e);
        }
    }
    /**
     * Excel 数据转化为工作簿ws对应的二维String数据.
     * @param  ws sheet对象
     * @return         String[][]二维数据
     */
    public static String[][] readStrings( Sheet ws ){
        String[][] content = null;
        int rowNum = ws.getRows();
        int colNum = ws.getColumns();
        content = new String[rowNum][colNum];
        for (int j = 0; j < rowNum; j++) {
        	for (int k = 0; k < colNum; k++) {
                Cell cell = ws.getCell(k, j);
                // The displayed text of the cell is used, untrimmed and not converted.
                content[j][k] = cell.getContents();
               
            }
        }
        return content;
    }
    
}
