/*
 * Contract for any serializable object carrying a single, settable error message string.
 */
package com.eltevan.brick.validate;

import com.eltevan.commons.IPublished;

import java.io.Serializable;

public interface ValidateErrMsg extends IPublished,Serializable{
	
	String getErrMsg();
	
	void setErrMsg(String errMsg);
}
