/*
 * Describes how to validate one entity type imported from Excel: a named rule holds a list of
 * ValidateEntry column configurations. Spring calls afterPropertiesSet, which runs init to index
 * every entry by zero-based column number and by column header in a single confs map, and
 * getValidateConf then finds the entry for a cell. Each ValidateEntry is itself initialized by
 * Spring, turning its comma-separated depends string into IValidator instances taken from a
 * ValidatorMap and checking that max is not below min. Column positions can be given as a number
 * or as letters and are kept in both forms.
 */
package com.eltevan.brick.validate;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.exception.BusinessException;
import com.eltevan.commons.IPublished;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.util.CellReference;
import org.springframework.beans.factory.InitializingBean;

public class ValidateRule<T> implements IPublished, Serializable,InitializingBean {

	private static final long serialVersionUID = -6052576821153105757L;

	private String name;

	private Class<T> entityClass;
	
	List<ValidateEntry> entries;
	
	/**
	 * Keys are Integer column numbers and String headers in one map; an Integer never equals a
	 * String, so the two kinds never collide.
	 */
	private Map<Object,ValidateEntry> confs = new HashMap<Object,ValidateEntry>(); 
	
	/**
	 * Entries with col -1 are indexed only by header; when two entries share a column or header,
	 * the later one in the list wins. init adds to confs without clearing it first.
	 */
	public void init(){
		if(entries != null){
			//生成配置字典,根据列号或列头取得相应的导入配置对象
			for(ValidateEntry entry :entries){
				int col =  entry.getCol();
				if(col >= 0){
					confs.put(col, entry);
				}
				String colHeader = entry.getColHeader();
				if(colHeader != null){
					confs.put(colHeader, entry);
				}
			}
		}
	}
	
	public Class<T> getEntityClass() {
		return entityClass;
	}
	
	public String getName() {
		return name;
	}
	
	public ValidateEntry getValidateConf(int col,String colHeader) {
		// The column is boxed to Integer and tried first, so a column match beats a header match;
		// null means neither was configured.
		ValidateEntry validateEntry = confs.get(col);
		if(validateEntry == null){
			validateEntry = confs.get(colHeader);
		}
		return validateEntry;
	}
	
