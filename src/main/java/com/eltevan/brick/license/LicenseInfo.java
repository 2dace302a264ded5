/*
 * Holds parsed license data as two levels of maps: product names map to LicenseGroup objects, and
 * each group maps component names to License records whose attributes are all kept as strings.
 * Both levels use LinkedHashMap, so iteration follows insertion order, and both add methods throw
 * AppException on a repeated key instead of replacing the entry. Lookups go product first, then
 * component, and yield null when either level is missing. All three classes are Serializable, so a
 * parsed tree can be stored or passed as a whole.
 */
package com.eltevan.brick.license;

import com.eltevan.brick.exception.AppException;
import com.eltevan.commons.IPublished;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 软件许可证信息
 * 
 */
public class LicenseInfo implements IPublished, Serializable {
	private static final long serialVersionUID = -6486715322398898606L;
	/**
	 * Keyed by LicenseGroup.getProduct(), in the order groups were added.
	 */
	private final Map<String, LicenseGroup> licenseGroups = new LinkedHashMap<String, LicenseGroup>();

	/**
	 * A null group is ignored. The duplicate test runs before put, so an existing product is never
	 * overwritten; a group whose product is null is keyed under null, and a second such group is
	 * rejected too.
	 */
	public void addLicenseGroup(LicenseGroup aLicenseGroup) {
		if (aLicenseGroup != null) {
			String product = aLicenseGroup.getProduct();
			if (licenseGroups.get(product) != null)
				throw new AppException("License产品名称(" + product + ")重复！");
			licenseGroups.put(product, aLicenseGroup);
		}
	}

	/**
	 * Gives null both for an unknown product and for a group lacking the component, so the result
	 * does not tell the two cases apart.
	 */
	public License getLicense(String aProduct, String aComponent) {
		LicenseGroup group = getLicenseGroup(aProduct);
		if (group != null)
			return group.getLicense(aComponent);
		return null;
	}

	public LicenseGroup getLicenseGroup(String aProduct) {
		return licenseGroups.get(aProduct);
	}

	/**
	 * Returns the live internal map, not a copy; entries put through it skip the duplicate check
	 * in addLicenseGroup.
	 */
	public Map<String, LicenseGroup> getLicenseGroups() {
		return licenseGroups;
	}

	/**
	 * 软件许可证
	 * 
	 */
	public static class License implements IPublished, Serializable {
		private static final long serialVersionUID = -4516061819525831563L;
		/**
		 * Every field, counts and dates included, is a plain string exactly as set; the validator
		 * reads expiration as "never" or a date and ip as a comma-separated list.
		 */
		private String component, version, type;
		private String cpus, expiration, ip, mac, sessions, units;
		private String licensee, serial, licenseVersion, signature;
		/**
		 * Unlike the fields above, serviceCount and loginCount are not part of the encoding that
		 * the signature is checked against.
		 */
		private String serviceCount, loginCount;

		public String getComponent() {
			return component;
		}

		public String getCpus() {
			return cpus;
		}

		public String getExpiration() {
			return expiration;
		}

		public String getIp() {
			return ip;
		}

		public String getLicensee() {
			return licensee;
		}

		public String getLicenseVersion() {
			return licenseVersion;
		}

		public String getLoginCount() {
			return loginCount;
		}

		public String getMac() {
			return mac;
		}

		public String getSerial() {
			return serial;
		}

		public String getServiceCount() {
			return serviceCount;
		}

		public String getSessions() {
			return sessions;
		}

		public String getSignature() {
			return signature;
		}

		public String getType() {
			return type;
		}

		public String getUnits() {
			return units;
		}

		public String getVersion() {
			return version;
		}

		public void setComponent(String component) {
			this.component = component;
		}

		public void setCpus(String cpus) {
			this.cpus = cpus;
		}

		public void setExpiration(String expiration) {
			this.expiration = expiration;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public void setLicensee(String licensee) {
			this.licensee = licensee;
		}

		public void setLicenseVersion(String licenseVersion) {
			this.licenseVersion = licenseVersion;
		}

		public void setLoginCount(String loginCount) {
			this.loginCount = loginCount;
		}

		public void setMac(String mac) {
			this.mac = mac;
		}

		public void setSerial(String serial) {
			this.serial = serial;
		}

		public void setServiceCount(String serviceCount) {
			this.serviceCount = serviceCount;
		}

		public void setSessions(String sessions) {
			this.sessions = sessions;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public void setType(String aType) {
			type = aType;
		}

		public void setUnits(String units) {
			this.units = units;
		}

		public void setVersion(String version) {
			this.version = version;
		}
	}

	/**
	 * 同一产品的多个组件的License的组
	 * 
	 */
	public static class LicenseGroup implements IPublished, Serializable {
		private static final long serialVersionUID = -8324939786642724063L;
		/**
		 * Keyed by License.getComponent(); uniqueness is enforced only within this group, so other
		 * groups may reuse a component name.
		 */
		private final Map<String, License> licenses = new LinkedHashMap<String, License>();
		private String format, product, release;

		/**
		 * Throws AppException, naming this group's product, when the component is already present.
		 * Because a duplicate throws first, put always stores under a new key and so returns null.
		 */
		public License addLicense(License license) {
			String component = license.getComponent();
			if (licenses.get(component) != null)
				throw new AppException("产品(" + product + ")的License组件名称(" + component
						+ ")重复!");

			return licenses.put(component, license);
		}

		public String getFormat() {
			return format;
		}

		public License getLicense(String aComponent) {
			return licenses.get(aComponent);
		}

		/**
		 * Live internal map, not a copy.
		 */
		public Map<String, License> getLicenses() {
			return licenses;
		}

		public String getProduct() {
			return product;
		}

		public String getRelease() {
			return release;
		}

		public void setFormat(String aFormat) {
			format = aFormat;
		}

		public void setProduct(String aProduct) {
			product = aProduct;
		}

		public void setRelease(String release) {
			this.release = release;
		}
	}
}
