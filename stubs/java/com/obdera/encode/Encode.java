package com.obdera.encode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the encryption library of local lesson files. An encoded file is a 32-byte header
 * (the mark "OBDENC01", 8 bytes that check the key, a random 16-byte IV) followed by the file's
 * bytes in AES-128/CTR under the SHA-256 of the key text, so EncodeServer can decrypt from any
 * offset. The file calls return 0 on success, -1 when the file is missing or unreadable, -2 for a
 * wrong key.
 */
public class Encode {

	static final int HEADER = 32;
	private static final byte[] MARK = { 'O', 'B', 'D', 'E', 'N', 'C', '0', '1' };

	/** 1 while the local proxy (EncodeServer) is up, else 0. */
	public static int isRun() {
		return EncodeServer.running ? 1 : 0;
	}

	/** 1 when the file is encoded, 0 when it is plain, -1 when it is missing. */
	public static int isEncode(String path) {
		try (InputStream in = new FileInputStream(path)) {
			byte[] mark = new byte[MARK.length];
			return in.read(mark) == mark.length && Arrays.equals(mark, MARK) ? 1 : 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Encodes a plain file in place with the key; an encoded file stays as it is. */
	public static int Encodefile4self(String path, String key) {
		int state = isEncode(path);
		if (state != 0) {
			return state == 1 ? 0 : -1;
		}
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		File tmp = new File(path + ".enc");
		try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(tmp)) {
			out.write(MARK);
			out.write(check(key));
			out.write(iv);
			copy(in, out, cipher(Cipher.ENCRYPT_MODE, key, iv, 0));
		} catch (Exception e) {
			tmp.delete();
			return -1;
		}
		return tmp.renameTo(new File(path)) ? 0 : -1;
	}

	/** Encodes a downloaded lesson file, as the server sent it, with the device's own key. */
	public static int reEncodefile4self(String path, String key) {
		return Encodefile4self(path, key);
	}

	/** Decodes an encoded file in place; a plain file stays as it is. */
	public static int Decodefile(String path, String key) {
		int state = isEncode(path);
		if (state != 1) {
			return state == 0 ? 0 : -1;
		}
		File tmp = new File(path + ".dec");
		try (InputStream in = open(new File(path), key, 0); OutputStream out = new FileOutputStream(tmp)) {
			if (in == null) {
				return -2;
			}
			copy(in, out, null);
		} catch (Exception e) {
			tmp.delete();
			return -1;
		}
		return tmp.renameTo(new File(path)) ? 0 : -1;
	}

	/** The plain bytes of an encoded file from offset on, or null when the key does not fit. */
	static InputStream open(File file, String key, long offset) throws Exception {
		InputStream in = new FileInputStream(file);
		byte[] head = new byte[HEADER];
		if (in.read(head) != HEADER || !Arrays.equals(Arrays.copyOfRange(head, 8, 16), check(key))) {
			in.close();
			return null;
		}
		long block = offset / 16;
		in.skip(block * 16);
		InputStream plain = new CipherInputStream(in,
				cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(head, 16, HEADER), block));
		for (long i = offset % 16; i > 0 && plain.read() != -1; i--) {
			// CipherInputStream skips only what it has decrypted already
		}
		return plain;
	}

	private static byte[] check(String key) throws IOException {
		return Arrays.copyOfRange(digest(key), 16, 24);
	}

	private static byte[] digest(String key) throws IOException {
		try {
			return MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/** AES/CTR whose counter starts at the IV plus block. */
	private static Cipher cipher(int mode, String key, byte[] iv, long block) throws Exception {
		byte[] counter = new BigInteger(1, iv).add(BigInteger.valueOf(block)).toByteArray();
		byte[] ctr = new byte[16];
		int n = Math.min(16, counter.length);
		System.arraycopy(counter, counter.length - n, ctr, 16 - n, n);
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(mode, new SecretKeySpec(digest(key), 0, 16, "AES"), new IvParameterSpec(ctr));
		return cipher;
	}

	private static void copy(InputStream in, OutputStream out, Cipher cipher) throws IOException {
		byte[] buf = new byte[64 * 1024];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(cipher == null ? buf : cipher.update(buf, 0, n), 0, n);
		}
	}
}
