/*
 * Encrypts strings with DES into "{DES}"-prefixed Base64 text and turns such text back into the
 * original string. The constructor deserializes a Key from an embedded Base64 Java object stream.
 * encode and decode each build a fresh Cipher from that key and the shared transformation, and
 * decode accepts only input that isDES recognizes. createSecretKey generates a new DES key and
 * returns it in the same Base64 serialized form the loader reads. main prints the encoded form of
 * its first argument.
 */
package brariza.framework.bat.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;

/**
 * DES 암복호화
 */
public class DESEncryption {
	private static final String PREFIX = "{DES}";
	
	private String transformation = "DES/ECB/PKCS5Padding";
	
	private Key key;
	
	/**
	 * 문자 인코딩 UTF8
	 */
	private String encoding = "UTF8";
	
	public DESEncryption() {
		// The key must be in place before encode or decode can run, so a load failure surfaces as
		// a RuntimeException from the constructor.
		loadSecretKey();
	}
	private void loadSecretKey() {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("rO0ABXNyABRqYXZhLnNlY3VyaXR5LktleVJlcL35T7OImqVDAgAETAAJYWxnb3JpdGhtdAASTGph\n");
			sb.append("dmEvbGFuZy9TdHJpbmc7WwAHZW5jb2RlZHQAAltCTAAGZm9ybWF0cQB+AAFMAAR0eXBldAAbTGph\n");
			sb.append("dmEvc2VjdXJpdHkvS2V5UmVwJFR5cGU7eHB0AANERVN1cgACW0Ks8xf4BghU4AIAAHhwAAAACD7Q\n");
			sb.append("W09R9z4ydAADUkFXfnIAGWphdmEuc2VjdXJpdHkuS2V5UmVwJFR5cGUAAAAAAAAAABIAAHhyAA5q\n");
			sb.append("YXZhLmxhbmcuRW51bQAAAAAAAAAAEgAAeHB0AAZTRUNSRVQ=");
			String encodedKeyString = sb.toString();
			// Base64-decoding the concatenated text yields the bytes of a Java object
			// serialization stream.
			byte[] bytes = Base64.decodeBase64(encodedKeyString.getBytes());

			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);

			// The cast requires the deserialized object to implement Key; a ClassCastException
			// here is wrapped by the catch below.
			key = (Key) ois.readObject();
		} catch (Exception e) {
			throw new RuntimeException(
					"Exception occurred in loading SecretKey.ser", e);
		}
	}
	

	
	/* SecretKey 생성 */
	public String createSecretKey() {
		try {
			String keyAlgorithm = "DES";
			KeyGenerator keygenerator = KeyGenerator.getInstance(keyAlgorithm);
			keygenerator.init(new SecureRandom());
			SecretKey key = keygenerator.generateKey();
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(key);
			oos.flush();

			// This output has the same format loadSecretKey decodes, so it can replace the
			// embedded text.
			return new String(Base64.encodeBase64(baos.toByteArray()));
		} catch (Exception e) {
			throw new RuntimeException(
					"Exception occurred in saving SecretKey.ser", e);
		}
	}
	
	
	/** DES Encryption */
	public String encode(String source) {
		// A null input is passed through as null instead of throwing.
		if (source == null) {
			return null;
		}
		
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, key);

			// PKCS5 padding rounds the UTF8 bytes up to a multiple of 8; for example, 5 bytes
			// become 8 bytes of ciphertext, which Base64 encodes to 12 characters, giving 17
			// characters once the prefix is added.
			byte[] stringBytes = source.getBytes(encoding);
			byte[] raw = cipher.doFinal(stringBytes);
			return PREFIX
					+ new String(Base64.encodeBase64(raw));

		} catch (Exception e) {
			throw new RuntimeException("Exception occurred in processing encoding", e);
		}
	}

	/** DES Decryption */
	public String decode(String source) {
		if (source == null) {
			return null;
		}
		
		if(!isDES(source)) {
			throw new RuntimeException("Is not DES encryption value.");
		}
		
		try {
			// The 5-character prefix is removed so that only the Base64 body is decoded.
			source = source.substring(PREFIX.length());
			
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, key);

			byte[] raw = Base64.decodeBase64(source.getBytes());
			// Ciphertext whose length or padding does not match fails here, and the failure is
			// wrapped in a RuntimeException.
			byte[] stringBytes = cipher.doFinal(raw);
			return new String(stringBytes, encoding);

		} catch (Exception e) {
			throw new RuntimeException("Exception occurred in processing decoding", e);
		}
	}

	public static boolean isDES(String source) {
		if(source == null) {
			return false;
		}
		// Only the prefix is checked, so text that merely starts with "{DES}" still passes and may
		// fail later, during decryption.
		return source.startsWith(PREFIX);
	}
	
	/* Test Code */
	public static void main(String[] args) throws Exception {
		DESEncryption cu = new DESEncryption();
		if (args.length < 1) {
			System.out.println("Usage : DESEncryption [value]");
		} else {
			System.out.println(cu.encode(args[0]));
		}
	}

}
