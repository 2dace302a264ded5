/*
 * Gathers the framework's identity from its package manifest and its license from the
 * application's license manager, and turns both into display text. The constructor must complete:
 * it loads the license and then the RSA public key from the signing certificate of the jar holding
 * the given class, and the getters rely on those fields. getPackCertificates joins all values and
 * a timestamp into one string, encrypts it with that key in 100-byte chunks and returns it
 * Base64-encoded.
 */
package com.eltevan.brick.util.version;

import com.eltevan.brick.AppContext;
import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.license.LicenseInfo;
import com.eltevan.commons.IPublished;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.security.CodeSource;
import java.security.Key;
import java.security.ProtectionDomain;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;

import com.eltevan.brick.util.Base64;

import org.apache.log4j.Logger;

/**
 * <p>Title:Brick Version</p>
 * <p>Description:Brick版本信息和合法性验证</p>
 *
 */
public class PackageVersion implements IPublished {
	private Logger logger = Logger.getLogger(PackageVersion.class);
	DateFormat dateFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
	Date date=new Date();//初始化date
	/**
	 * Captured once when the object is created, so every fingerprint from this instance carries
	 * the same time.
	 */
	String nowtime=dateFormat.format(date);//yyyy/MM/dd HH:mm:ss 格式的当前系统时间
	
	Package pack;
	Key key;
	/**
	 * Fetched once in the constructor; the license getters below dereference it and its values
	 * without null checks.
	 */
	LicenseInfo.License license;

	/**
	 * mainClass decides both which package supplies title, vendor and version and which jar the
	 * key is read from.
	 */
	public PackageVersion(Class mainClass) {
		this.pack = mainClass.getPackage();
		this.license = getLicense();
		loadPublicKey(mainClass);

	}
	
	public LicenseInfo.License getLicense() {
		return AppContext.getApplication().getLicenseManager().getLicense("brick", "brick");
	}
	
