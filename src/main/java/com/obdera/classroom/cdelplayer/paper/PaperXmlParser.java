/*
 * Reads the server's paper XML into a map with "code", "paper" (all nodeText bodies joined) and
 * "timelist" (TimeNode entries whose end is the next node's start). writeTimeList stores nodes in
 * a separate XML layout using timeNode, timestart, timeEnd and id elements.
 */
package com.obdera.classroom.cdelplayer.paper;

import android.util.Xml;

import com.obdera.frame.util.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PaperXmlParser {

	/**
	 * Exceptions are printed and whatever the map already holds is returned.
	 */
	public static Map<String, Object> parsePaperXml(InputStream inputStream) {
		Map<String, Object> map = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();

			List<TimeNode> timelist = new ArrayList<TimeNode>();
			TimeNode node = null;
			// 解析失败时沿用上一次的时间值
			int timems = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("ReturnCode")) {
						map.put("code", parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("ReturnHTML")) {
						StringBuffer buff = new StringBuffer();
						eventType = parser.next();
						// Walks every event inside ReturnHTML and stops at its closing tag. Text
						// events are allowed past the name test because they have no tag name.
						while (eventType == XmlPullParser.TEXT
								|| !parser.getName().equalsIgnoreCase(
										"ReturnHTML")) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								// A node is created at its start tag; nodeid and videotime then
								// fill that current node.
								if (parser.getName().equalsIgnoreCase("node")) {
									node = new TimeNode();
								} else if (parser.getName()
										.equalsIgnoreCase("nodeid")) {
									node.setId(parser.nextText());
								} else if (parser.getName().equalsIgnoreCase(
										"timestart")) {
									// 开始时间
									parser.nextText();
								} else if (parser.getName().equalsIgnoreCase(
										"videotime")) {
									// 当前节点的开始时间，同时是上一节点的结束时间
									try {
										// Sets the start time and closes the previous node. For
										// videotime 5000 and then 12000, the first node becomes
										// 5000–12000. The last node gets no end time here.
										timems = Integer.valueOf(parser
												.nextText());
									} catch (Exception e) {
										e.printStackTrace();
									}
									node.setStartTime(timems);
									int len = timelist.size();
									if (len > 0) {
										timelist.get(len - 1).setEndTime(timems);
									}
								} else if (parser.getName().equalsIgnoreCase(
										"nodeText")) {
									// nodeText bodies from all nodes are appended in document
									// order to form the paper string.
									buff.append(parser.nextText());
								}
								break;
							case XmlPullParser.END_TAG:
								if (parser.getName().equalsIgnoreCase("node")) {
									// A node joins the list only at its end tag, so the videotime
									// handler's len - 1 always points at the previous node.
									timelist.add(node);
								}
								break;
							}
							eventType = parser.next();
						}
						map.put("paper", buff.toString());
						map.put("timelist", timelist);
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the first event, so the map exists before any later put.
					map = new HashMap<String, Object>();
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	public static void writeTimeList(List<TimeNode> timelist, File f) {
		// A null list writes nothing. Otherwise the file is created if needed and overwritten, and
		// times are formatted with TimeUtil.formatTime.
		if (timelist != null) {
			FileOutputStream fos = null;
			try {
				if (!f.exists()) {
					f.createNewFile();
				}
				XmlSerializer serializer = Xml.newSerializer();
				fos = new FileOutputStream(f);
				serializer.setOutput(fos, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "ret");
				for (int i = 0, len = timelist.size(); i < len; i++) {
					serializer.startTag("", "timeNode");
					serializer.startTag("", "timestart");
					serializer.text(TimeUtil.formatTime(timelist.get(i)
							.getStartTime()));
					serializer.endTag("", "timestart");
					serializer.startTag("", "timeEnd");
					serializer.text(TimeUtil.formatTime(timelist.get(i)
							.getEndTime()));
					serializer.endTag("", "timeEnd");
					serializer.startTag("", "id");
					serializer.text(timelist.get(i).getId());
					serializer.endTag("", "id");
					serializer.endTag("", "timeNode");
				}
				serializer.endTag("", "ret");
				serializer.endDocument();
				fos.flush();
				fos.close();

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// Closing again after a successful close does no harm; on failure this is the only
				// close.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
