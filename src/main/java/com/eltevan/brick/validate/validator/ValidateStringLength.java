/*
 * Limits a string's length by character count and by its byte count in GB18030, with both limits
 * read from the rule entry; a null value passes.
 */
package com.eltevan.brick.validate.validator;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.validate.IValidator;
import com.eltevan.brick.validate.ValidateRule;
import com.eltevan.commons.IPublished;

import java.io.UnsupportedEncodingException;

public class ValidateStringLength implements IPublished, IValidator {

	@Override
	public void init() {
	}

	@Override
	public String validate(Object object) {
		// Without an entry there are no limits to check, so this overload passes everything.
		return null;
	}

	@Override
	public String validate(String value, ValidateRule.ValidateEntry ve) {
		String result = null;

		if ( value != null) {
			int maxCharLength = ve.getMaxCharLength();
			StringBuilder errorMsg = new StringBuilder();
			if (maxCharLength > 0) {
				if (value.length() > maxCharLength)
					errorMsg.append("字符数过多(").append(maxCharLength).append(")");
			}
			int maxByteLength = ve.getMaxByteLength();
			// Both limits are checked and their messages concatenated; for example "中文" is 2
			// characters but 4 GB18030 bytes, so a byte limit of 3 fails.
			try {
				if (maxByteLength > 0) {
					if (value.getBytes("GB18030").length > maxByteLength) {
						errorMsg.append("字符数据过长(").append(maxByteLength).append(")");
					}
				}
			} catch (UnsupportedEncodingException e) {
				throw new AppException("系统不支持GB18030字符集。");
			}
			if(errorMsg.length() > 0){
				return errorMsg.toString();
			}
		}

		return result;
	}

}
