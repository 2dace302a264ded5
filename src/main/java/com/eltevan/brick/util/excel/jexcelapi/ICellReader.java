/*
 * Turns a jxl Cell into a Java value; the second overload also takes a validation entry and flag.
 */
package com.eltevan.brick.util.excel.jexcelapi;

import com.eltevan.brick.validate.ValidateRule;
import com.eltevan.commons.IPublished;

import jxl.Cell;

public interface ICellReader extends IPublished {

    public Object readCellValue(Cell cell);
    
    public Object readCellValue(Cell cell, ValidateRule.ValidateEntry ve, boolean toValidate);
}
