/*
 * Checks that a string is an unsigned decimal number, optionally limited in digits after the point
 * and to a numeric range taken from a rule entry; null or empty values always pass.
 */
package com.eltevan.brick.validate.validator;

import com.eltevan.brick.validate.IValidator;
import com.eltevan.brick.validate.ValidateRule;
import com.eltevan.commons.IPublished;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateNumber implements IValidator, IPublished {

	/**
	 * Accepts forms such as 12, 12. and 12.5, but not a sign or a leading point.
	 */
	private Pattern numberPattern = Pattern.compile("\\d+\\.?\\d*");
	
	/**
	 * Regexes built for an entry are reused; weak keys let an entry's pattern be dropped once the
	 * entry is no longer referenced elsewhere.
	 */
	private Map<ValidateRule.ValidateEntry, Pattern> patternCache = new WeakHashMap<ValidateRule.ValidateEntry, Pattern>();
	
	@Override
	public void init() {
		// do nothing
	}

	@Override
	public String validate(Object object) {
		// The argument must be a String or null.
		String number = (String) object;
		if (!this.matchesPattern(number, numberPattern)) {
			return "不是正确的数值";
		}

		return null;
	}
	
	private boolean matchesPattern(String num, Pattern pattern){
		if (num != null && !"".equals(num)) {
			Matcher matcher = pattern.matcher(num);
			return matcher.matches();
		}
		return true;
	}

	@Override
	public String validate(String value, ValidateRule.ValidateEntry ve) {
		if (ve == null) {
			return this.validate(value);
		} else {
			Pattern pattern = patternCache.get(ve);
			StringBuilder errorMsg = new StringBuilder("不是正确的数值");
			int maxP = ve.getMaxPrecision();
			int minP = ve.getMinPrecision();
			// For minP 2 and maxP 4 the pattern is \d+\.\d{2,4}, so 3.14 passes and 3 fails; with
			// minP 0 and maxP 2 it becomes \d+(\.\d{0,2})?, which also accepts 3.
			if(pattern == null){
				//没有匹配规则，就新建一个
				if(minP > 0){
					pattern = Pattern.compile("\\d+\\.\\d{"+String.valueOf(minP)+","+(maxP > 0? String.valueOf(maxP):"")+"}");
				}else{
					pattern = Pattern.compile("\\d+(\\.\\d{0,"+(maxP > 0? String.valueOf(maxP):"")+"})?");
				}
			
				patternCache.put(ve,pattern);
			}
			//生成对应的错误信息
			if(minP > 0){
				errorMsg.append("，或者小数点后不足").append(minP).append("位");
			}
			if(maxP > 0){
				errorMsg.append("，或者小数点后超过了").append(maxP).append("位");
			}
			if(!matchesPattern(value, pattern)){
				return errorMsg.toString();
			}


			String result = null;
			if(value == null || "".equals(value)){
			}else{
				// 最大值
				Double max = ve.getMax();
				if (max != null) {
					if(Double.valueOf(value) > max){
						result = "数值超出了充许的最大值("+max+")";
					}
				}

				// 最小值
				Double min = ve.getMin();
				if (min != null) {
					if(Double.valueOf(value) < min){
						result = "数值超出了充许的最小值("+min+")";
					}
				}
			}
			return result;


		}
	}

}
