/*
 * Checks SHA1-with-RSA signatures against one RSA public key built from a fixed modulus and
 * exponent. The constructor builds the key and sets up one Signature object for verifying. verify
 * feeds that object the signed bytes, then checks the Base64-decoded signature; any failure is
 * logged and reported as false.
 */
package com.eltevan.brick.license.internal;

import com.eltevan.brick.exception.AppException;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

import org.apache.commons.codec.binary.Base64;

public class SignatureVerifier {
  private final RSAPublicKeySpec keySpec = new RSAPublicKeySpec(
      new BigInteger("b4a7e46170574f16a97082b22be58b6a2a629798419be12872a4bdba626cfae9900f76abfb12139dce5de56564fab2b6543165a040c606887420e33d91ed7ed7",
          16), new BigInteger("11", 16));

  private Signature signature;

  private PublicKey publicKey;

  /**
   * Any setup failure becomes an AppException thrown from a constructor with no throws clause, so
   * AppException must be unchecked.
   */
  public SignatureVerifier() {
    try {
      signature = Signature.getInstance("SHA1WithRSA");
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      publicKey = keyFactory.generatePublic(keySpec);
      signature.initVerify(publicKey);
    } catch (Exception e) {
      throw new AppException("初始化安全校验信息失败：" + e.getMessage(), e);
    }

  }

  /**
   * verify the signature
   * 
   * @param input
   *          the text from which signature was generated
   * @param signatureValue
   *          signature
   * @return if the signature is valid
   */
  public boolean verify(byte[] input, byte[] signatureValue) {
    try {
      signature.update(input);
      // signatureValue must hold Base64 text bytes, not raw signature bytes.
      return signature.verify(Base64.decodeBase64(signatureValue));
    } catch (Exception e) {
      LicenseConstants.LOG.error("校验签名失败：" + e.getMessage(), e);
    }
    return false;
  }
}
