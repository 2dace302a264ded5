/*
 * Formats cell values for export through one static converter shared across the whole JVM.
 * setConverter replaces it for every caller. With no converter set, null becomes an empty string
 * and anything else uses toString.
 */
package com.eltevan.brick.util.excel.jexcelapi.support;

import com.eltevan.brick.util.excel.IToStringConverter;

public class CellValueFormatter {

    /**
     * 格式化输出的单元格数据。
     * @param value
     * @return String
     */
    public static String format( Object value ){
        if( converter != null ){
            return converter.toString( value );
        }
        return value == null ? "" : value.toString();
    }
    
    /**
     * 设置转换类，控制单元格数据输出格式。
     * @param converter
     * @return 设置的转换Converter
     */
    public static IToStringConverter setConverter( IToStringConverter converter ){
        CellValueFormatter.converter = converter;
        return converter;
    }
    
    
    private static IToStringConverter converter;    

}