	/**
	 * 将各个验证码返回成字符串*/
	private String buildInfoText()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuilder("项目名称：").append(this.getLicensee())
                            .append("；").toString());
        sb.append(new StringBuilder("供应商名称：").append(this.getVendor())
                            .append("；").toString());
        sb.append(new StringBuilder("框架名称：").append(this.getTitle())
                            .append("；").toString());
        sb.append(new StringBuilder("框架版本号：").append(this.getVersion())
                            .append("；").toString());
        sb.append(new StringBuilder("授权类型：").append(this.getType())
                            .append("；").toString());
        sb.append(new StringBuilder("授权序列号：").append(this.getSerial())
                        .append("；").toString());
        sb.append(new StringBuilder("许可证过期时间：").append(this.getExpiration())
                            .append("；").toString());
        sb.append(new StringBuilder("许可证IP限制：").append(this.getIp())
                            .append("；").toString());
        // The time part ends the text with no trailing separator, unlike the other parts.
        sb.append(new StringBuilder("指纹生成时间：").append(this.nowtime).toString());
        return sb.toString();
    }
    
	/**
	 * 从jar包签名证书中读取成员变量public key*/
	private void loadPublicKey(Class mainClass) {

		InputStream is = null;
		try {

			ProtectionDomain pd = mainClass.getProtectionDomain();
			logger.info("create ProtectionDomain success!");
			CodeSource cs = pd.getCodeSource();
			URL jarUrl = cs.getLocation();
			// Example: class a.b.C loaded from file:/lib/x.jar yields
			// jar:file:/lib/x.jar!/a/b/C.class. If the location is not a jar, opening the entry
			// below fails and surfaces as AppException.
			java.lang.StringBuilder urlStr = new StringBuilder("jar:").append(jarUrl.toString()).append("!/").append(
					mainClass.getName().replace(".", "/")).append(".class");
			logger.info(urlStr.toString());

			URL myUrl = new URL(urlStr.toString());
			JarURLConnection conn = (JarURLConnection) myUrl.openConnection();
			is = conn.getInputStream();
			// 证书只有在条目被完整读取后才可用
			while (is.read() != -1) {
			}

			// Returns null for an unsigned entry, so cert[0] then throws and is wrapped as
			// AppException; only the first certificate's key is used.
			java.security.cert.Certificate[] cert = conn.getCertificates();
			this.key = cert[0].getPublicKey();
			logger.info("create PublicKey success!");

		}
		catch (Exception e) {
			logger.info(e.getMessage());
			throw new AppException("获得key出错", e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				throw new AppException("关闭jar文件流出错", e);
			}
		}
	}
	
	/**
	 *  字节数组转换成密文*/
	private byte[] encrypt(byte[] value) {
		byte[] encryptText = (byte[]) null;

		try {
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, this.key);

			int unit = 100;
			// Number of RSA calls. Example: a 250-byte text gives 249 % 100 = 49, so 249 / 100 + 1
			// = 3 blocks of 100, 100 and the last 50 bytes.
			int block = (((value.length - 1) % unit) != 0) ? ((value.length - 1) / unit + 1) : ((value.length - 1) / unit);
			// The output buffer holds 128 bytes per block, and cipherStart advances by the count
			// each doFinal actually wrote.
			encryptText = new byte[block * 128];
			int bgn = 0;
			int count = 0;
			int cipherStart = 0;

			for (int i = 0; i < block; i++) {
				if (i < block - 1) {
					// doFinal resets the cipher after each call, so each chunk is encrypted as a
					// separate RSA message with its own padding.
					count = cipher.doFinal(value, bgn, unit, encryptText, cipherStart);
					bgn += unit;
				} else {
					count = cipher.doFinal(value, bgn, value.length - bgn, encryptText, cipherStart);
				}

				cipherStart += count;
			}
		} catch (Exception e) {
			throw new AppException("获得密文码错误", e);
		} finally {

			value = (byte[]) null;
		}
		return encryptText;
	}
	
	/**
	 * 字符串转换成Base64编码的密文*/
	private String encryptToBase64(String value) {
		try {
			// getBytes uses the platform default charset, so the Chinese labels encode differently
			// on hosts with different defaults.
			return Base64.encodeBytes(encrypt(value.getBytes()));
		} catch (Exception e) {
			throw new AppException("获取密文出错", e);
		}
	}
	
	/**
	 * 返回成员变量的验证信息*/
	public String getPackCertificates() {
		return encryptToBase64(buildInfoText());
	}
	
	/**
	 * 返回成员变量框架名称*/
	public String getTitle() {
		// This and the next two getters read the package's specification attributes from the jar
		// manifest and return null when the manifest does not set them.
		return this.pack.getSpecificationTitle();
	}
	
	/**
	 * 返回成员变量框架版本号*/
	public String getVersion() {
		return this.pack.getSpecificationVersion();
	}
	
	/**
	 * 返回成员变量供应商名称*/
	public String getVendor() {
		return this.pack.getSpecificationVendor();
	}
	
	/**
	 * 返回成员变量ip限制*/
	public String getIp() {
		String desc = "";
		// The value any becomes the text for no restriction, and any other value is shown as
		// stored; a null IP in the license throws here.
		if (this.license.getIp().equals("any")) {
			desc = "不限制";
		} else {
			desc = this.license.getIp();
		}

		return desc;
	}
	
	/**
	 * 返回成员变量有效期*/
	public String getExpiration() {
		String desc = "";
		// The same mapping for never, which is shown as never expiring.
		if (this.license.getExpiration().equals("never")) {
			desc = "永不过期";
		} else {
			desc = this.license.getExpiration();
		}

		return desc;
	}
	
	/**
	 * 返回成员变量授权对象*/
	public String getLicensee() {
		return this.license.getLicensee();
	}
	
	/**
	 * 返回成员变量授权类型*/
	public String getType() {
		String desc = "";
		// Unknown type codes yield an empty string rather than the raw value.
		if (this.license.getType().equals("develop"))
			desc = "开发版";
		else if (this.license.getType().equals("eval"))
			desc = "试用版";
		else if (this.license.getType().equals("test"))
			desc = "测试版";
		else if (this.license.getType().equals("retail"))
			desc = "正式版";

		return desc;
	}
	
	/**
	 * 返回成员变量授权序列号*/
	public String getSerial() {
		return this.license.getSerial();
	}
}
