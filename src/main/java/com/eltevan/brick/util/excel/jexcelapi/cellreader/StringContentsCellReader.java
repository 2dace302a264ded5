/*
 * Reads every cell as its displayed text from getContents, trimmed, whatever its type, so numbers
 * and dates come back as formatted strings rather than typed values. Callers share the static
 * instance. The validating overload ignores its rule and flag.
 */
package com.eltevan.brick.util.excel.jexcelapi.cellreader;

import com.eltevan.brick.util.excel.jexcelapi.ICellReader;
import com.eltevan.brick.validate.ValidateRule;
import com.eltevan.commons.IPublished;

import jxl.Cell;

public class StringContentsCellReader 
	implements ICellReader,
	IPublished {
    public final static StringContentsCellReader instance = new StringContentsCellReader();
    /**
     * Protected constructor; use {@link #instance} to obtain a reader.
     */
    protected StringContentsCellReader() {
        super();
    }

    public Object readCellValue(Cell cell) {
        String str = cell.getContents();
        if(str != null){
            str = str.trim();
        }
        return str;
    }
    
    public Object readCellValue(Cell cell,ValidateRule.ValidateEntry ve,boolean toValidate) {
        return readCellValue(cell);
    }
}
