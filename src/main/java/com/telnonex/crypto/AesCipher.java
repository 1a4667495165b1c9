package com.telnonex.crypto;

import com.telnonex.support.Logger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
  private static final Logger LOG = Logger.forClass(AesCipher.class);
  private final IvParameterSpec ivParameter;
  private final SecretKeySpec keySpec;

  private Cipher cipher;

  public AesCipher(String iv, String key) {
    ivParameter = new IvParameterSpec(iv.getBytes());
    keySpec = new SecretKeySpec(key.getBytes(), "AES");

    try {
      cipher = Cipher.getInstance("AES/CBC/NoPadding");
    } catch (GeneralSecurityException e) {
      return;
    }
  }

  public AesCipher() {
    this("IV_PLACEHOLDER__", "KEY_PLACEHOLDER_");
  }

  public String encryptToHex(String src) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
    return toHex(encryptBytes(src));
  }

  public String decrypt(String hexResult) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
    String str = new String(decryptBytes(hexResult), StandardCharsets.UTF_8);

    // Strip the \u0001 padding added by padToBlock
    int length = str.length() - 1;
    if (length >= 0) {
      while (str.charAt(length) == '\u0001') {
        length--;
      }
      str = str.substring(0, length + 1);
    }

    return str;
  }

  public byte[] encryptBytes(String src) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
    cipher.init(1, keySpec, ivParameter);
    return cipher.doFinal(padToBlock(src).getBytes(StandardCharsets.UTF_8));
  }

  public byte[] decryptBytes(String hexResult) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
    cipher.init(2, keySpec, ivParameter);
    return cipher.doFinal(fromHex(hexResult));
  }

  public static String toHex(byte[] data) {
    if (data == null) {
      return null;
    }
    String src = "";
    for (byte b : data) {
      if ((b & 0xFF) < 16) {
        src = src + "0" + Integer.toHexString(b & 0xFF);
      } else {
        src = src + Integer.toHexString(b & 0xFF);
      }
    }
    return src;
  }

  public static byte[] fromHex(String src) {
    if (src == null) {
      return null;
    }
    if (src.length() < 2) {
      return null;
    }

    byte[] res = new byte[src.length() / 2];
    for (int idx = 0; idx < res.length; idx++) {
      int rad = idx * 2;
      res[idx] = (byte) Integer.parseInt(src.substring(rad, rad + 2), 16);
    }
    return res;
  }

  // Pads with \u0001 up to a multiple of the 16-byte block size
  private static String padToBlock(String src) {
    int rad = src.getBytes(StandardCharsets.UTF_8).length % 16;
    int pad = rad != 0 ? 16 - rad : 0;
    StringBuilder sb = new StringBuilder(src);

    for (int i = 0; i < pad; ++i) {
      sb.append('\u0001');
    }
    return sb.toString();
  }
}
