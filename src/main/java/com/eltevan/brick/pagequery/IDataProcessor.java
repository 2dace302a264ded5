/*
 * Declares callbacks that take query results as single rows, whole pages, staged export chunks or
 * a JDBC result set.
 */
package com.eltevan.brick.pagequery;

import com.eltevan.commons.IPublished;

import java.sql.ResultSet;
import java.util.List;

public interface IDataProcessor extends IPublished {
    void processRowData(Object rowData);
    void processPageData(List pageData);
    void processExportData(List data, int type);
    void processResultSet(ResultSet rs);
}
