/*
 * Maps a jxl cell to a Java value chosen by its CellType: a trimmed String for text, a Double for
 * numbers, Time or Date for dates, and a Boolean for booleans. Error cells are logged and give
 * null, as does any other type, such as an empty cell. Callers share the static instance, and the
 * reader keeps no state between calls.
 */
package com.eltevan.brick.util.excel.jexcelapi.cellreader;

import com.eltevan.brick.util.excel.jexcelapi.ICellReader;
import com.eltevan.brick.validate.ValidateRule;
import com.eltevan.commons.IPublished;

import java.sql.Time;
import java.util.Date;

import jxl.BooleanCell;
import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.ErrorCell;
import jxl.LabelCell;
import jxl.NumberCell;

import org.apache.log4j.Logger;

public class BasicCellReader
	implements ICellReader
	,IPublished{
	private final static Logger logger = Logger.getLogger(BasicCellReader.class);
    /**
     * Built once when the class loads; the constructor is protected, so subclasses can still be
     * made.
     */
    public static final BasicCellReader instance = createInstance();
    
    private static BasicCellReader createInstance() {
        return new BasicCellReader();
    }
    /**
     * Protected constructor; use {@link #instance} to obtain a reader.
     */
    protected BasicCellReader() {
        super();
    }
    
    public Object readCellValue( Cell cell ){
        Object obj = null;
        CellType type = cell.getType();
        // Formula cells are read by their computed result, the same way as literal cells of that
        // type.
        if( type == CellType.LABEL || type == CellType.STRING_FORMULA ){
            LabelCell lc = (LabelCell)cell;
            String s = lc.getString();
            if( s != null ){
                s = s.trim();
            }
            obj = s;
        }else if( type==CellType.NUMBER || type == CellType.NUMBER_FORMULA ){
            NumberCell nc = (NumberCell)cell;
            double d = nc.getValue();
            // Every number becomes a Double, so an integer 20 reads as 20.0, and callers wanting
            // an int must convert it.
            obj = new Double(d);    // 20 或者是 20.10 都是Double类型
        }else if( type == CellType.DATE || type == CellType.DATE_FORMULA ){
            DateCell dc = (DateCell)cell;
            // Time-only cells are wrapped in java.sql.Time so they print as a time of day rather
            // than a full date.
            if(dc.isTime()){
                Date date = dc.getDate();
                obj = new Time(date.getTime());
            }else {
                obj = dc.getDate();
            }
        }else if( type == CellType.BOOLEAN || type == CellType.BOOLEAN_FORMULA ){
            BooleanCell bc = (BooleanCell)cell;
            obj = bc.getValue()?Boolean.TRUE:Boolean.FALSE;
        }else if( type == CellType.ERROR || type == CellType.FORMULA_ERROR ){
            ErrorCell ec = (ErrorCell)cell;
            int errorValue = ec.getErrorCode();
            logger.error(
                (new StringBuilder("忽略读取Excel单元格，第"))
                        .append(cell.getRow()).append("行").append(cell.getColumn())
                        .append("列单元格值错误，单元格内容为：")
                        .append(cell.getContents()).append("；错误代码：").append(errorValue)
                        .toString()
            );
        }
        return obj;
    }
    
    /**
     * Ignores the rule and flag and reads the cell as usual.
     */
    public Object readCellValue(Cell cell,ValidateRule.ValidateEntry ve,boolean toValidate) {
        return readCellValue(cell);
    }
}
