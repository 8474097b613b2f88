package com.obdera.encode;

import java.io.RandomAccessFile;

/**
 * Stand-in for the maker's media encoding library: a file is encoded in place by XORing each
 * byte with the bytes of the key in turn (encoding an encoded file restores it).
 */
public class Encode {

	public static void reEncodefile4self(String path, String key) throws Exception {
		byte[] k = key.getBytes("UTF-8");
		byte[] buf = new byte[8192];
		try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
			long pos = 0;
			for (int n; (n = file.read(buf)) > 0; pos += n) {
				for (int i = 0; i < n; i++) {
					buf[i] ^= k[(int) ((pos + i) % k.length)];
				}
				file.seek(pos);
				file.write(buf, 0, n);
			}
		}
	}
}
