/*
 * Converts server responses for a study app into maps and model objects, and builds the XML
 * playback report sent back to the server. Every method is static and the class has no fields, so
 * calls share no state here. Six readers walk an XmlPullParser event loop and use nested loops for
 * list elements, parsePost uses DOM, and parseChapters reads JSON. parseGroups, parseLoginTypes
 * and parseChapters also persist the objects they build through DAO classes while parsing, and
 * three methods wrap their work in a transaction on the DBHelper database. Failures are handled
 * per method: parsePost rethrows, and the others print the stack trace and return partial, empty
 * or null results.
 */
package com.obdera.chinaacc.jijiao.bj.phone.request;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Xml;

import com.obdera.chinaacc.util.Logger;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.BookInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.Category;
import com.obdera.chinaacc.jijiao.bj.phone.model.Chapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.Course;
import com.obdera.chinaacc.jijiao.bj.phone.model.ProfileField;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.model.SubjectInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.chinaacc.jijiao.bj.phone.service.AreaDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.LocalDataStore;
import com.obdera.frame.codec.StringDecoder;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.util.DeviceUtil;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.NumberUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ResponseParser {

    /**
     * 视频播放记录XML生成器
     * 
     * @param isRenew 为false时在第二个字段后写入agentID
     */
    public static String buildNodeXml(Context context, boolean isRenew, Cursor cursor) {
        // Stays empty unless the whole document is written. Any exception, such as a LastPlayTime
        // value that Integer.parseInt rejects, skips the assignment at the end, so the method
        // returns an empty string.
        String msg = "";
        ByteArrayOutputStream boutput = new ByteArrayOutputStream();
        XmlSerializer xmlSerializer;
        // Read once before the loop and written into every Node when isRenew is false.
        String agentId = AppPrefs.getAgentId();

        try {
            // 新建一个用来生成xml信息的XmlSerializer
            xmlSerializer = Xml.newSerializer();

            String deviceId = DeviceUtil.getDeviceId(context);
            // 两个参数，第一个输出的流，第二个xml的格式
            xmlSerializer.setOutput(boutput, "UTF-8");
            xmlSerializer.startDocument("UTF-8", true);
            // The header comes before any Node: the device ID, then a fixed Source value of 1.
            xmlSerializer.startTag("", "ret");
            xmlSerializer.startTag("", "DeviceID");
            xmlSerializer.text(deviceId);
            xmlSerializer.endTag("", "DeviceID");

            xmlSerializer.startTag("", "Source");
            xmlSerializer.text("1");
            xmlSerializer.endTag("", "Source");

            // Reads from the cursor's current position onward with moveToNext and leaves it after
            // the last row. The cursor is not closed here, so the caller must position it,
            // normally before the first row, and close it. Each row becomes one Node element.
            while (cursor.moveToNext()) {
                xmlSerializer.startTag("", "Node");
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Column names are used directly as element names, so the query's column names
                    // and aliases decide the XML element names.
                    xmlSerializer.startTag("", cursor.getColumnName(i));

                    if (null != cursor.getString(i)) {
                        if ("LastPlayTime".equals(cursor.getColumnName(i))) {
                            // Converts milliseconds to seconds with half-up rounding at scale 0.
                            // For example, 12500 gives 12.5, which rounds to 13, and 12499 gives
                            // 12.
                            BigDecimal d1 = new BigDecimal(Integer.parseInt(cursor.getString(i)));
                            BigDecimal d2 = new BigDecimal(1000);
                            d1 = d1.divide(d2, BigDecimal.ROUND_HALF_UP);
                            xmlSerializer.text(d1.intValue() + "");
                        } else {
                            xmlSerializer.text(cursor.getString(i));
                        }

                    } else {
                        // A null column still produces an empty element rather than being left
                        // out.
                        xmlSerializer.text("");

                    }
                    xmlSerializer.endTag("", cursor.getColumnName(i));
                    // agentid在第三个字段
                    if (!isRenew && i == 1) {
                        xmlSerializer.startTag("", "agentID");
                        xmlSerializer.text(agentId);
                        xmlSerializer.endTag("", "agentID");
                    }

                }

                xmlSerializer.endTag("", "Node");

            }
            xmlSerializer.endTag("", "ret");
            xmlSerializer.endDocument();
            boutput.flush();
            boutput.close();
            // 生成的xml文本~~~~
            msg = new String(boutput.toByteArray());

        } catch (Exception e) {

        }

        return msg;

    }

    /**
     * 回传接口解析
     * 
     * @param source 读取流
     */
    public static Map<String, String> parsePost(Object source) {
        // Sets code to 0 only when a msg element exists and has a child node, and to 1 when there
        // is no msg element at all. When msg is present but empty, no code key is set. time is
        // added only when a time element has a child. getElementsByTagName searches the whole
        // tree, so the first msg or time at any depth is used.
        InputStream inStream = null;
        Map<String, String> datas = new HashMap<String, String>();
        try {

            // source must be an InputStream; anything else fails the cast and is rethrown below.
            inStream = (InputStream) source;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder buider;
            buider = factory.newDocumentBuilder();
            Document document;
            document = buider.parse(inStream);

            // 得到xml根元素
            Element root = document.getDocumentElement();
            // 取得msg和time节点列表
            NodeList nList = root.getElementsByTagName("msg");
            NodeList nTList = root.getElementsByTagName("time");

            Node n = nList.item(0);
            Node t = nTList.item(0);

            if (n != null) {
                if (n.getFirstChild() != null) {
                    datas.put("code", "0");
                }

            } else {
                datas.put("code", "1");
            }

            if (t != null && t.getFirstChild() != null) {
                datas.put("time", t.getFirstChild().getNodeValue());
            }

        } catch (Exception e) {
            // Failures are rethrown as unchecked exceptions, so callers get no partial map from
            // this method.
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return datas;

    }

    /**
     * 学习点列表
     * 
     * @param is 读取流
     */
    @SuppressWarnings("unused")
	public static Map<String, Object> parsePointList(InputStream is) {
        // Stays null until the START_DOCUMENT event creates it. A pull parser reports that event
        // first, so the map exists before any tag is handled. If setInput throws, null is
        // returned; a later exception returns whatever was filled so far.
        Map<String, Object> data = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, "UTF-8");
            // 当前xml解析事件

            int nEventCode = parser.getEventType();
            /*
             * 开始解析xml文件，为什么是while :如果没有到结束继续往下读。 如果标签里面的内容没有结束（即嵌套了别的标签）即判断相应的节点信息。
             */
            while (nEventCode != XmlPullParser.END_DOCUMENT) {
                switch (nEventCode) {
                // 这一点就是还未开始xml文件呢，这里可以初始化在xml中定义的存放对象呀，什么的
                    case XmlPullParser.START_DOCUMENT:
                        data = new HashMap<String, Object>();
                        break;

                    case XmlPullParser.START_TAG: // xml标签开始
                        // Tag names are matched case-insensitively. If code, msg or totalRecord
                        // appears twice, the last value overwrites the first.
                        if (parser.getName().equalsIgnoreCase("code")) {
                            data.put("code", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("msg")) {
                            data.put("msg", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("totalRecord")) {
                            data.put("totalRecord", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("items")) {
                            // The items element is consumed by its own loop up to its end tag, so
                            // record children never reach the outer switch. The outer loop's
                            // next() then moves past the items end tag.
                            List<BookInfo> points = null;
                            BookInfo point = null;
                            points = new ArrayList<BookInfo>();
                            nEventCode = parser.next();
                            while (!(nEventCode == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase(
                                    "items"))) {
                                // 解析每个item
                                switch (nEventCode) {
                                    case XmlPullParser.START_TAG: // xml标签开始

                                        // Each record element yields one BookInfo, which is added
                                        // at the record end tag even when none of its children are
                                        // recognised.
                                        if (parser.getName().equalsIgnoreCase("record")) {
                                            point = new BookInfo();
                                            nEventCode = parser.next();
                                            while (!(nEventCode == XmlPullParser.END_TAG && parser.getName()
                                                    .equalsIgnoreCase("record"))) {
                                                switch (nEventCode) {
                                                    case XmlPullParser.START_TAG: // xml标签开始
                                                        // Server fields go into BookInfo setters with other
                                                        // names: PointID to bookId, VideoID (after
                                                        // HttpUtils.normalize) to courseId, PointName to
                                                        // typeId, PointTime to title, backTime to content,
                                                        // and TestID to status. Readers of the points list
                                                        // must use this mapping.
                                                        if (parser.getName().equalsIgnoreCase("PointID")) {
                                                            point.setBookId(parser.nextText());
                                                        } else if (parser.getName().equalsIgnoreCase("VideoID")) {
                                                            point.setCourseId(HttpUtils.normalize(parser.nextText()));
                                                        } else if (parser.getName().equalsIgnoreCase("PointName")) {
                                                            point.setTypeId(parser.nextText());
                                                        } else if (parser.getName().equalsIgnoreCase("PointTime")) {
                                                            point.setTitle(parser.nextText());
                                                        } else if (parser.getName().equalsIgnoreCase("backTime")) {
                                                            point.setContent(parser.nextText());

                                                        } else if (parser.getName().equalsIgnoreCase("TestID")) {
                                                            point.setStatus(parser.nextText());
                                                        }
                                                        break;
                                                }
                                                nEventCode = parser.next();
                                            }
                                            points.add(point);
                                        }
                                        break;
                                }
                                nEventCode = parser.next();
                            }
                            // The points key exists only when the response had an items element;
                            // an items element with no records gives an empty list.
                            data.put("points", points);

                        }
                        break;
                }
                // 只要没到xml文件结束，就往下一个节点走。最主要的目的只有一个：推动xml往下走
                nEventCode = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 解析所有地区的xml
     */
	@SuppressWarnings("unused")
	public static Map<String, Object> parseGroups(Object source) {
        // Builds Course objects, each with its Region list, and saves each one through AreaDao as
        // soon as its closing tag is read. Tag names here are matched with exact case. The result
        // always holds a groups list, plus code when a code tag was seen.
        org.xmlpull.v1.XmlPullParser input = Xml.newPullParser();
        Map<String, Object> data = new HashMap<String, Object>();
        Course course = null;
        List<Course> courses = new ArrayList<Course>();
        Region region = null;
        List<Region> regions = null;

        // The transaction is opened before any AreaDao save and marked successful only after the
        // whole stream parses. Writes made on this database inside it are discarded when it ends
        // without that mark.
        SQLiteDatabase db = DBHelper.getInstance().getDatabase();
        db.beginTransaction();
        
        try {
            input.setInput((InputStream) source, "utf-8");

            int type = input.getEventType();

            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("code".equals(input.getName())) {
                            data.put("code", input.nextText());
                        } else if ("a".equals(input.getName())) {
                            course = new Course();
                        } else if ("id".equals(input.getName())) {
                            course.setId(input.nextText());
                        } else if ("index".equals(input.getName())) {
                            course.setPosition(input.nextText());
                        } else if ("title".equals(input.getName())) {
                            course.setTitle(input.nextText());
                        } else if ("acode".equals(input.getName())) {
                            course.setCode(input.nextText());
                        } else if ("isExam".equals(input.getName())) {
                            course.setIsExam(input.nextText());
                        } else if ("isSimulation".equals(input.getName())) {
                            course.setIsSimulation(input.nextText());
                        } else if ("alist".equals(input.getName())) {
                            // Inside alist, the same tag names fill Region objects instead of the
                            // course, because this loop consumes every event up to the alist end
                            // tag.
                            regions = new ArrayList<Region>();
                            String s = null;
                            // Ends on the first event named alist after the start tag, which is
                            // its end tag. Text events have a null name and keep the loop running.
                            // The first pass sees the alist start tag itself, which matches no
                            // region field.
                            while (!"alist".equals(s)) {
                                switch (type) {
                                    case XmlPullParser.START_TAG:
                                        if ("aShow".equals(input.getName())) {
                                            region = new Region();
                                        } else if ("id".equals(input.getName())) {
                                            region.setId(input.nextText());
                                        } else if ("isFree".equals(input.getName())) {
                                            region.setIsFree(input.nextText());
                                        } else if ("areaId".equals(input.getName())) {
                                            region.setAreaId(input.nextText());
                                        } else if ("title".equals(input.getName())) {
                                            region.setTitle(input.nextText());
                                        } else if ("acode".equals(input.getName())) {
                                            region.setCode(input.nextText());
                                        } else if ("isExam".equals(input.getName())) {
                                            region.setIsExam(input.nextText());
                                        } else if ("isSimulation".equals(input.getName())) {
                                            region.setIsSimulation(input.nextText());
                                        }
                                        break;
                                    case XmlPullParser.END_TAG:
                                        if ("aShow".equals(input.getName())) {
                                        	// Each region is linked to its enclosing course
                                        	// through the course id, which must therefore appear
                                        	// before alist.
                                        	region.setPid(course.getId());
                                            regions.add(region);
                                            AreaDao.saveRegion(region);
                                        }
                                        break;
                                }
                                type = input.next();
                                s = input.getName();
                            }
                            course.setRegions(regions);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A course is listed and saved only at its end tag, after its regions have
                        // been attached.
                        if ("a".equals(input.getName())) {
                            courses.add(course);
                            AreaDao.saveProvince(course);
                        }
                        break;
                    default:
                        break;
                }
                type = input.next();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the caller gets an empty groups list even if some saves were already
            // issued; those are discarded with the transaction.
            courses.clear();
        }
        db.endTransaction();
        data.put("groups", courses);
        return data;
    }

    /**
     * 解析用户个人信息
     */
    @SuppressWarnings("unused")
	public static Map<String, String> parseUserInfo(Object source) {
        // Reads a flat set of user fields by case-insensitive tag name into a string map. A nested
        // element with the same name overwrites an earlier value, so the last one wins. Returns
        // null if setInput fails.
        XmlPullParser parser = Xml.newPullParser();
        Map<String, String> data = null;
        try {
            parser.setInput((InputStream) source, "UTF-8");
            // 当前xml解析事件
            int nEventCode = parser.getEventType();
            /*
             * 开始解析xml文件，为什么是while :如果没有到结束继续往下读。 如果标签里面的内容没有结束（即嵌套了别的标签）即判断相应的节点信息。
             */
            while (nEventCode != XmlPullParser.END_DOCUMENT) {
                switch (nEventCode) {
                // 这一点就是还未开始xml文件呢，这里可以初始化在xml中定义的存放对象呀，什么的
                    case XmlPullParser.START_DOCUMENT:
                        data = new HashMap<String, String>();
                        break;

                    case XmlPullParser.START_TAG: // xml标签开始
                        if (parser.getName().equalsIgnoreCase("code")) {
                            data.put("code", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("uid")) {
                            data.put("uid", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("areaId")) {
                            data.put("areaId", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("userId")) {
                            data.put("userId", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("MemberID")) {
                            data.put("MemberID", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("isPay")) {
                            data.put("isPay", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("OpenCourse")) {
                            data.put("OpenCourse", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("moreInfo")) {
                            data.put("moreInfo", parser.nextText());
                        }
                        break;
                }
                // 只要没到xml文件结束，就往下一个节点走。最主要的目的只有一个：推动xml往下走
                nEventCode = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 解析用户个人信息及用户列表
     */
    @SuppressWarnings("unused")
	public static Map<String, Object> parseUserList(Object source) {
    	// Reads the same top-level user fields as parseUserInfo, then turns the ulist element into
    	// a users list of Category objects. Tags that appear after ulist but still inside ret are
    	// skipped by the list loop and never reach the map.
    	org.xmlpull.v1.XmlPullParser input = Xml.newPullParser();
    	Map<String, Object> data = null;
        Category category = null;
        List<Category> categorys = null;

        // The transaction is marked successful and ended after the try, whether or not parsing
        // threw.
        SQLiteDatabase db = DBHelper.getInstance().getDatabase();
        db.beginTransaction();
        
        try {
            input.setInput((InputStream) source, "UTF-8");

            int type = input.getEventType();

            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        data = new HashMap<String, Object>();

                        break;
                    case XmlPullParser.START_TAG:
                    	if (input.getName().equalsIgnoreCase("code")) {
							data.put("code", input.nextText());
						} else if (input.getName().equalsIgnoreCase("uid")) {
							data.put("uid", input.nextText());
						} else if (input.getName().equalsIgnoreCase("areaId")) {
							data.put("areaId", input.nextText());
						} else if (input.getName().equalsIgnoreCase("userId")) {
							data.put("userId", input.nextText());
						} else if (input.getName().equalsIgnoreCase("MemberID")) {
							data.put("MemberID", input.nextText());
						} else if (input.getName().equalsIgnoreCase("isPay")) {
							data.put("isPay", input.nextText());
						} else if (input.getName().equalsIgnoreCase("OpenCourse")) {
							data.put("OpenCourse", input.nextText());
						} else if (input.getName().equalsIgnoreCase("moreInfo")) {
							data.put("moreInfo", input.nextText());
						} else if (input.getName().equalsIgnoreCase("ulist")) {
							categorys = new ArrayList<Category>();
							// Text events have no name, so the type check comes first and getName
							// is never called on them. The loop runs until the event named ret,
							// which means ulist is expected to be the last child of ret.
							while ((type==XmlPullParser.TEXT)||!(input.getName().equalsIgnoreCase("ret"))) {
							switch (type) {
							case XmlPullParser.START_TAG:
								if (input.getName().equalsIgnoreCase("user")) {
									// Runs until the ulist end tag. Its first pass re-examines the
									// current user start tag, which creates the first Category.
									while ((type==XmlPullParser.TEXT)||!(input.getName().equalsIgnoreCase("ulist"))) {
										switch (type) {
										case XmlPullParser.START_TAG:
											if (input.getName().equalsIgnoreCase("user")) {
												category = new Category();
											} else if (input.getName().equalsIgnoreCase("uid")) {
												category.setCategoryId(input.nextText());
											} else if (input.getName().equalsIgnoreCase("areaId")) {
												category.setParentId(input.nextText());
											} else if (input.getName().equalsIgnoreCase("userID")) {
												category.setCategoryName(input.nextText());
											} else if (input.getName().equalsIgnoreCase("MemberID")) {
												category.setSortOrder(input.nextText());
											} else if (input.getName().equalsIgnoreCase("isPay")) {
												category.setRemark(input.nextText());
											} else if (input.getName().equalsIgnoreCase("OpenStudy")) {
												category.setStatus(input.nextText());
											} 
											break;
										case XmlPullParser.END_TAG:
											if (input.getName().equalsIgnoreCase("user")) {
												categorys.add(category);
											}
											break;
										}
										type = input.next();
									}
								} 
								
								break;
							}
							type = input.next();
							}
							// The users key is present only when the response contained ulist.
							data.put("users", categorys);
						}
                        break;
                }
                type = input.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return data;
    }

    /**
     * Builds one SubjectInfo per xtype element, attaches its fieldlist as ProfileField items, and
     * saves both through LocalDataStore as they close, without a transaction. The result always
     * contains a logintype list; after an exception it holds only the entries completed so far.
     */
    @SuppressWarnings("unused")
	public static Map<String, Object> parseLoginTypes(Object source) {
        InputStream is = null;
        SubjectInfo loginType = null;
        List<SubjectInfo> loginTypes = new ArrayList<SubjectInfo>();
        XmlPullParser parser = Xml.newPullParser();
        Map<String, Object> data = new HashMap<String, Object>();
        try {
            is = (InputStream) source;
            parser.setInput(is, "utf-8");
            // 开始解析
            int nEventCode = parser.getEventType();

            while (nEventCode != XmlPullParser.END_DOCUMENT) {
                switch (nEventCode) {
                    case XmlPullParser.START_TAG: // xml标签开始

                        if (parser.getName().equalsIgnoreCase("code")) {
                            data.put("code", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("xtype")) {
                            // Every field tag below assumes an xtype has already started;
                            // otherwise loginType is null and parsing ends in the catch.
                            loginType = new SubjectInfo();
                        } else if (parser.getName().equalsIgnoreCase("loginTypeID")) {
                            // Fields map to SubjectInfo setters: loginTypeID to subjectId, agentID
                            // to subjectName, typename to subjectCode, shortname to remark,
                            // loginurl to subjectType, loginmemo to subjectLevel, LockScreenSecond
                            // to parentId, and StudyMemo to sortOrder.
                            loginType.setSubjectId(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("agentID")) {
                            loginType.setSubjectName(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("typename")) {
                            loginType.setSubjectCode(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("shortname")) {
                            loginType.setRemark(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("loginurl")) {
                            loginType.setSubjectType(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("loginmemo")) {
                            loginType.setSubjectLevel(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("LockScreenSecond")) {
                            loginType.setParentId(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("StudyMemo")) {
                            loginType.setSortOrder(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("fieldlist")) {
                            List<ProfileField> fields = null;
                            ProfileField field = null;
                            fields = new ArrayList<ProfileField>();
                            String s = null;
                            // Ends at the fieldlist end tag. Text events have a null name, which
                            // keeps the loop going.
                            while (!"fieldlist".equals(s)) {
                                switch (nEventCode) {
                                    case XmlPullParser.START_TAG:
                                        if (parser.getName().equalsIgnoreCase("Field")) {

                                            // Attributes are read by position, so each Field
                                            // element must carry at least two attributes, with the
                                            // type first and the order second. They are read
                                            // before nextText, which moves the parser past the
                                            // element.
                                            String attr0 = parser.getAttributeValue(0);
                                            String attr1 = parser.getAttributeValue(1);
                                            field = new ProfileField();
                                            field.setType(attr0);
                                            field.setOrder(attr1);
                                            field.setName(parser.nextText());
                                            // Takes the login type id read so far, so loginTypeID
                                            // has to appear before fieldlist within the xtype.
                                            field.setLoginType(loginType.getSubjectId());
                                            fields.add(field);

                                            // Each field is stored as soon as it is read, keyed by
                                            // the subjectName taken from the agentID tag.
                                            LocalDataStore.updateLoginTypeField(field,loginType.getSubjectName());
                                        }
                                        break;
                                }
                                nEventCode = parser.next();
                                s = parser.getName();
                            }
                            loginType.setItems(fields);
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        // A login type is listed and saved only at its xtype end tag, once its
                        // fields are attached.
                        if (parser.getName().equalsIgnoreCase("xtype")) {
                            loginTypes.add(loginType);
                            LocalDataStore.saveUserLogin(loginType);
                        }
                        break;
                }
                // 只要没到xml文件结束，就往下一个节点走。最主要的目的只有一个：推动xml往下走
                nEventCode = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.put("logintype", loginTypes);
        return data;
    }

    /**
     * 解析视频信息
     * 
     * @param cwId 课件ID
     * @param courseId 课程ID
     * @param result 接口返回的json文本
     */
    public static ArrayList<Chapter> parseChapters(Context context, String cwId, String courseId, String result) {
    	// Builds chapters and their videos from the JSON result and saves each one through
    	// CourseDao inside one transaction. Returns null when the result is empty, when code is
    	// not 1, when chapterlist is empty, or when any step throws; otherwise it returns the
    	// chapter list.
    	SQLiteDatabase db = DBHelper.getInstance().getDatabase();
        db.beginTransaction();
        
        ArrayList<Chapter> chapters = null;
        
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonChapters = new JSONObject(result);
                // optInt gives 0 when code is missing, so such a response is treated like any code
                // other than 1.
                int code = jsonChapters.optInt("code");

                if (code == 1) {
                    String json = jsonChapters.optString("ret");

                    // The ret value is a string that is passed through StringDecoder.decode and
                    // then parsed as a JSON object.
                    json = StringDecoder.decode(json);

                    JSONObject ret = new JSONObject(json);
                    JSONArray jsonChapterArr = ret.optJSONArray("chapterlist");
                    String updateTime = ret.optString("updateTime");
                    int size = jsonChapterArr.length();
                    if (size > 0) {
                        chapters = new ArrayList<Chapter>();
                        for (int i = 0; i < size; i++) {
                            Chapter chapter = new Chapter();

                            JSONObject jsonChapter = jsonChapterArr.optJSONObject(i);
                            chapter.setChapterID(jsonChapter.optString("chapterid"));
                            // The key is read as chaptertname, exactly as spelled here.
                            chapter.setChapterName(jsonChapter.optString("chaptertname"));
                            chapter.setSequence(jsonChapter.optString("order"));
                            chapter.setCwId(cwId);

                            JSONArray jsonVideoArr = jsonChapter.optJSONArray("videoChapterList");
                            
                            // A chapter without videoChapterList counts as having zero videos
                            // instead of failing.
                            int size2 = jsonVideoArr == null ? 0 : jsonVideoArr.length();
                            // An empty list is set first, so a chapter with no videos never has a
                            // null video list.
                            chapter.setVideos(new ArrayList<VideoItem>());
                            if (size2 > 0) {
                                ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
                                for (int j = 0; j < size2; j++) {
                                    VideoItem video = new VideoItem();

                                    JSONObject jsonVideo = jsonVideoArr.optJSONObject(j);
                                    // A blank videoname, even one of only spaces, falls back to
                                    // title. For example, videoname " " with title "Intro" gives
                                    // "Intro".
                                    if (!jsonVideo.optString("videoname").trim().equals("")) {
                                        video.setTitle(jsonVideo.optString("videoname"));
                                    } else {
                                        video.setTitle(jsonVideo.optString("title"));
                                    }
                                    video.setDemotype(jsonVideo.optString("demotype"));
                                    video.setSequence(jsonVideo.optString("videoOrder"));
                                    video.setChapterId(jsonVideo.optString("chapterid"));
                                    
                                    video.setAudioUrl(jsonVideo.optString("audiourl"));
                                    video.setVideoUrl(jsonVideo.optString("videourl"));
                                    video.setNodeId(jsonVideo.optString("NodeID"));
                                    video.setLength(NumberUtils.parse(jsonVideo.optString("length")));
                                    video.setCourseId(courseId);
                                    video.setCwId(cwId);

                                    videos.add(video);
                                    // Each video is saved before its chapter, and both get the
                                    // cwId passed in; videos also get the courseId passed in.
                                    CourseDao.saveVideo(context, video);
                                }
                                chapter.setVideos(videos);
                            }
                            chapters.add(chapter);
                            CourseDao.saveChapter(chapter);
                        }
                    }
                }
            }
            // Also reached when nothing was parsed, committing an empty transaction.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the caller gets null, and saves already made inside the transaction are
            // discarded when it ends unmarked.
            chapters = null;
        }
        db.endTransaction();
        // The same log line is written on every path, including failures.
        Logger.log("debug", "SelectExamActivity parseVideo: 成功");
        return chapters;
    }

    /**
     * Collects exam and user fields by case-insensitive tag name into a flat string map created at
     * START_DOCUMENT. If id, title or another name appears at several depths, the last one read
     * wins. Returns null if setInput throws; a later exception returns the partial map.
     */
    @SuppressWarnings("unused")
	public static Map<String, String> parseExamInfo(Object source) {
        XmlPullParser parser = Xml.newPullParser();
        Map<String, String> data = null;
        try {
            parser.setInput((InputStream) source, "UTF-8");
            // 当前xml解析事件
            int nEventCode = parser.getEventType();
            /*
             * 开始解析xml文件，为什么是while :如果没有到结束继续往下读。 如果标签里面的内容没有结束（即嵌套了别的标签）即判断相应的节点信息。
             */
            while (nEventCode != XmlPullParser.END_DOCUMENT) {
                switch (nEventCode) {
                // 这一点就是还未开始xml文件呢，这里可以初始化在xml中定义的存放对象呀，什么的
                    case XmlPullParser.START_DOCUMENT:
                        data = new HashMap<String, String>();
                        break;

                    case XmlPullParser.START_TAG: // xml标签开始
                        if (parser.getName().equalsIgnoreCase("code")) {
                            data.put("code", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("uid")) {
                            data.put("uid", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("MemberID")) {
                            data.put("MemberID", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("agentID")) {
                            data.put("agentID", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("isPay")) {
                            data.put("isPay", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("OpenCourse")) {
                            data.put("OpenCourse", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("moreInfo")) {
                            data.put("moreInfo", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("id")) {
                            data.put("id", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("title")) {
                            data.put("title", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("isExam")) {
                            data.put("isExam", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("isSimulation")) {
                            data.put("isSimulation", parser.nextText());
                        }

                        break;
                }
                // 只要没到xml文件结束，就往下一个节点走。最主要的目的只有一个：推动xml往下走
                nEventCode = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
