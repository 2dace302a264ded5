/*
 * Turns sheet rows into entities of type T. Row 0 is a header: through the validation rule named
 * by ruleKey, it maps each column to a validation entry, a property and an optional code list.
 * Each later row is trimmed, then code-converted or validated column by column. The values are
 * copied into a new T and passed with the collected error text to doProcessRow. The per-column
 * arrays built from the header are shared by all later rows, so the header must come first.
 */
package com.eltevan.brick.util.excel;

import com.eltevan.brick.util.BeanHelper;
import com.eltevan.brick.util.CodeListUtil;
import com.eltevan.brick.validate.ValidateException;
import com.eltevan.brick.validate.ValidateRule;
import com.eltevan.brick.validate.ValidateUtil;
import com.eltevan.commons.IPublished;

import java.util.Map;

import org.apache.poi.ss.util.CellReference;

public abstract class ExcelDataReader<T> extends CommonExcelDataReader implements IPublished {

	protected boolean convertCode;

	protected String ruleKey;

	protected ValidateRule<T> validateRule;

	protected String[] colHeaders;

	protected ValidateRule.ValidateEntry[] vldEntries;

	/**
	 * 各列是否是代码，需要由名称转换为代码
	 */
	protected boolean[] colIscodes;

	/**
	 * 各列的代码类型，如果是代码
	 */
	protected String[] colCodeTypes;

	/**
	 * 各列的代码表，如果是代码
	 */
	Map<String, String>[] codeLists;

	/**
	 * 标识是否初始化完成
	 */
	boolean colInited = false;

	/**
	 * 各列的Excel列字母（A、B、C……）
	 */
	private String[] columnLetters;

	/**
	 * The rule is looked up once, so an unknown ruleKey fails at construction rather than on the
	 * first row.
	 */
	public ExcelDataReader(String ruleKey, boolean convertCode, boolean readAllSheet) {
		super(readAllSheet);
		this.ruleKey = ruleKey;
		this.convertCode = convertCode;
		validateRule = (ValidateRule<T>) ValidateUtil.getValidateRule(ruleKey);

		if (validateRule == null) {
			throw new ValidateException("\"" + ruleKey + "\"没有对应的校验规则，请检查配置文件！");
		}
	}

	@Override
	public final void processRow(int idx, Map<Integer, String> row) {

		// A row index above 0 arriving before any header was processed means the sheet had no row
		// 0, so the file is rejected.
		if (!colInited && idx > 0) {
			throw new ValidateException("Excel文件格式错误：标题行（第一行）不存在。");
		}

		if (idx == 0) {// 标题行

			// The column count comes from the highest column key, not the number of keys, because
			// blank cells are absent from the map. For example, keys {0, 3} give 4 columns.
			int maxCol = 0;
			for (Integer c : row.keySet()) {
				if (c > maxCol) {
					maxCol = c;
				}
			}
			int colNum = maxCol + 1;

			colHeaders = new String[colNum];
			vldEntries = new ValidateRule.ValidateEntry[colNum];
			colIscodes = new boolean[colNum];
			colCodeTypes = new String[colNum];
			codeLists = new Map[colNum];
			columnLetters = new String[colNum];

			for (int i = 0; i < colNum; i++) {
				colHeaders[i] = row.get(i);
				if (colHeaders[i] != null) {
					colHeaders[i] = colHeaders[i].trim();
				}
				vldEntries[i] = validateRule.getValidateConf(i, colHeaders[i]);
				columnLetters[i] = CellReference.convertNumToColString(i);
				// An entry's own code list takes precedence. Otherwise the entry's code name is
				// tried as a code type, and the column counts as a code column only if that type
				// is known.
				if (convertCode && vldEntries[i] != null) {
					if (vldEntries[i].getCodeList() != null) {
						codeLists[i] = vldEntries[i].getCodeList();
						colIscodes[i] = true;
					} else {
						colCodeTypes[i] = vldEntries[i].getCodeName();
						colIscodes[i] = CodeListUtil.isCode(colCodeTypes[i]);
						if (colIscodes[i]) {
							codeLists[i] = CodeListUtil.getBizCode(vldEntries[i].getCodeName());
						}
					}
				}

				// A column without an entry stays null and is skipped on every data row.
				if (vldEntries[i] == null) {
					logger.warn("没有为导入Excel的第" + columnLetters[i] + "列“" + colHeaders[i] + "”配置校验规则，该列将被忽略。");
				}
			}

			// colInited is set only after the collected entries have been checked against the
			// rule.
			ValidateUtil.checkValidateRule(validateRule, vldEntries);
			colInited = true;

		} else {// 数据行

			StringBuffer buf = new StringBuffer();
			T target = BeanHelper.newInstance(validateRule.getEntityClass());
			// Only header columns are visited, so cells to the right of the last header column are
			// ignored.
			for (int i = 0; i < colHeaders.length; i++) {
				ValidateRule.ValidateEntry config = vldEntries[i];
				if (config != null) {
					String value = row.get(i);
					if (value != null && !"".equals(value)) {
						value = value.trim();
					}
					// Code columns are checked only against their code list and skip
					// validateValue. A null value skips conversion and goes to validation instead.
					if (convertCode && value != null && colIscodes[i]) {
						String code = CodeListUtil.mean2code(codeLists[i], value);
						if (code != null) {
							value = code;
						} else {
							if (buf.length() > 0) {
								buf.append(";");
							}
							buf.append(columnLetters[i]).append(colHeaders[i]).append(":").append(value).append("不在代码表中");
						}
					} else {
						String validateResult = ValidateUtil.validateValue(value, config);
						if (validateResult != null) {
							if (buf.length() > 0) {
								buf.append(";");
							}
							buf.append(columnLetters[i]).append(colHeaders[i]).append(":").append(validateResult);
						}
					}
					// The value is stored even when it failed, so the target may hold invalid or
					// unconverted text. Callers should check validateError.
					BeanHelper.setProperty(target, config.getPropertyName(), value);
				}
			}

			// The prefix uses idx + 1 so row numbers count from 1 as in Excel. For example, idx 4
			// is reported as row 5. An empty buffer means the row passed.
			if (buf.length() > 0) {
				buf.insert(0, "第" + (idx + 1) + "行数据校验失败:[");
				buf.append("]");
			}

			doProcessRow(idx, target, buf);
		}
	}

	/**
	 * Called once per data row, never for the header. validateError is empty when every mapped
	 * column passed.
	 */
	protected abstract void doProcessRow(int idx, T data, StringBuffer validateError);
}
