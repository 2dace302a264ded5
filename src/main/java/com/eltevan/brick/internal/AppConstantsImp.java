/*
 * Framework-wide string constants: keys for request and session attributes, the Ajax request
 * header name and value, grid paging and export parameter names with their values, and name
 * suffixes for inserted, removed and updated record lists.
 */
package com.eltevan.brick.internal;

import com.eltevan.commons.IPublished;

/**
 * 框架内常量
 *
 */
public interface AppConstantsImp extends IPublished {

	//---------------------------------------------------Start Brick Constants---------------------------------

	/**
	 * 分隔符，用在sql字符串中，拼左右双百分号
	 */
	public static final String AND = "com.eltevan.and"; 
	
	/**
	 * 表示抛出异常时在response的session中的属性名，供页面异常展示与处理，包括 cause、exceptionMsg、exceptionDetail 三个字段
	 */
	public static final String EXCEPTION_KEY = "com.eltevan.brick.Exception";
	
	/**
	 * 后台处理成功时后台将成功的信息放到Request Scope中供页面展示的key值
	 */
	public static final String SUCCESSMSG_KEY="com.eltevan.brick.Successmsg";
	
	/**
	 * 后台将数据放到Request Scope中的key值（登录时需将key值放到Session中）
	 */
	public static final String BACK_DATA_KEY = "com.eltevan.brick.backData";
	
	/**
	 * 缺省spring对象的前缀尾缀（UiDataContainer）
	 */
	String INSERT_RECORDS = "_insertRecords";
	/**
	 * Like INSERT_RECORDS, these declarations without modifiers are still public static final, as
	 * every field of an interface is.
	 */
	String REMOVE_RECORDS = "_removeRecords";
	String UPDATE_RECORDS = "_updateRecords";
	
	/**
	 * Ajax请求头名称
	 */
	public static final String EXT_AJAX_REQUEST_HEADER_NAME = "X-Requested-With";
	
	/**
	 * Ajax请求头值
	 */
	public static final String EXT_AJAX_REQUEST_HEADER_VALUE = "XMLHttpRequest";
	
	/**
	 * 分页查询标识参数名称
	 */
	public static final String EXT_GRID_PAGE_QUERY_ID = "_queryid";
	
	/**
	 * 是否导出数据参数名称
	 */
	public static final String EXT_GRID_EXPORT_FLAG = "_export";
	
	/**
	 * 是否导出当前页
	 */
	public static final String EXT_GRID_EXPORT_CURRENT_PAGE_VALUE = "c";
	
	/**
	 * 是否导出所有页数据
	 */
	public static final String EXT_GRID_EXPORT_ALL_DATA_VALUE = "a";
	
	/**
	 * 分页查询标识参数名称
	 */
	public static final String EXT_GRID_EXPORT_INPUT_VALUE = "_start";
	
}
