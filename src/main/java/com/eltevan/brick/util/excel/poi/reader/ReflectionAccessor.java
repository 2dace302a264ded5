/*
 * Gives access to non-public POI HSSF methods that return the internal model objects behind the
 * usermodel classes: workbook, sheet, row record, cell value record and rich text string.
 * MethodCache looks up the Method objects once, when the class is initialized, and makes them
 * accessible. Each public method calls invoke with its target and casts the result.
 */
package com.eltevan.brick.util.excel.poi.reader;

import com.eltevan.brick.exception.AppException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.poi.hssf.model.Sheet;
import org.apache.poi.hssf.model.Workbook;
import org.apache.poi.hssf.record.CellValueRecordInterface;
import org.apache.poi.hssf.record.RowRecord;
import org.apache.poi.hssf.record.UnicodeString;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 基于反射的类库访问器，用于调用POI中未公开的方法。
 */
public class ReflectionAccessor {
    /**
     * Created during class initialization; if a method is absent from the POI on the class path,
     * the AppException surfaces as an ExceptionInInitializerError, and later uses of the class
     * fail with NoClassDefFoundError.
     */
    static MethodCache ACCESSORS = new MethodCache();

    /**
     * Every reflection failure becomes an unchecked AppException; for InvocationTargetException,
     * the exception thrown inside POI stays reachable through the cause chain.
     */
    static Object invoke(Method method, Object target, Object... params) {
        try {
            return method.invoke(target, params);
        } catch (IllegalArgumentException e) {
            throw new AppException(e);
        } catch (IllegalAccessException e) {
            throw new AppException(e);
        } catch (InvocationTargetException e) {
            throw new AppException(e);
        }
    }

    /**
     * 获取工作簿对象。
     * 
     * @param workbook POI HSSF工作簿
     * @return HSSF工作簿模型
     */
    public static Workbook toWorkbook(HSSFWorkbook workbook) {
        return (Workbook) invoke(ACCESSORS.workbookMethod, workbook);
    }

    /**
     * 获取Sheet对象。
     * 
     * @param sheet POI HSSF Sheet
     * @return HSSF Sheet模型
     */
    public static Sheet toSheet(HSSFSheet sheet) {
        return (Sheet) invoke(ACCESSORS.sheetMethod, sheet);
    }

    /**
     * 获得行记录。
     * 
     * @param row 行
     * @return 行记录
     */
    public static RowRecord toRowRecord(HSSFRow row) {
        return (RowRecord) invoke(ACCESSORS.rowRecordMethod, row);
    }

    /**
     * 获得单元格值记录。
     * 
     * @param cell 单元格
     * @return 单元格值记录
     */
    public static CellValueRecordInterface toCellValueRecord(HSSFCell cell) {
        return (CellValueRecordInterface) invoke(ACCESSORS.cellValueMethod, cell);
    }

    /**
     * 获得Unicode字符串。
     * 
     * @param unicodeStr POI 富文本
     * @return Unicode字符串
     */
    public static UnicodeString toUnicodeString(HSSFRichTextString unicodeStr) {
        return (UnicodeString) invoke(ACCESSORS.unicodeStringMethod, unicodeStr);
    }

    /**
     * getDeclaredMethod sees only methods declared on that exact class, and setAccessible lifts
     * the access check for later invoke calls.
     */
    static class MethodCache {
        Method sheetMethod;
        private Method rowRecordMethod;
        private Method cellValueMethod;
        public Method workbookMethod;

        private Method unicodeStringMethod;

        private MethodCache() {
            try {
                // All five lookups are for methods without parameters, so every caller of invoke
                // passes no arguments.
                sheetMethod = HSSFSheet.class.getDeclaredMethod("getSheet");
                sheetMethod.setAccessible(true);

                rowRecordMethod = HSSFRow.class.getDeclaredMethod("getRowRecord");
                rowRecordMethod.setAccessible(true);

                cellValueMethod = HSSFCell.class.getDeclaredMethod("getCellValueRecord");
                cellValueMethod.setAccessible(true);

                workbookMethod = HSSFWorkbook.class.getDeclaredMethod("getWorkbook");
                workbookMethod.setAccessible(true);

                unicodeStringMethod = HSSFRichTextString.class.getDeclaredMethod("getUnicodeString");
                unicodeStringMethod.setAccessible(true);
            } catch (SecurityException e) {
                throw new AppException(e);
            } catch (NoSuchMethodException e) {
                throw new AppException(e);
            }
        }
    }
}
