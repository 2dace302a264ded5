/*
 * Checks that Money rounds to two decimals on construction and through add, subtract and multiply,
 * that it skips an operand with no amount, and how it prints. It then checks the display
 * formatters of TypeCastUtil.
 */
package com.eltevan.brick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eltevan.brick.util.TypeCastUtil;

import java.math.BigDecimal;

import org.junit.Test;

public class MoneyTest {

	@Test
	public void arithmeticKeepsScaleAndRounds() {
		// 10.005 becomes 10.01, so the third decimal is rounded up, not to the even digit.
		Money price = new Money("10.005");
		assertEquals(new BigDecimal("10.01"), price.getAmount());
		assertEquals("12.36", price.add(new Money("2.35")).toDigitalString());
		assertTrue(price.subtract(new Money("20")).isLessThanZero());
		assertEquals("30.03", price.multiply(3).toDigitalString());
		// A third, rounded down at the amount's scale.
		assertEquals("3.33", new Money("10").multiply(new BigDecimal("0.3333"), BigDecimal.ROUND_DOWN).toDigitalString());
		assertEquals("\uffe510.01", price.toString());
		// With scale 2 and half-up, 0.125 gives 0.13.
		assertEquals("\uffe50.13", new Money(new BigDecimal("0.125"), 2, BigDecimal.ROUND_HALF_UP).toString());
		// A Money with no amount leaves the other unchanged.
		assertSame(price, price.add(new Money((BigDecimal) null)));
		assertSame(price, price.subtract(new Money((BigDecimal) null)));
	}

	@Test
	public void displayFormatting() {
		assertEquals("a,b", TypeCastUtil.array2String(new String[] { "a", "b" }, ","));
		assertEquals("\u00a51,234.50", TypeCastUtil.objToMoney("1234.5"));
		// Null prints as 0.00, without the currency sign that a value gets.
		assertEquals("0.00", TypeCastUtil.objToMoney(null));
		assertEquals("12.50%", TypeCastUtil.decimal2Percent(new BigDecimal("0.125")));
		// Four decimals are kept, so 1.23456 rounds to 1.2346.
		assertEquals("1.2346", TypeCastUtil.obj2NetValue("1.23456"));
		// A date-only value is printed with a zero time.
		assertEquals("2020-01-02 00:00:00", TypeCastUtil.dateTimeToString(java.sql.Date.valueOf("2020-01-02")));
		assertEquals("3级", TypeCastUtil.addGrade("3"));
		// A blank string gives 0 instead of failing to parse.
		assertEquals(0, TypeCastUtil.string2int(" "));
	}
}
