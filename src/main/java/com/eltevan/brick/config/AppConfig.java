/*
 * Holds application-wide settings as a mutable bean. Each field starts with a default, and its
 * getter and setter read or replace it without any check, so a value such as null, zero or a
 * negative limit is stored as given. The settings cover paging and debug flags, text encoding,
 * date and time patterns in two token styles, per-format export limits, default button keys, the
 * grid export button, a dispatch parameter name, search packages and an exception handler. Because
 * the class is Serializable, a configured instance can be written out with its current values.
 */
package com.eltevan.brick.config;

import com.eltevan.brick.exception.AppExcetpionHandler;
import com.eltevan.brick.exception.IExceptionHandler;
import com.eltevan.commons.IPublished;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AppConfig implements IPublished,Serializable {
	private static final long serialVersionUID = 1L;
	private int defaultPageSize = 10;
	private boolean debugMode = false;
	/**
	 * setDefaultEncoding accepts any string; nothing here checks that it names a charset Java
	 * supports.
	 */
	private String defaultEncoding = "GB18030";
	/**
	 * Three independent limits: this one defaults to 1000, while xlsExportLimit and
	 * xlsxExportLimit default to 10000; changing one leaves the others as they were.
	 */
	private int excelExportLimit = 1000;
	/**
	 * These patterns use single-letter tokens such as "Y-m-d" and "H:i", unlike dateFormat and
	 * timestampFormat below, which use the yyyy-MM-dd HH:mm:ss style; each setter expects input in
	 * its own field's style.
	 */
	private String defaultExtDateFormat = "Y-m-d";
	private String defaultExtTimeFormat = "H:i";
	/**
	 * Boxed, so setDefaultExtTimeFieldLength(null) is stored and the getter then returns null;
	 * unboxing that result into an int throws NullPointerException.
	 */
	private Integer defaultExtTimeFieldLength = 30;
	private String jreUrl = "http://jre.example/release/brick/current/";
	private String pdfUrl = "";
	/**
	 * getJsMap hands out this same map, so entries a caller adds are seen by every later getJsMap
	 * call; setJsMap swaps in the caller's map reference.
	 */
	private Map<String,Object> jsMap = new HashMap<String,Object>();
	private String defaultExtTimestampFormat = "Y-m-d H:i:s";

	/**
	 * Each AppConfig gets its own new AppExcetpionHandler unless setExceptionHandler replaces it.
	 */
	private IExceptionHandler exceptionHandler = new AppExcetpionHandler();
	private String dispatchParameter = "method";
	/**
	 * These three fields have package access, so classes in com.eltevan.brick.config can read or
	 * change them without the accessors.
	 */
	String serviceSearchPackages = "com.eltevan";
	String dateFormat = "yyyy-MM-dd";
	String timestampFormat = "yyyy-MM-dd HH:mm:ss";

	private String defaultSaveButtonKey = "";
	private String defaultResetButtonKey = "";
	private String defaultQueryButtonKey = "";
	//默认grid导出按钮，可设置为excel或者csv导出
	private String defaultGridExportButton = "c_xls";
	private int xlsExportLimit = 10000;
	private int xlsxExportLimit = 10000;
	
	public Map<String, Object> getJsMap() {
		return jsMap;
	}
	public void setJsMap(Map<String, Object> jsMap) {
		this.jsMap = jsMap;
	}
	public String getPdfUrl() {
		return pdfUrl;
	}
	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}
	public String getJreUrl() {
		return jreUrl;
	}
	public void setJreUrl(String jreUrl) {
		this.jreUrl = jreUrl;
	}
	public Integer getDefaultExtTimeFieldLength() {
		return defaultExtTimeFieldLength;
	}
	public void setDefaultExtTimeFieldLength(Integer defaultExtTimeFieldLength) {
		this.defaultExtTimeFieldLength = defaultExtTimeFieldLength;
	}
	public String getDefaultExtTimeFormat() {
		return defaultExtTimeFormat;
	}
	public void setDefaultExtTimeFormat(String defaultExtTimeFormat) {
		this.defaultExtTimeFormat = defaultExtTimeFormat;
	}
	public int getXlsxExportLimit() {
		return xlsxExportLimit;
	}
	public void setXlsxExportLimit(int xlsxExportLimit) {
		this.xlsxExportLimit = xlsxExportLimit;
	}
	
	public String getServiceSearchPackages() {
		return serviceSearchPackages;
	}
	
	public void setServiceSearchPackages(String servicePkgName) {
		this.serviceSearchPackages = servicePkgName;
	}
	public int getDefaultPageSize() {
		return defaultPageSize;
	}
	public void setDefaultPageSize(int defaultPageSize) {
		this.defaultPageSize = defaultPageSize;
	}
	/**
	 * The boolean getter uses the get prefix, so bean tools resolve the debugMode property through
	 * getDebugMode.
	 */
	public boolean getDebugMode() {
		return debugMode;
	}
	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
	public String getDefaultEncoding() {
		return defaultEncoding;
	}
	public void setDefaultEncoding(String defaultEncoding) {
		this.defaultEncoding = defaultEncoding;
	}
	public int getExcelExportLimit() {
		return excelExportLimit;
	}
	public void setExcelExportLimit(int excelExportLimit) {
		this.excelExportLimit = excelExportLimit;
	}
	public String getDefaultExtDateFormat() {
		return defaultExtDateFormat;
	}
	public void setDefaultExtDateFormat(String defaultExtDateFormat) {
		this.defaultExtDateFormat = defaultExtDateFormat;
	}
	
	public String getDefaultExtTimestampFormat() {
		return defaultExtTimestampFormat;
	}
	public void setDefaultExtTimestampFormat(String defaultExtTimestampFormat) {
		this.defaultExtTimestampFormat = defaultExtTimestampFormat;
	}
	public IExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}
	public void setExceptionHandler(IExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}
	public String getDispatchParameter() {
		return dispatchParameter;
	}
	public void setDispatchParameter(String dispatchParameter) {
		this.dispatchParameter = dispatchParameter;
	}
	public String getDateFormat() {
		return dateFormat;
	}
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	public String getTimestampFormat() {
		return timestampFormat;
	}
	public void setTimestampFormat(String timestampFormat) {
		this.timestampFormat = timestampFormat;
	}
	public String getDefaultSaveButtonKey() {
		return defaultSaveButtonKey;
	}
	public void setDefaultSaveButtonKey(String defaultSaveButtonKey) {
		this.defaultSaveButtonKey = defaultSaveButtonKey;
	}
	public String getDefaultResetButtonKey() {
		return defaultResetButtonKey;
	}
	public void setDefaultResetButtonKey(String defaultResetButtonKey) {
		this.defaultResetButtonKey = defaultResetButtonKey;
	}
	public String getDefaultQueryButtonKey() {
		return defaultQueryButtonKey;
	}
	public void setDefaultQueryButtonKey(String defaultQueryButtonKey) {
		this.defaultQueryButtonKey = defaultQueryButtonKey;
	}
	public String getDefaultGridExportButton() {
		return defaultGridExportButton;
	}
	public void setDefaultGridExportButton(String defaultGridExportButton) {
		this.defaultGridExportButton = defaultGridExportButton;
	}
	public int getXlsExportLimit() {
		return xlsExportLimit;
	}
	public void setXlsExportLimit(int xlsExportLimit) {
		this.xlsExportLimit = xlsExportLimit;
	}
}
