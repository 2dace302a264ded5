/*
 * Holds the outcome of validating a batch of rows: rows that passed go into correctData, and rows
 * that failed go into errData as ErrorItem objects carrying the row and its messages per column
 * code. Alongside the results it keeps the rule key, column code and flag arrays, and the Excel
 * column headers with their matching ValidateEntry configurations, all set from outside through
 * plain setters. Both lists start empty and raw, so any element type can be stored, and the
 * setters replace a list outright rather than copying it.
 */
package com.eltevan.brick.validate;

import com.eltevan.commons.IPublished;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 包含整个验证结果
 * 
 */
public class ValidateData implements Serializable,IPublished {

	private static final long serialVersionUID = -8517116199603261144L;

	/*** 校验失败的对象列表 */
	@SuppressWarnings("rawtypes")
	private List errData = new ArrayList();

	/*** 校验通过的对象列表 */
	@SuppressWarnings("rawtypes")
	private List correctData = new ArrayList();

	private String ruleKey;
	private String[] colCode;
	private boolean[] colIscode;

	/**
	 * One failed row: the row object plus a map from column code to error message.
	 */
	public static class ErrorItem implements Serializable,IPublished {
		private static final long serialVersionUID = 0L;
		private Object errorData;
		private java.util.Map errs = new java.util.HashMap();

		/**
		 * A second message for the same column code replaces the first, so each column keeps at
		 * most one message.
		 */
		public void addErrorMsg(String colCode, String msg) {
			errs.put(colCode, msg);
		}

		public Object getErrorData() {
			return errorData;
		}

		/**
		 * Returns null when the column has no recorded error.
		 */
		public String getErrorMsg(String colCode) {
			return (String) errs.get(colCode);
		}

		public Map getErrs() {
			return errs;
		}

		public void setErrorData(Object errorData) {
			this.errorData = errorData;
		}

		public void setErrs(Map errs) {
			this.errs = errs;
		}
		@Override
		public String toString() {
			return new ToStringBuilder(this).append("errs", errs).append(
					"errorData", errorData).toString();
		}

	}

	private String[] xlsColHeaders;
	/**
	 * Looked up by the same column index as xlsColHeaders elsewhere; both arrays are stored as
	 * given.
	 */
	private ValidateRule.ValidateEntry[] xlsVldConfs;

	/**
	 * Adds to whatever list errData currently holds, including one passed to setErrData.
	 */
	@SuppressWarnings("unchecked")
	public void addErrorItem(ErrorItem errorItem) {
		errData.add(errorItem);
	}

	public String[] getColCode() {
		return colCode;
	}

	public boolean[] getColIscode() {
		return colIscode;
	}

	public List getCorrectData() {
		return correctData;
	}

	public List getErrData() {
		return errData;
	}

	public String getRuleKey() {
		return ruleKey;
	}

	public String[] getXlsColHeaders() {
		return xlsColHeaders;
	}

	public ValidateRule.ValidateEntry[] getXlsVldConfs() {
		return xlsVldConfs;
	}

	public void setColCode(String[] colCode) {
		this.colCode = colCode;
	}

	public void setColIscode(boolean[] colIscode) {
		this.colIscode = colIscode;
	}


	public void setCorrectData(List correctData) {
		this.correctData = correctData;
	}


	public void setErrData(List errData) {
		this.errData = errData;
	}


	public void setRuleKey(String ruleKey) {
		this.ruleKey = ruleKey;
	}


	public void setXlsColHeaders(String[] xlsColHeaders) {
		this.xlsColHeaders = xlsColHeaders;
	}


	public void setXlsVldConfs(ValidateRule.ValidateEntry[] xlsVldConfs) {
		this.xlsVldConfs = xlsVldConfs;
	}

	@Override
	public String toString() {
		// Only the two result lists and the rule key are printed; the column and header arrays are
		// left out.
		return new ToStringBuilder(this).append("correctData", correctData)
				.append("errData", errData).append("ruleKey", ruleKey)
				.toString();
	}
}
