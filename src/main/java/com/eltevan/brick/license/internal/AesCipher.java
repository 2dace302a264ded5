/*
 * Encrypts and decrypts byte arrays with AES under a key generated once, in the constructor, by a
 * generator seeded with the given bytes. A single Cipher object handles both directions: each call
 * re-initialises it in the mode it needs before running doFinal, so encrypt and decrypt may be
 * called in any order.
 */
package com.eltevan.brick.license.internal;

import com.eltevan.brick.exception.AppException;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

public class AesCipher {
  private Key key;
  private Cipher cipher;

  /**
   * The key is 128 bits long. If the algorithm or transformation can't be found, the constructor
   * throws AppException without the underlying cause.
   */
  public AesCipher(byte[] randomKey) throws AppException {
    try {
      KeyGenerator generator = KeyGenerator.getInstance("AES");
      SecureRandom random = new SecureRandom(randomKey);
      generator.init(128, random);
      key = generator.generateKey();
      cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    } catch (NoSuchAlgorithmException e) {
      throw new AppException("Can't verfy license for security error, please contact with acme.");
    } catch (NoSuchPaddingException e) {
      throw new AppException("Can't verfy license for security error, please contact with acme.");
    }
  }

  public byte[] decrypt(byte[] input) throws AppException {
    try {
      cipher.init(Cipher.DECRYPT_MODE, key);
      // doFinal removes the PKCS5 padding. If the input length is not a multiple of the block
      // size, or the padding is bad, it fails here and the error is wrapped with its cause.
      return cipher.doFinal(input);
    } catch (Exception e) {
      throw new AppException("Security error, please contact with acme.", e);
    }
  }

  public byte[] encrypt(byte[] input) throws AppException {
    try {
      cipher.init(Cipher.ENCRYPT_MODE, key);
      return cipher.doFinal(input);
    } catch (Exception e) {
      throw new AppException("Security error, please contact with acme.", e);
    }
  }

}
