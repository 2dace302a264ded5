/*
 * Loads the license file through an IResourceLoader, parses it into a LicenseInfo, validates every
 * License and keeps the tree together with per-license results and messages. Validation rebuilds a
 * fixed encoding of a license's fields, checks the signature against it, then checks the expiry
 * date and the host's IP addresses. The constructor runs the first load, and a daemon Timer
 * repeats it every period milliseconds until the LifeCycleManager shutdown hook cancels it. Each
 * load builds fresh objects and swaps them in through storeLicenseInfo, which also copies them
 * into the optional shared cache under the LicenseConstants keys.
 */
package com.eltevan.brick.license.internal;

import com.eltevan.brick.ICommand;
import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.exception.InvalidLicenseException;
import com.eltevan.brick.internal.LifeCycleManager;
import com.eltevan.brick.license.LicenseInfo;
import com.eltevan.brick.license.LicenseInfo.License;
import com.eltevan.brick.license.LicenseInfo.LicenseGroup;
import com.eltevan.brick.util.resource.IResourceLoader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Date;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;

/**
 * 软件许可管理器
 * 
 */
public class LicenseManagerImpl {

	private static final Log LOG = LicenseConstants.LOG;
	private LicenseInfo licenseInfo;
	private final Map<String, Object> sharedCache;
	/**
	 * License keeps Object's equals and hashCode, so these maps match by identity and only the
	 * License objects of the current LicenseInfo find an entry.
	 */
	Map<License, Boolean> validationResults;
	Map<License, String> validationMessages;

	private IResourceLoader resourceLoader;
	private Timer refreshTimer;

	/**
	 * 以"-"为分隔符追加一个去除首尾空白的字段，null按空串处理
	 */
	private static void appendPart(StringBuffer result, String part) {
		if (part == null)
			part = "";
		result.append("-").append(part.trim());
	}

	/**
	 * 编码授权
	 */
	public static byte[] encodeLicense(License aLicense) {
		// Builds "lbs-license" followed by twelve fields, each preceded by "-", trimmed and with
		// null as empty; e.g. license version "2.0", component "core" and everything else null
		// give "lbs-license-2.0-core" plus ten more "-". The text is turned into GB18030 bytes and
		// Base64-encoded. Reordering, adding or dropping a field changes the bytes handed to the
		// signature check.
		StringBuffer buf = new StringBuffer();
		buf.append("lbs-license");
		appendPart(buf, aLicense.getLicenseVersion());
		appendPart(buf, aLicense.getComponent());
		appendPart(buf, aLicense.getVersion());
		appendPart(buf, aLicense.getType());
		appendPart(buf, aLicense.getCpus());
		appendPart(buf, aLicense.getExpiration());
		appendPart(buf, aLicense.getIp());
		appendPart(buf, aLicense.getMac());
		appendPart(buf, aLicense.getSessions());
		appendPart(buf, aLicense.getUnits());
		appendPart(buf, aLicense.getLicensee());
		appendPart(buf, aLicense.getSerial());
		byte[] data = null;
		try {
			data = Base64.encodeBase64(buf.toString().getBytes(LicenseConstants.CHARSET));
		} catch (UnsupportedEncodingException e) {
			LOG.fatal("系统不支持" + LicenseConstants.CHARSET + "编码！", e);
		}

		// Null when GB18030 is unsupported; that failure is only logged.
		return data;
	}

	/**
	 * 验证License信息的有效性
	 * 
	 * @param aLicense
	 *            输入的License信息
	 * @param reason
	 *            校验失败时附带简要的原因
	 */
	public static boolean validLicense(License aLicense, StringBuffer reason) {
		// A fresh validator per call, because LicenseValidator keeps the last failure reason in a
		// field.
		LicenseValidator lv = new LicenseValidator();
		boolean isValid = lv.validate(aLicense);
		if (!isValid && reason != null)
			reason.append(lv.getFailureReason());
		// Both outcomes are logged: a valid license at WARN with component, optional expiry and
		// IP, and licensee; an invalid one at ERROR with the reason.
		if (isValid) {
			LOG.warn(new StringBuilder("【许可证】(").append(aLicense.getComponent())
					.append(aLicense.getExpiration() == null ? ""
							: "|过期时间：" + aLicense.getExpiration())
					.append(aLicense.getIp() == null ? "" : "|IP地址：" + aLicense.getIp())
					.append(")授权给：" + aLicense.getLicensee()).toString());
		} else {
			LOG.error(new StringBuilder("【许可证】(").append(aLicense.getComponent())
					.append("，授权给：" + aLicense.getLicensee()).append(")无效：")
					.append(lv.getFailureReason()).toString());
		}

		// Runs for valid and invalid licenses alike; a null type also warns because
		// equalsIgnoreCase(null) is false.
		if (!LicenseConstants.LicenseTypeEnum.RETAIL.getName().equalsIgnoreCase(
				aLicense.getType())) {
			LOG.warn(new StringBuilder("您当前使用的是非零售版")
					.append(aLicense.getComponent())
					.append("许可证，请在正式使用本产品前更新为零售版许可证！").toString());
		}

		return isValid;
	}

