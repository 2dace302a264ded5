/*
 * Public entry point to license handling that hands every call to LicenseManagerImpl. The static
 * methods encode and validate a single License without an instance. Each instance wraps one
 * LicenseManagerImpl built in its constructor, so creating an instance loads and validates the
 * licenses at once and starts periodic reloading.
 */
package com.eltevan.brick.license;

import com.eltevan.brick.internal.LifeCycleManager;
import com.eltevan.brick.license.LicenseInfo.License;
import com.eltevan.brick.license.LicenseInfo.LicenseGroup;
import com.eltevan.brick.license.internal.LicenseManagerImpl;
import com.eltevan.brick.util.resource.IResourceLoader;
import com.eltevan.commons.IPublished;

import java.util.Map;

/**
 * 软件许可证管理器
 * 
 */
public class LicenseManager implements IPublished {

	/**
	 * Package-private; returns the Base64 bytes the signature is checked against, or null if the
	 * charset is unsupported.
	 */
	static byte[] getLicenseData(License aLicense) {
		return LicenseManagerImpl.encodeLicense(aLicense);
	}

	/**
	 * 验证许可证
	 * 
	 * @param aLicense
	 *            许可证
	 * @param reason
	 *            无效原因
	 */
	public static boolean validLicense(License aLicense, StringBuffer reason) {
		// reason is appended to only when the license is invalid and reason is non-null.
		return LicenseManagerImpl.validLicense(aLicense, reason);
	}

	LicenseManagerImpl licm;

	public LicenseManager(IResourceLoader aResourceLoader, long period,
			Map<String, Object> sharedCache, LifeCycleManager lcm) {
		licm = new LicenseManagerImpl(aResourceLoader, period, sharedCache, lcm);
	}

	public LicenseManager(IResourceLoader aResourceLoader, LifeCycleManager lcm) {
		// 86400000 ms is 24 hours between reloads, and no shared cache is filled.
		this(aResourceLoader, 86400000L, null, lcm);
	}

	public License getLicense(String aProduct, String aComponent) {
		return licm.getLicense(aProduct, aComponent);
	}

	public LicenseGroup getLicenseGroup(String aProduct) {
		return licm.getLicenseGroup(aProduct);
	}

	public LicenseInfo getLicenseMap() {
		return licm.getLicenseInfo();
	}

	/**
	 * Reloads on the calling thread; a failure surfaces as AppException and leaves the previously
	 * loaded data in place.
	 */
	public void reloadLicense() {
		licm.loadLicense();
	}

	public String getLicVldMessage(String aProduct, String aComponent) {
		return licm.getValidationMessage(aProduct, aComponent);
	}

	/**
	 * false both for an invalid license and for an unknown product or component.
	 */
	public boolean getVldResult(String aProduct, String aComponent) {
		return licm.getValidationResult(aProduct, aComponent);
	}
}
