/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, and carries the
 * ciphertext as Base64 text. The constructor builds the cipher, the key and the IV once, and every
 * call shares them. The key is the SHA-256 digest of a fixed passphrase, and the IV is the same on
 * every call. Each call re-initialises the shared cipher for its own direction before use. Null or
 * empty input returns an empty string.
 */
package com.zalbezo.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto{
	
	private Cipher cipher;
	private SecretKeySpec key;
	private AlgorithmParameterSpec spec;
	         
	public AesCrypto() throws Exception {
		// AES-256 key is the SHA-256 hash of the passphrase
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// 指定编码格式，防止中文乱码
		md.update("YOUR_AES_PASSPHRASE".getBytes("UTF-8"));
		// A SHA-256 digest is exactly 32 bytes, so the copy takes all of it and gives a 256-bit
		// AES key.
		byte[] keyBytes = new byte[32];
		System.arraycopy(md.digest(), 0, keyBytes, 0, keyBytes.length);
		cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		key = new SecretKeySpec(keyBytes, "AES");
		// encrypt and decrypt both use this one IV, so decrypt only recovers text made with the
		// same passphrase and IV.
		spec = createIv();   		
	}

	public AlgorithmParameterSpec createIv() {
		byte[] nulls = new byte[16];
		for (int i = 0; i < nulls.length; i++) {
			nulls[i] = 0;
		}
		return new IvParameterSpec(nulls);
	}
	
	public String encrypt(String input) throws Exception {
		String encryptOut = "";
		if (input == null || "".equals(input)){
			return encryptOut;
		}
	
		cipher.init(Cipher.ENCRYPT_MODE, key, spec);
			
		// With PKCS7 padding, a 5-byte input becomes one 16-byte block, which Base64 turns into 24
		// characters.
		byte[] encrypted = cipher.doFinal(input.getBytes("UTF-8"));
		// Android's Base64.DEFAULT wraps lines and adds a trailing line break, so the result can
		// end with a newline.
		encryptOut = new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8");
		return encryptOut;
	}

	/*
	 * 解密
	 * param encrypted // 需要解密的
	 */
	public String decrypt(String encrypted) throws Exception {
		String decryptOut = "";

		if (encrypted == null || "".equals(encrypted)) {
			return decryptOut;
		}
		         
		cipher.init(Cipher.DECRYPT_MODE, key, spec);
          
		byte[] enc = Base64.decode(encrypted, Base64.DEFAULT);
        // A wrong key or corrupted data usually fails the padding check here, and that exception
        // goes to the caller.
        byte[] decrypted = cipher.doFinal(enc);
          
        decryptOut = new String(decrypted, "UTF-8");
		return decryptOut;
    }
}
