/*
 * A bean that JsonUtils turns into the JSON reply for ExtPageView's paging request. It holds the
 * row total, a success flag, the query id for the next request, an optional message, and the rows
 * in root.
 */
package com.eltevan.brick.pagequery.internal;

import com.eltevan.brick.json.JsonUtils;
import com.eltevan.commons.IPublished;

import java.util.Collection;

/**
 * 分页查询响应抽象对象
 * 
 */
public class PageQueryResponse implements IPublished {

	/**
	 * Is 0 when every row was returned rather than a page.
	 */
	private int total;
	private boolean success;
	/**
	 * After a sort this is the sorted query's id, not the one the client sent.
	 */
	private String queryid;
	private String msg;
	private Collection<?> root;
	

	public final String toJson(){
		return JsonUtils.toJson(this);
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getQueryid() {
		return queryid;
	}

	public void setQueryid(String queryid) {
		this.queryid = queryid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Collection<?> getRoot() {
		return root;
	}

	public void setRoot(Collection<?> root) {
		this.root = root;
	}
	
}
