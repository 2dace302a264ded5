/*
 * Turns a value into its export string: null becomes an empty string, a Timestamp is cut to its
 * date part, and any other value uses its own toString.
 */
package com.eltevan.brick.util.excel.dataconvert;

import com.eltevan.brick.util.excel.IToStringConverter;
import com.eltevan.commons.IPublished;

import java.sql.Date;
import java.sql.Timestamp;

public class DateConverter implements IToStringConverter
	,IPublished{

	/* (not Javadoc)
	 * @see com.eltevan.brick.util.excel.IToStringConverter#toString(java.lang.Object)
	 */
	public String toString(Object obj) {
		if (obj == null) {
			return "";
		}
		String dateString = obj.toString();
		if (obj instanceof Timestamp) {
			// java.sql.Date.toString prints only yyyy-mm-dd, in the default time zone, so the time
			// of day is dropped.
			dateString = new java.sql.Date(((Timestamp)obj).getTime()).toString();
		}
		
		return dateString;
	}
	
}
