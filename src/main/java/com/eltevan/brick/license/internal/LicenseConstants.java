/*
 * Shared constants for license handling: the charset used for encoding and signature bytes, the
 * sentinel values for no expiry and any address, the keys under which results are published to a
 * shared cache, the logger and the set of license types.
 */
package com.eltevan.brick.license.internal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 授权相关的常量定义
 * 
 * 
 */
public interface LicenseConstants {
	/**
	 * License版本号
	 */
	public final static String VERSION = "2.0";

	/**
	 * 字符编码
	 */
	public final static String CHARSET = "GB18030";

	/**
	 * 许可证名称
	 */
	public static final String LICENSE_NAME = "license";

	/**
	 * 永不过期的许可证过期日期
	 */
	static public final String NEVER_EXPIRES = "never";

	/**
	 * 表示不限制的取值
	 */
	static public final String NO_LIMIT = "no limit";

	/**
	 * 不限制的IP地址
	 */
	static public final String ANY_ADDRESS = "any";

	/**
	 * 许可证信息在SHARED_CACHE中的键值
	 */
	public static final String LICENSE_INFO_KEY = "licInfo";

	/**
	 * 许可证验证结果信息在SHARED_CACHE中的键值
	 */
	public static final String VALIDATION_RESULT_KEY = "licVldResult";
	/**
	 * 许可证验证信息在SHARED_CACHE中的键值
	 */
	public static final String VALIDATION_MESSAGE_KEY = "licVldMsg";

	static public final String PRODUCT_NAME = "brick";
	static public final String PRODUCT_KEY = "brick";

	/**
	 * LicenseManagerImpl logs through this one category, so configuring it covers both loading and
	 * validation messages.
	 */
	static public final Log LOG = LogFactory.getLog("com.eltevan.license");

	/**
	 * Type-safe constants built on commons-lang Enum; validLicense compares a license's type
	 * against RETAIL's name ignoring case and warns for any other value, null included.
	 */
	static final class LicenseTypeEnum extends org.apache.commons.lang.enums.Enum {
		private static final long serialVersionUID = 7511888850528376840L;
		public static final LicenseTypeEnum EVAL = new LicenseTypeEnum("eval");
		public static final LicenseTypeEnum DEVELOP = new LicenseTypeEnum("develop");
		public static final LicenseTypeEnum TEST = new LicenseTypeEnum("test");
		public static final LicenseTypeEnum RETAIL = new LicenseTypeEnum("retail");

		private LicenseTypeEnum(String name) {
			super(name);
		}
	}

}
