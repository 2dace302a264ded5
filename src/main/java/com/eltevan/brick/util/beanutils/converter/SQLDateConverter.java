/*
 * Turns bean property values into java.sql.Date for commons-beanutils and ignores the requested
 * type: null and blank strings give null, java.sql.Date passes through, other java.util.Date
 * values are rewrapped by their millisecond time, and anything else is parsed from its toString.
 */
package com.eltevan.brick.util.beanutils.converter;

import com.eltevan.commons.IPublished;

import java.sql.Date;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class SQLDateConverter implements IPublished, Converter {
    private final String[] defaultPatterns = {"yyyyMMdd", "yyyy-MM-dd"};

    private String[] patterns;

    @SuppressWarnings("rawtypes")
    public Object convert(Class type, Object value) {
        if (value == null) {
            return null;
        }
        if ((value instanceof String) && StringUtils.isBlank((String) value)) {
            return null;
        }
        if ((value instanceof java.sql.Date)) {
            return value;
        }
        if ((value instanceof java.util.Date)) {
            return new java.sql.Date(((java.util.Date) value).getTime());
        }
        try {
            // The two default patterns are tried before any configured ones; with patterns unset
            // the defaults are used alone, and text that no pattern matches becomes a
            // ConversionException.
            String[] _patterns = (String[]) ArrayUtils.addAll(this.defaultPatterns, this.patterns);
            java.util.Date date = DateUtils.parseDate(value.toString(), _patterns);
            return new java.sql.Date(date.getTime());
        } catch (Exception e) {
            throw new ConversionException(e);
        }
    }

    public String[] getPatterns() {
        return this.patterns;
    }

    public void setPatterns(String[] patterns) {
        this.patterns = patterns;
    }
}
