package com.obdera.frame.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the frame's file cipher: writes the stream to dest, each byte XORed with the bytes
 * of the key in turn (applying it twice gives the original).
 */
public class FileCipher {

	public static boolean transform(InputStream in, File dest, String key) {
		byte[] k = key.getBytes();
		byte[] buf = new byte[8192];
		long pos = 0;
		try (OutputStream out = new FileOutputStream(dest)) {
			for (int n; (n = in.read(buf)) > 0; pos += n) {
				for (int i = 0; i < n; i++) {
					buf[i] ^= k[(int) ((pos + i) % k.length)];
				}
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
