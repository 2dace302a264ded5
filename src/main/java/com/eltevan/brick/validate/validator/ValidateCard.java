/*
 * Checks an ID number string and returns null when it passes, or a Chinese error message for the
 * first rule it breaks. validateIDCard runs the steps in a fixed order. First, every character
 * must be a digit, with an optional trailing 'X' on 18-character input. Next, the length must be
 * 15 or 18. An 18-character number must then match its check character, and the embedded birth
 * date must be a real calendar date. Each later step depends on the earlier ones passing, because
 * they parse substrings as integers.
 */
package com.eltevan.brick.validate.validator;

import com.eltevan.brick.validate.IValidator;
import com.eltevan.brick.validate.ValidateRule;
import com.eltevan.commons.IPublished;

public class ValidateCard implements IValidator, IPublished {

	private static final long serialVersionUid = -69198997081643988L;

	public ValidateCard() {
	}

	/**
	 * 验证身份证校验位是否正确
	 * 
	 * @param IDCard
	 *            身份证号(正确的18位)
	 * @return null为正确，非null为错误消息
	 */
	private String verifyCheckDigit(String IDCard) {
		String result = null;

		int[] weight = new int[18];

		weight[1] = 2;
		weight[2] = 4;
		weight[3] = 8;
		weight[4] = 5;
		weight[5] = 10;
		weight[6] = 9;
		weight[7] = 7;
		weight[8] = 3;
		weight[9] = 6;
		weight[10] = 1;
		weight[11] = 2;
		weight[12] = 4;
		weight[13] = 8;
		weight[14] = 5;
		weight[15] = 10;
		weight[16] = 9;
		weight[17] = 7;

		// digits[i] holds the digit at position 17 - i, so the weights pair with the first 17 digits
		// counted from the right. weight[0] stays 0 and index 0 is never read.
		int i, sum = 0;
		int[] digits = new int[18];
		// Indexed by sum % 11, which is always 0 to 10, so all eleven entries can be reached; only
		// an uppercase 'X' can match the 'X' entry.
		char[] checkDigits = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
		int k = 0;

		for (i = 1; i < 18; i++) {
			k = 17 - i;
			digits[i] = Integer.parseInt(IDCard.substring(k, k + 1));
		}
		for (i = 1; i < 18; i++) {
			sum += digits[i] * weight[i];
		}
		// For example, if sum is 125, k is 125 % 11 = 4, and the last character must be checkDigits[4], '8'.
		k = sum % 11;

		String IDLastString = IDCard.substring(17);

		if (checkDigits[k] != IDLastString.charAt(0)) {
			result = "身份证号码校验位错误";
		}
		return result;
	}

	private String extractBirthDate(String IDCard, int len) {
		String result = "";
		String sBirthdayString = "";
		// len must be 15 or 18. The 15-character form holds a six-digit yyMMdd at offset 6 and is
		// taken to be in the 1900s, so 19 is prefixed to make yyyyMMdd.
		if (len == 18) {
			sBirthdayString = IDCard.substring(6, 14);
		} else if (len == 15) {
			sBirthdayString = "19" + IDCard.substring(6, 12);
		}
		result = validateBirthDate(sBirthdayString);

		return result;
	}

	public void init() {
	}

	private String checkDigitsOnly(String IDCard) {
		String result = null;

		// Only a trailing uppercase X on 18 characters is let through; a lowercase x, or an X
		// anywhere else, is reported as an illegal character.
		if (IDCard.length() == 18 && IDCard.charAt(IDCard.length() - 1) == 'X') {
			IDCard = IDCard.substring(0, IDCard.length() - 1);
		}

		for (int loop = 0; loop < IDCard.length(); loop++) {
			char loopChar = IDCard.charAt(loop);
			if (!(loopChar >= '0' && loopChar <= '9')) {
				result = "身份证号码含有非法字符";
				break;
			}
		}

		return result;
	}

	@Override
	public String validate(Object object) {
		String result = null;
		if (object != null) {
			String idCard = object.toString();
			return validateIDCard(idCard);
		}
		return result;
	}

	/**
	 * 验证出生日期(yyyyMMdd)是否有效
	 * 
	 * @param birthDay
	 *            出生日期
	 * @return null为正确，非null为错误消息
	 */
	private String validateBirthDate(String birthDay) {
		String result = null;
		int iYear = Integer.parseInt(birthDay.substring(0, 4));
		int iMonth = Integer.parseInt(birthDay.substring(4, 6));
		int iDate = Integer.parseInt(birthDay.substring(6, 8));

		if (iYear < 1900 || iYear > 2200) {
			result = "身份证号码中的年份应介于1900与2200之间";
		}

		if ((result == null) && (iMonth < 1 || iMonth > 12)) {
			result = "身份证号码中的月份必须介于1与12之间";
		}

		if ((result == null) && (iDate == 0 || iDate > 31)) {
			result = "身份证号码中的日必须介于0与31之间";
		}

		// Days 29 and 30 only matter for February. Day 29 needs a leap year: 1900 is rejected
		// because it divides by 100 but not by 400, while 2000 passes. Day 30 is never valid in
		// February, and day 31 is rejected in the five shorter months.
		if (result == null) {
			if (iDate > 28 && iDate < 31) {
				if (iMonth == 2) {
					if (iDate == 29) {
						if ((iYear % 4) != 0) {
							result = "身份证号码中的" + iYear + "年" + iMonth + "月" + iDate + "日无效";
						} else if (((iYear % 100) == 0) && ((iYear % 400) != 0)) {
							result = "身份证号码中的" + iYear + "年" + iMonth + "月" + iDate + "日无效";
						}
					} else {
						result = "身份证号码中的" + iYear + "年" + iMonth + "月" + iDate + "日无效";
					}
				}
			} else if (iDate == 31) {
				if (iMonth == 2 || iMonth == 4 || iMonth == 6 || iMonth == 9 || iMonth == 11) {
					result = "身份证号码中的" + iYear + "年" + iMonth + "月" + iDate + "日无效";
				}
			}
		}
		return result;
	}

	public String validateIDCard(String IDCard) {
		if (IDCard == null) {
			return null;
		}

		// Empty input passes the character check and is then caught by the length test.
		String result = this.checkDigitsOnly(IDCard);

		if (result == null) {
			int length = IDCard.length();
			if (length != 15 && length != 18) {
				return "身份证号码的位数应为15位或18位";
			}
			if (length == 18) {
				result = verifyCheckDigit(IDCard);
				if (result != null)
					return result;
			} // end 身份证号位数正确(18位)

			result = extractBirthDate(IDCard, length);
			if (result != null)
				return result;

		} // 身份证格式正确

		return result;
	}

	@Override
	public String validate(String value, ValidateRule.ValidateEntry ve) {
		// ve is ignored.
		return validate(value);
	}

}
