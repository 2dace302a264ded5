/*
 * Parses the license XML into a LicenseInfo with Commons Digester. The LicenseInfo is pushed as
 * the root; each license-group element under lbs-licenses becomes a LicenseGroup and each nested
 * license element a License, with XML attributes copied to same-named bean properties. Duplicates
 * rejected by the add methods and any other parse error come back as AppException.
 */
package com.eltevan.brick.license.internal;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.license.LicenseInfo;

import java.io.InputStream;

import org.apache.commons.digester.Digester;

/**
 * 授权文件解释器
 * 
 */
public class LicenseParser {
	/**
	 * 读取授权
	 */
	public static LicenseInfo parse(InputStream is) {
		Digester digester = new Digester();
		// 禁止解析外部实体
		try {
			// External general and parameter entities are turned off when the parser supports
			// these features; otherwise its defaults apply.
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// 解析器不支持时保持默认设置
		}
		LicenseInfo lm = new LicenseInfo();
		// Root object; addSetNext hands each finished group to addLicenseGroup on it.
		digester.push(lm);

		String prefix = "lbs-licenses/license-group";
		digester.addObjectCreate(prefix, LicenseInfo.LicenseGroup.class);
		// Attributes go to matching setters, e.g. a product attribute calls setProduct with its
		// value.
		digester.addSetProperties(prefix);
		digester.addSetNext(prefix, "addLicenseGroup");

		prefix = prefix + "/license";
		digester.addObjectCreate(prefix, LicenseInfo.License.class);
		digester.addSetProperties(prefix);
		// Each License is attached to its enclosing group once its attributes are set.
		digester.addSetNext(prefix, "addLicense");
		try {
			digester.parse(is);
			return lm;
		} catch (Exception e) {
			throw new AppException("加载License失败：" + e.getLocalizedMessage(), e);
		}
	}
}
