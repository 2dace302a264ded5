/*
 * Static access point to the validator and rule registries, plus helpers that check an Excel file
 * against a rule and run a column's validators on a value. Both maps are fetched once from
 * AppContext when the class loads, so the ValidatorMap and ValidateRuleMap services must exist
 * before this class is first used. checkValidateRule reports required entries missing from a
 * file's columns, and validateValue runs an entry's validators in list order.
 */
package com.eltevan.brick.validate;

import com.eltevan.brick.AppContext;
import com.eltevan.commons.IPublished;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.beans.factory.InitializingBean;

public class ValidateUtil implements IPublished{
	
	/**
	 * If AppContext cannot supply either service at class load, class initialization fails and
	 * later uses of this class fail too.
	 */
	static Map<String, IValidator> validators = AppContext.getService(ValidatorMap.class).getValidators();
	static Map<String, ValidateRule<Object>> validateRules = AppContext.getService(ValidateRuleMap.class).getValidateRules();
	
	public static ValidateRule<Object> getValidateRule(String name) {
		return validateRules.get(name);
	}
	
	public static Map<String, IValidator> getValidators() {
		return validators;
	}
	
	public static IValidator getValidator(String name){
		return getValidators().get(name);
	}
	
	/**
	 * 检查Rule中配置为required的列是否在Excel文件中均已存在
	 */
	public static void checkValidateRule(ValidateRule<?> validateRule,
			ValidateRule.ValidateEntry[] cols) {
		// ArrayUtils.contains compares with equals, which ValidateEntry does not override, so an
		// entry counts as present only if that same instance is in cols. Missing required entries
		// with column 2 and header "Name", and with only header "Age", give
		// "Excel文件中缺少列：CName、Age。". getEntries must not return null.
		List<ValidateRule.ValidateEntry> entries = validateRule.getEntries();
		if (entries.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (ValidateRule.ValidateEntry entry : entries) {
			if (entry.isRequired()) {
				if (!ArrayUtils.contains(cols, entry)) {
					if (sb.length() > 0) {
						sb.append("、");
					}
					if(entry.getCol()>=0){
						sb.append(entry.getColString());
					}
					String header = entry.getColHeader();
					if (header != null && !"".equals(header)) {
						sb.append(header);
					}
				}
			}
		}
		if (sb.length() > 0) {
			sb.insert(0, "Excel文件中缺少列：");
			sb.append("。");
			throw new ValidateException(sb.toString());
		}
	}
	
	/**
	 * 按顺序调用IValidator，校验字段，通过对应的Entry的depends字符串决定调用哪些IValidator
	 */
	public static String validateValue(String valueString,
			ValidateRule.ValidateEntry configuration) {

		// The first non-null message ends the loop, so later validators are not run on a value
		// that already failed.
		List<IValidator> ruleList = configuration.getValidators();
		if (ruleList != null) {
			for (IValidator rule : ruleList) {
				String errorMsg = rule.validate(valueString, configuration);
				if (errorMsg != null) {
					return errorMsg;
				}
			}
		}
		return null;
	}
	
	/**
	 * Spring-populated registry of validators by name, used by ValidateEntry.init and by
	 * ValidateUtil's static map.
	 */
	public static class ValidatorMap implements IPublished,InitializingBean {

		Map<String, IValidator> validators;
		
		@Override
		public void afterPropertiesSet() throws Exception {
		}

		public Map<String, IValidator> getValidators() {
			return validators;
		}

		public void setValidators(Map<String, IValidator> validators) {
			this.validators = validators;
		}
		
	}
	
	/**
	 * Spring-populated registry of rules by name, read once into ValidateUtil.validateRules.
	 */
	public static class ValidateRuleMap implements IPublished{

		Map<String,ValidateRule<Object>> validateRules; 
		
		public Map<String, ValidateRule<Object>> getValidateRules() {
			return validateRules;
		}
		
		public void setValidateRules(Map<String, ValidateRule<Object>> validateRules) {
			this.validateRules = validateRules;
		}

	}
}