	/**
	 * 构造实例
	 * 
	 */
	public LicenseManagerImpl(IResourceLoader aResourceLoader, long period,
			Map<String, Object> sharedCache, LifeCycleManager lcm) {
		this.sharedCache = sharedCache;
		this.resourceLoader = aResourceLoader;
		// Loads before the timer exists, so a failing first load throws AppException out of the
		// constructor and no timer is started.
		loadLicense();

		// Daemon thread, so it does not keep the JVM alive; the first scheduled reload comes one
		// period after construction, then one every period.
		refreshTimer = new Timer(true);
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				loadLicense();
			}
		}, period, period);

		// Without a LifeCycleManager nothing here cancels the timer and it runs until the JVM
		// exits.
		if (lcm != null) {
			lcm.addShutdownHook(new ICommand<Object>() {
				public Object execute() {
					refreshTimer.cancel();
					return null;
				}
			});
		}
	}

	/**
	 * Goes through the synchronized getter, so it waits while a reload holds the lock; null when
	 * no LicenseInfo is stored.
	 */
	public License getLicense(String aProduct, String aComponent) {
		LicenseInfo lm = getLicenseInfo();
		if (lm != null)
			return lm.getLicense(aProduct, aComponent);
		else
			return null;
	}

	public LicenseGroup getLicenseGroup(String aProduct) {
		return licenseInfo.getLicenseGroup(aProduct);
	}

	/**
	 * 获得LicenseManager当前缓存的LicenseInfo
	 */
	synchronized public LicenseInfo getLicenseInfo() {
		// Shares the instance lock with loadLicense, so a caller blocks for the length of a
		// running reload.
		return licenseInfo;
	}

	synchronized private void setLicenseInfo(LicenseInfo license) {
		this.licenseInfo = license;
	}

	public void storeLicenseInfo(LicenseInfo aLicense,
			Map<License, Boolean> validationResults,
			Map<License, String> validationMessages) {

		setLicenseInfo(aLicense);
		setValidationResults(validationResults);
		setValidationMessages(validationMessages);

		// The three entries are written under the map's own lock, so code that also locks
		// sharedCache reads them as one set; with a null cache nothing is published.
		if (sharedCache != null) {
			synchronized (sharedCache) {
				sharedCache.put(LicenseConstants.LICENSE_INFO_KEY, aLicense);
				sharedCache.put(LicenseConstants.VALIDATION_RESULT_KEY,
						validationResults);
				sharedCache.put(LicenseConstants.VALIDATION_MESSAGE_KEY,
						validationMessages);
			}
		}
	}

	/**
	 * 加载许可证信息
	 */
	synchronized public void loadLicense() {
		// The instance lock is held through reading, parsing and validating, so timer reloads and
		// reloadLicense calls run one at a time.
		LOG.trace("正在加载许可证...");
		try {
			InputStream is = resourceLoader.loadResource();
			try {
				LicenseInfo aLicense = LicenseParser.parse(is);
				// Fresh maps per load, so the maps published by an earlier load are never modified
				// later.
				Map<License, Boolean> validationResults = new HashMap<License, Boolean>();
				Map<License, String> validationMessages = new HashMap<License, String>();

				if (aLicense != null) {
					for (Iterator iter = aLicense.getLicenseGroups().values()
							.iterator(); iter.hasNext();) {
						LicenseGroup group = (LicenseGroup) iter.next();
						Iterator iterator = group.getLicenses().values().iterator();
						while (iterator.hasNext()) {
							License identity = (License) iterator.next();
							StringBuffer sb = new StringBuffer();
							// Each license gets its own reason buffer; the stored message is empty
							// for a valid license because reason is filled only on failure.
							validationResults.put(identity, validLicense(identity, sb));
							validationMessages.put(identity, sb.toString());
						}
					}
				}
				storeLicenseInfo(aLicense, validationResults, validationMessages);
			} finally {
				// The stream is closed whether parsing succeeds or throws; a failure to close is
				// wrapped like any other.
				if (is != null) {
					is.close();
				}
			}
		} catch (Exception e) {
			// Every failure, duplicate names from the parser and InvalidLicenseException from the
			// IP check included, becomes AppException before anything is stored, so the previous
			// license data stays current.
			throw new AppException("加载许可证失败：" + e.getLocalizedMessage(), e);
		}
	}

	/** 获得验证结果 */
	public Map<License, Boolean> getValidationResults() {
		return validationResults;
	}

	public void setValidationResults(Map<License, Boolean> validationResults) {
		this.validationResults = validationResults;
	}

	/** 获得验证消息 */
	public Map<License, String> getValidationMessages() {
		return validationMessages;
	}

	public void setValidationMessages(Map<License, String> validationMessages) {
		this.validationMessages = validationMessages;
	}

	public String getValidationMessage(String product, String component) {
		// An unknown product or component gives a null key and so a null message.
		return validationMessages.get(getLicense(product, component));
	}

	public boolean getValidationResult(String product, String component) {
		// false when no result is recorded.
		Boolean isValid = validationResults.get(getLicense(product, component));
		if (isValid != null)
			return isValid.booleanValue();
		else
			return false;
	}

	/**
	 * Runs its checks in the order signature, expiry, IP and stops at the first failure, whose
	 * text stays in failureReason until the next validate call.
	 */
	static class LicenseValidator {
		private String failureReason;
		private final SignatureVerifier verifier = new SignatureVerifier();

		String getFailureReason() {
			return failureReason;
		}

		boolean validate(License aLicense) {
			this.failureReason = null;
			if (aLicense == null) {
				failureReason = "无效的许可证：许可证为空！";
				return false;
			}

			// A missing signature fails the same way as a wrong one; the signature string is
			// turned into GB18030 bytes as it stands and checked against the encodeLicense output.
			try {
				// 校验签名，没有签名的许可证无效
				if (aLicense.getSignature() != null && verifier.verify(LicenseManagerImpl.encodeLicense(aLicense),
						aLicense.getSignature().getBytes(LicenseConstants.CHARSET))) {
				} else {
					failureReason = "无效的许可证，请更新许可证！";
					return false;
				}
			} catch (UnsupportedEncodingException e) {
				failureReason = "校验许可证失败：系统不支持" + LicenseConstants.CHARSET + "编码";
				return false;
			}

			String expiration = aLicense.getExpiration();
			if (!LicenseConstants.NEVER_EXPIRES.equalsIgnoreCase(expiration)) {
				Date exp = Date.valueOf(expiration);
				// "never" in any case skips this check; otherwise expiration must be a
				// yyyy-[m]m-[d]d string, which Date.valueOf turns into local midnight of that day.
				// today is the current instant minus 24 hours, so for an expiration day D the
				// check fails only once the clock passes midnight at the start of D+1, and the
				// license works through all of day D.
				Date today = new Date(System.currentTimeMillis() - 3600 * 24 * 1000);
				if (today.compareTo(exp) > 0) {
					failureReason = aLicense.getComponent() + " 许可证已过期，请更新许可证!";
					return false;
				}
			}

			// checkIp may throw InvalidLicenseException, which leaves validate uncaught.
			if (!checkIp(aLicense.getIp())) {
				failureReason = aLicense.getComponent()
						+ " 无效的许可证，IP地址不适用!";
				return false;
			}

			return true;
		}

		boolean checkIp(String ips) {
			// Null, empty or exactly "any" (case-sensitive) turns the check off.
			if (ips == null || "".equals(ips)
					|| LicenseConstants.ANY_ADDRESS.equals(ips))
				return true;
			else {
				Enumeration enu = null;
				try {
					enu = NetworkInterface.getNetworkInterfaces();
				} catch (SocketException e) {
					LOG.error("许可证校验失败，获取主机的IP地址失败！", e);
					throw new InvalidLicenseException("许可证校验失败，获取主机的IP地址失败！");
				}
				// Collects every address of every interface, each followed by ":", into one
				// string.
				StringBuffer sb = new StringBuffer();
				while (enu.hasMoreElements()) {
					NetworkInterface ni = (NetworkInterface) enu.nextElement();
					Enumeration enu2 = ni.getInetAddresses();
					while (enu2.hasMoreElements()) {
						InetAddress address = (InetAddress) enu2.nextElement();
						sb.append(address.getHostAddress()).append(":");
					}
				}

				// Each comma-separated entry is accepted if it occurs anywhere in the collected
				// text; entries are not trimmed, so a space after a comma becomes part of the next
				// entry.
				String[] addr = ips.split(",");
				for (int i = 0; i < addr.length; i++) {
					if (sb.indexOf(addr[i]) >= 0) {
						// 找到请求的IP地址
						return true;
					}
				}

				// 没找到请求的IP地址
				return false;
			}
		}

	}

	/**
	 * Finds the MAC address of the interface holding the local host address by running the
	 * platform's network tool and scanning its text output; main prints the result.
	 */
	static class MacRetriver {
		static final String getMacAddress() throws IOException {
			// Only os.name values starting with "Windows" or "Linux" are handled; any other system
			// and any parse failure surface as IOException.
			String os = System.getProperty("os.name");

			try {
				if (os.startsWith("Windows"))
					return parseWindowsMac(readIpconfig());
				else if (os.startsWith("Linux"))
					return parseLinuxMac(readIfconfig());
				else {
					throw new IOException("unknown operating system: " + os);
				}
			} catch (java.text.ParseException e) {
				e.printStackTrace();
				throw new IOException(e.getMessage());
			}
		}

		private static final String parseLinuxMac(String ifconfigResponse)
				throws ParseException {
			// Lines are scanned top down, remembering the last 17-character value after "HWaddr";
			// the first later line containing the local host address returns it, so the result is
			// the MAC printed above that address in the same block.
			String localHost = null;
			try {
				localHost = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
				throw new ParseException(e.getMessage(), 0);
			}

			String lowerCaseIfConfigResponse = ifconfigResponse;
			StringTokenizer tokenizer = new StringTokenizer(
					lowerCaseIfConfigResponse, "\n");

			String lastMacAddress = null;

			while (tokenizer.hasMoreTokens()) {

				String line = tokenizer.nextToken().trim();

				boolean containsLocalHost = line.indexOf(localHost) >= 0;

				// see if line contains IP address
				if (containsLocalHost && lastMacAddress != null) {
					return lastMacAddress;
				}

				// see if line contains MAC address
				int macAddressPosition = line.indexOf("HWaddr");
				// A marker at position 0 is skipped just like a missing one.
				if (macAddressPosition <= 0)
					continue;

				String macAddressCandidate = line
						.substring(macAddressPosition + 6).trim();
				if (isMacAddressLinux(macAddressCandidate)) {
					lastMacAddress = macAddressCandidate;
					continue;
				}
			}

			ParseException ex = new ParseException("cannot read MAC address for "
					+ localHost + " from [" + ifconfigResponse + "]", 0);
			ex.printStackTrace();
			throw ex;
		}

		private static final boolean isMacAddressLinux(String macAddressCandidate) {
			// Only the length is checked: 17 is six two-digit hex bytes plus five separators, e.g.
			// "aa:bb:cc:dd:ee:ff".
			if (macAddressCandidate.length() != 17)
				return false;

			return true;
		}

		private static final String readIfconfig() throws IOException {
			Process p = Runtime.getRuntime().exec("ifconfig");
			InputStream in = new BufferedInputStream(p.getInputStream());
			StringBuffer buffer = new StringBuffer();
			for (;;) {
				// Output is read to end of stream one byte at a time, each byte cast straight to a
				// char, so only ASCII text comes through unchanged.
				int c = in.read();
				if (c == -1)
					break;
				buffer.append((char) c);
			}
			String s = buffer.toString();
			in.close();
			return s;
		}

		private static final String parseWindowsMac(String ipconfigResponse)
				throws ParseException {
			String localHost = null;
			try {
				localHost = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
				throw new ParseException(e.getMessage(), 0);
			}

			// Same scan as for Linux, but the candidate is whatever follows the first ":" on a
			// line, and the address line must end with the local host address.
			StringTokenizer tokenizer = new StringTokenizer(ipconfigResponse, "\n");
			String lastMacAddress = null;

			while (tokenizer.hasMoreTokens()) {
				String line = tokenizer.nextToken().trim();

				// see if line contains IP address
				if (line.endsWith(localHost) && lastMacAddress != null) {
					return lastMacAddress;
				}

				// see if line contains MAC address
				int macAddressPosition = line.indexOf(":");
				if (macAddressPosition <= 0)
					continue;

				String macAddressCandidate = line.substring(macAddressPosition + 1)
						.trim();
				if (isMacAddressWindows(macAddressCandidate)) {
					lastMacAddress = macAddressCandidate;
					continue;
				}
			}

			ParseException ex = new ParseException("cannot read MAC address from ["
					+ ipconfigResponse + "]", 0);
			ex.printStackTrace();
			throw ex;
		}

		private static final boolean isMacAddressWindows(String macAddressCandidate) {
			if (macAddressCandidate.length() != 17)
				return false;

			return true;
		}

		private static final String readIpconfig() throws IOException {
			// The output is read the same way as in readIfconfig.
			Process p = Runtime.getRuntime().exec("ipconfig /all");
			InputStream in = new BufferedInputStream(p.getInputStream());
			StringBuffer buffer = new StringBuffer();

			for (;;) {
				int c = in.read();
				if (c == -1)
					break;
				buffer.append((char) c);
			}

			String s = buffer.toString();
			in.close();
			return s;
		}

		/**
		 * Prints OS name, local host address and MAC; any error is printed instead of thrown.
		 */
		public static void main(String[] args) {
			try {
				System.out.println("Network infos");
				System.out.println(" Operating System: "
						+ System.getProperty("os.name"));
				System.out.println(" IP/Localhost: "
						+ InetAddress.getLocalHost().getHostAddress());
				System.out.println(" MAC Address: " + getMacAddress());
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

	}
}
