/*
 * Builds validation entries by hand and checks the messages that the required, number,
 * string-length, date and ID-card validators give for good and bad values, plus how ValidateRule
 * finds an entry by column. Each entry must have init() called after its limits are set, and the
 * rule must have init() called after its entries are set.
 */
package com.eltevan.brick.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.eltevan.brick.validate.validator.ValidateCard;
import com.eltevan.brick.validate.validator.ValidateDate;
import com.eltevan.brick.validate.validator.ValidateNumber;
import com.eltevan.brick.validate.validator.ValidateRequired;
import com.eltevan.brick.validate.validator.ValidateStringLength;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ValidatorTest {

	/** Runs the entry's validators in order and returns the first message, as an import does. */
	static String check(ValidateRule.ValidateEntry entry, String value) {
		// The validators run in the order that getValidators() returns them, and the first
		// non-null message wins, so a blank amount reports "required" before the number check sees
		// it.
		for (IValidator validator : entry.getValidators()) {
			String message = validator.validate(value, entry);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/**
	 * Each entry gets the same five validators keyed by name; depends is a comma-separated list of
	 * those keys, which selects the ones init() will use.
	 */
	static ValidateRule.ValidateEntry entry(String colno, String header, String depends) {
		Map<String, IValidator> validators = new HashMap<String, IValidator>();
		validators.put("required", new ValidateRequired());
		validators.put("number", new ValidateNumber());
		validators.put("date", new ValidateDate());
		validators.put("length", new ValidateStringLength());
		validators.put("card", new ValidateCard());
		ValidateUtil.ValidatorMap map = new ValidateUtil.ValidatorMap();
		map.setValidators(validators);
		ValidateRule.ValidateEntry entry = new ValidateRule.ValidateEntry();
		entry.setColno(colno);
		entry.setColHeader(header);
		entry.setValidatorMap(map);
		entry.setDepends(depends);
		return entry;
	}

	@Test
	public void validatorsCheckGoodAndBadValues() {
		ValidateRule.ValidateEntry amount = entry("b", "金额", "required, number");
		amount.setMaxPrecision(2);
		amount.setMax(100.0);
		// init() comes after setMaxPrecision and setMax so that the limits are in place when the
		// entry is prepared.
		amount.init();
		ValidateRule.ValidateEntry name = entry("0", "名称", "length");
		name.setMaxByteLength(4);
		name.init();
		ValidateRule.ValidateEntry born = entry("C", "出生", "date");
		born.init();
		ValidateRule.ValidateEntry card = entry("3", "身份证", "card");
		card.init();
		ValidateRule<Object> rule = new ValidateRule<Object>();
		rule.setEntries(Arrays.asList(amount, name, born, card));
		rule.init();
		// Column 1 matches the entry with colno "b", so the header "x" is not needed; for column 9
		// no colno matches, and the lookup falls back to the header "身份证".
		assertSame(amount, rule.getValidateConf(1, "x"));
		assertSame(card, rule.getValidateConf(9, "身份证"));

		// A single space counts as empty for the required check.
		assertEquals("值不能为空", check(amount, " "));
		assertNull(check(amount, "99.5"));
		assertEquals("不是正确的数值，或者小数点后超过了2位", check(amount, "1.234"));
		// -1 has no extra decimals yet gets the same message, so negative numbers fail the number
		// check.
		assertEquals("不是正确的数值，或者小数点后超过了2位", check(amount, "-1"));
		assertEquals("数值超出了充许的最大值(100.0)", check(amount, "100.01"));
		assertNull(check(name, "中文"));
		// The limit counts two bytes per Chinese character: "中文" is 4 and passes, while "中文a" is 5
		// and exceeds 4.
		assertEquals("字符数据过长(4)", check(name, "中文a"));
		assertNull(check(born, "2020-02-29"));
		assertEquals("日期格式不正确(格式应为：yyyy-MM-dd)", check(born, "20200229"));
		assertNull(check(card, "11010519491231002X"));
		assertEquals("身份证号码校验位错误", check(card, "110105194912310021"));
		assertEquals("身份证号码的位数应为15位或18位", check(card, "1234"));
		// A 15-digit number carries a two-digit year, so 000229 is read as 1900-02-29, which does
		// not exist because 1900 is not a leap year.
		assertEquals("身份证号码中的1900年2月29日无效", check(card, "110105000229002"));
	}
}
