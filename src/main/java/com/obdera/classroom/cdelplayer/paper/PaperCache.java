/*
 * Saves and loads two files in a paper directory. paper.xml holds text encrypted with CryptoUtil
 * under KeyUtil's device key joined with a caller key. timelist.xml holds the time points. Loads
 * return null when a file is missing or reading fails, and a failed paper write is only logged.
 * readTimeList parses the time-node XML into TimeNode objects with times in seconds, and
 * saveTimeList hands writing to PaperXmlParser.
 */
package com.obdera.classroom.cdelplayer.paper;

import android.util.Xml;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.CryptoUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.KeyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 讲义的本地缓存：讲义目录中的 paper.xml（用本机密钥加密）与 timelist.xml（时间点）
 */
public class PaperCache {

	public static void savePaper(String paper, String dir, String key) {
		try (OutputStream out = new FileOutputStream(new File(dir, "paper.xml"))) {
			// The string from CryptoUtil.encrypt is stored as UTF-8 bytes; loadPaper reads it back
			// the same way and decrypts with the same combined key.
			out.write(CryptoUtil.encrypt(cacheKey(key), paper).getBytes("UTF-8"));
		} catch (Exception e) {
			Logger.error("PaperCache", e.toString());
		}
	}

	/** 本地讲义，没有或无法解密时为 null */
	public static String loadPaper(String dir, String key) {
		File file = new File(dir, "paper.xml");
		if (!file.exists()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads the whole file in 8 KB chunks; read returns -1 at end of file, which ends the
			// loop.
			for (int n; (n = in.read(buf)) > 0;) {
				data.write(buf, 0, n);
			}
			// Any exception while reading or decrypting is logged and yields null, as for a
			// missing file.
			return CryptoUtil.decrypt(cacheKey(key), data.toString("UTF-8"));
		} catch (Exception e) {
			Logger.error("PaperCache", e.toString());
			return null;
		}
	}

	public static void saveTimeList(List<TimeNode> timelist, String dir) {
		PaperXmlParser.writeTimeList(timelist, new File(dir, "timelist.xml"));
	}

	/** 本地时间点，没有时为 null */
	public static List<TimeNode> loadTimeList(String dir) {
		File file = new File(dir, "timelist.xml");
		if (!file.exists()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			return readTimeList(in);
		} catch (Exception e) {
			return null;
		}
	}

	/** 读 <ret><timeNode><timestart/><timeEnd/><id/></timeNode>…</ret>，时间为 mm:ss 或 HH:mm:ss */
	public static List<TimeNode> readTimeList(InputStream in) {
		List<TimeNode> list = new ArrayList<TimeNode>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			TimeNode node = null;
			// Only start tags matter. A timeNode tag creates a node and adds it to the list at
			// once, and the following timestart, timeEnd and id tags fill that latest node. Those
			// tags found before any timeNode are skipped by the null checks.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equalsIgnoreCase("timeNode")) {
					node = new TimeNode();
					list.add(node);
				} else if (node != null && name.equalsIgnoreCase("timestart")) {
					node.setStartTime(toSeconds(parser.nextText()));
				} else if (node != null && name.equalsIgnoreCase("timeEnd")) {
					node.setEndTime(toSeconds(parser.nextText()));
				} else if (node != null && name.equalsIgnoreCase("id")) {
					node.setId(parser.nextText().trim());
				}
			}
		} catch (Exception e) {
			Logger.error("PaperCache", e.toString());
			// Any parse error drops the whole list, so callers get null rather than partial data.
			return null;
		}
		return list;
	}

	private static int toSeconds(String time) {
		int seconds = 0;
		// Works left to right, multiplying by 60 before each part: "01:02:03" gives (1*60+2)*60+3
		// = 3723 and "02:30" gives 150. A non-numeric part throws NumberFormatException, which
		// readTimeList catches.
		for (String part : time.trim().split(":")) {
			seconds = seconds * 60 + Integer.parseInt(part.trim());
		}
		return seconds;
	}

	private static String cacheKey(String key) {
		// The device key comes first, followed by the caller's key.
		return KeyUtil.getKey(BaseApplication.appContext) + key;
	}
}