	public void setEntityClass(Class<T> entityClass) {
		this.entityClass = entityClass;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public List<ValidateEntry> getEntries() {
		return entries;
	}

	public void setEntries(List<ValidateEntry> entries) {
		this.entries = entries;
	}

	public Map<Object, ValidateEntry> getConfs() {
		return confs;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		this.init();
	}

	/**
	 * Configuration for one Excel column: where it sits, which property it fills, its limits, and
	 * the validators that check it.
	 */
	public static class ValidateEntry implements IPublished,Serializable,InitializingBean{

		private static final long serialVersionUID = 1064608029990458746L;
		/**
		 * -1 means no column number is set, so the entry is found only by header.
		 */
		int col = -1;//Excel列号
		int maxByteLength;//字符串的最大Byte长度
		int maxCharLength;//字符串的最大字符长度
		int maxPrecision;//数字的最大精度
		int minPrecision;//数字的最小精度
		Double max;//数字的最大值
		Double min;//数字的最小值
		Map<String,String> config;//Entries自定义配置对象

		private String colHeader;//Excel列头
		private String colString;//Excel列字母
		private String propertyName;//需要校验的字段
		/**
		 * Filled by init from depends, replacing any list set earlier through setValidators.
		 */
		private List<IValidator> validators = new ArrayList<IValidator>();//校验器数组
		private ValidateUtil.ValidatorMap validatorMap;
		String depends;//校验器依赖的IValidator配置,多个的话用","隔开
		private String codeName;
		private String title;
		private boolean required = false;
		private Map<String, String> codeList = null;
		
		public int getMaxPrecision() {
			return maxPrecision;
		}
		public void setMaxPrecision(int maxPrecision) {
			this.maxPrecision = maxPrecision;
		}
		public int getMinPrecision() {
			return minPrecision;
		}
		public void setMinPrecision(int minPrecision) {
			this.minPrecision = minPrecision;
		}
		
		/**
		 * For depends "required, number ," each name is trimmed and the empty third piece is
		 * skipped, giving two validators looked up in validatorMap; an unknown name throws
		 * ValidateException. validatorMap has to be set before init whenever depends is set.
		 */
		public void init() {
			if(depends != null){
				if(validatorMap == null){
					throw new ValidateException("validatorMap不存在，请检查配置文件。");
				}
				validators.clear();
				String[] ds = depends.split(",");
				for(int i = 0;i<ds.length;i++){
					 String name = ds[i].trim();
					 if(!"".equals(name)){
						 IValidator validator = validatorMap.getValidators().get(name);
						 if(validator == null){
							 throw new ValidateException("Validator："+name+"不存在，请检查配置文件。");
						 }
						 validators.add(validator);
					 }
				}
			}
			//数据配置检查
			if(max != null && min != null && max < min){
				// Reached only when both bounds are set and max is below min, for example max 5.0
				// with min 10.0.
				throw new AppException("校验规则配置错误：最大值不应小于最小值。");
			}
		}
		
		public Map<String, String> getCodeList() {
			return codeList;
		}
		
		/**
		 * Defaults to the upper-cased propertyName and caches it, so propertyName must be set when
		 * no codeName was given.
		 */
		public String getCodeName() {
			if(codeName == null){
				codeName = propertyName.toUpperCase();
			}
			return codeName.toUpperCase();
		}
		
		public int getCol() {
			return col;
		}
		
		public String getColHeader() {
			return colHeader;
		}
		
		public List<IValidator> getValidators() {
			return validators;
		}
		
		public String getPropertyName() {
			return propertyName;
		}
		
		public String getTitle() {
			return title;
		}
		
		public boolean isRequired() {
			return required;
		}
		
		public void setCodeList(Map<String, String> codeList) {
			this.codeList = codeList;
		}
		
		/**
		 * Blank input is ignored, keeping the earlier name or the propertyName default.
		 */
		public void setCodeName(String codeName) {
			if(StringUtils.isNotBlank(codeName)){
				this.codeName = codeName.toUpperCase();
			}
		}
		
		/**
		 * Keeps the letter form in step with the zero-based number through POI, for example 0
		 * gives "A" and 27 gives "AB".
		 */
		public void setCol(int col) {
			this.col = col;
			this.colString = CellReference.convertNumToColString(col);
		}
		
		/**
		 * Digits are read as a zero-based index ("3" gives col 3 and "D"); one or two letters are
		 * upper-cased and converted ("ab" gives "AB" and col 27). Anything else, such as "A1" or
		 * "ABC", throws; blank input leaves the column unchanged.
		 */
		public void setColno(String colno) {
			if (StringUtils.isNotBlank(colno)) {
				if(colno.matches("\\d+")){
					this.col = Integer.parseInt(colno);
					this.colString = CellReference.convertNumToColString(col);
				}else if(colno.matches("[a-zA-Z]{1,2}")){
					this.colString = colno.toUpperCase();
					this.col = CellReference.convertColStringToIndex(colString);
				}else {
					throw new BusinessException("列号数据格式必须为数字或一到两位字符："+colno);
				} 
			}
		}
		
		public void setColHeader(String colHeader) {
			this.colHeader = colHeader;
		}
		
		public void setValidators(List<IValidator> validators) {
			this.validators = validators;
		}
		
		public void setPropertyName(String propertyName) {
			this.propertyName = propertyName;
		}
		
		public void setRequired(boolean required) {
			this.required = required;
		}
		
		public void setTitle(String title) {
			this.title = title;
		}

		public String getDepends() {
			return depends;
		}

		public void setDepends(String depends) {
			this.depends = depends;
		}

		public int getMaxByteLength() {
			return maxByteLength;
		}

		public void setMaxByteLength(int maxByteLength) {
			this.maxByteLength = maxByteLength;
		}

		public int getMaxCharLength() {
			return maxCharLength;
		}

		public void setMaxCharLength(int maxCharLength) {
			this.maxCharLength = maxCharLength;
		}

		public Double getMax() {
			return max;
		}

		public void setMax(Double max) {
			this.max = max;
		}

		public Double getMin() {
			return min;
		}

		public void setMin(Double min) {
			this.min = min;
		}

		public Map<String, String> getConfig() {
			return config;
		}

		public void setConfig(Map<String, String> config) {
			this.config = config;
		}
		
		/**
		 * config must have been set, or this call fails.
		 */
		public String getConfig(String key) {
			return config.get(key);
		}

		public String getColString() {
			return colString;
		}

		public ValidateUtil.ValidatorMap getValidatorMap() {
			return validatorMap;
		}

		public void setValidatorMap(ValidateUtil.ValidatorMap validatorMap) {
			this.validatorMap = validatorMap;
		}

		@Override
		public void afterPropertiesSet() throws Exception {
			this.init();
		}
		
	}
	
}
