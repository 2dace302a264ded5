/*
 * Wraps a BigDecimal amount that is rounded when the object is built, by default to 2 decimals
 * with HALF_UP. The rounding step also stores the scale and mode it used. add, subtract and both
 * multiply methods return a new Money built with these stored settings. An operation with a null
 * amount on either side returns this unchanged.
 */
package com.eltevan.brick;

import com.eltevan.commons.IPublished;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 金额类，主要用于对BigDecimal类型币种金额的加减乘运算。<br>
 * 
 */
public class Money implements IPublished, Comparable, Serializable {
    private static final long serialVersionUID = -7953108198465090692L;

    /**
     * 币种金额 0.
     */
    public static final Money ZERO = new Money("0");

    /** 金额 */
    private BigDecimal amount;

    /**
     * The scale set by roundAmountTo. Arithmetic results are built with it, so the precision
     * carries through a chain of operations.
     */
    private int decimal;

    private int roundingMode;

    /**
     * 构造函数
     * 
     * @param aAmount 币种金额。
     */
    public Money(BigDecimal aAmount) {

        // Example: 1.005 becomes 1.01. A null argument leaves amount null, and decimal and
        // roundingMode stay 0.
        amount = this.roundAmount(aAmount);
    }

    /**
     * 构造函数
     * 
     * @param aAmount 币种金额。
     * @param aScale 比例因子
     * @param aRoundingMode 舍入模式
     */
    public Money(BigDecimal aAmount, int aScale, int aRoundingMode) {

        amount = this.roundAmountTo(aAmount, aScale, aRoundingMode);
    }

    /**
     * 构造函数
     * 
     * @param aAmount 币种金额。
     */
    public Money(String aAmount) {

        // A null or blank string yields 0.00. Any other string goes to the BigDecimal constructor,
        // which throws NumberFormatException for non-numeric text.
        if (aAmount == null || "".equals(aAmount.trim())) {
            amount = this.roundAmount(Money.ZERO.getAmount());
        }
        else {
            BigDecimal bigAmount = new BigDecimal(aAmount);
            amount = this.roundAmount(bigAmount);
        }
    }

    /**
     * 两个币种相加。
     * 
     * @param aMoney 币种金额。
     * @return 相加后的币种金额。
     */
    public Money add(Money aMoney) {

        // 如果有任一条件为空，则返回当前币种内容。
        if (aMoney == null || aMoney.amount == null || amount == null) {
            return this;
        }

        // The sum is rounded with this instance's scale and mode. For example, 1.25 + 2.10 gives
        // 3.35.
        return new Money(amount.add(aMoney.amount), decimal, roundingMode);
    }

    /**
     * 比较两个对象，相等返回0，大于返回1，小于返回－1。
     * 
     * @param aTarget 待对比的对象
     */
    public int compareTo(Object aTarget) {

        // A target that is not a Money throws ClassCastException. A null target or a null own
        // amount gives -1.
        Money money = (Money) aTarget;
        if (money == null || amount == null) {
            return -1;
        }
        // BigDecimal.compareTo ignores scale, so 1.0 and 1.00 compare as 0. equals below uses
        // BigDecimal.equals, where they differ.
        return amount.compareTo(money.amount);
    }

    /**
     * 判断两个币种是否相等。
     * 
     * @return true 两个币种相等;<br>
     *         false 两个币种不相等。
     */
    @Override
    public boolean equals(Object anObject) {

        if (!(anObject instanceof Money)) {
            return false;
        }

        Money money = (Money) anObject;
        // A Money with a null amount equals nothing, not even itself.
        if (amount != null) {
            return amount.equals(money.amount);
        }

        return false;
    }

    /**
     * @return 返回 amount。
     */
    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public int hashCode() {
        return amount == null ? -1 : amount.hashCode();
    }

    /**
     * 对币种金额保留两位小数（四舍五入）。
     * 
     * @param aAmount 币种金额的值。
     */
    private BigDecimal roundAmount(BigDecimal aAmount) {

        return this.roundAmountTo(aAmount, 2, BigDecimal.ROUND_HALF_UP);
    }

    private BigDecimal roundAmountTo(BigDecimal aAmount, int aScale, int aRoundingMode) {

        if (aAmount != null) {
            // This is a side effect on the instance being built, and it happens only for a
            // non-null amount.
            decimal = aScale;
            roundingMode = aRoundingMode;
            return aAmount.setScale(aScale, aRoundingMode);
        }
        return null;
    }

    public boolean isLessThanZero() {
        // Also true when amount is null, because compareTo then returns -1.
        if (this.compareTo(ZERO) == -1) return true;
        return false;
    }

    public Money multiply(BigDecimal aMultiplicand, int aRoundingMode) {

        if (amount == null || aMultiplicand == null) {
            return this;
        }
        // The product is first rounded to the amount's own scale with the given mode, then again
        // by the constructor. For example, 10.00 × 0.333 = 3.33000 gives 3.33 with HALF_UP.
        return new Money(amount.multiply(aMultiplicand).setScale(amount.scale(), aRoundingMode),
                        decimal, roundingMode);
    }

    /**
     * 对当前币种的值乘以一个整型值
     * 
     * @param aMultiplicand 整型值
     * @return 相乘后的币种结果
     */
    public Money multiply(int aMultiplicand) {

        if (amount == null) {
            return this;
        }
        // The int goes through its String form into a BigDecimal. For example, 2.50 × 3 gives
        // 7.50.
        return new Money(amount.multiply(new BigDecimal(String.valueOf(aMultiplicand))), decimal,
                        roundingMode);
    }

    /**
     * 减去一个币种金额。
     * 
     * @param aMoney 币种金额。
     * @return 相减后的币种金额。
     */
    public Money subtract(Money aMoney) {

        // 如果有任一条件为空，则返回当前币种内容。
        if (aMoney == null || aMoney.amount == null || amount == null) {
            return this;
        }

        return new Money(amount.subtract(aMoney.amount), decimal, roundingMode);
    }

    /**
     * 返回币种中的所有数字
     * 
     * @return 币种中的所有数字
     */
    public String toDigitalString() {

        if (amount == null) {
            return null;
        }

        // Plain digits with the amount's scale, for example "12.50", with no currency sign.
        return amount.toString();
    }

    /**
     * 将币种金额以人民币符号加数字显示。
     * 
     * @return 带人民币符号的币种金额。
     */
    @Override
    public String toString() {

        if (amount == null) {
            return "";
        }

        // Prefixes the fullwidth yen sign U+FFE5. A null amount prints as an empty string.
        return "\uffe5" + amount.toString();
    }
}
