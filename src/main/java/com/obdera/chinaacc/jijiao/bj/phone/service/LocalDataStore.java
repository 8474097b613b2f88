/*
 * Static helpers that read and write four local tables through the DBHelper singleton:
 * BASE_USER_FIELD, BASE_USER_LOGIN, BASE_USER_DATE and INSTRUCTION. getUserLogins loads one
 * agent's login rows and, for each row, runs getLoginTypeFields to attach that login type's
 * fields, so it issues one extra query per row. Most writers use update-then-insert: if the update
 * touches no row, the same values are inserted. saveLoginTypeField works differently: it queries
 * first, inserting on zero matches and updating on exactly one. User dates are keyed by the uid
 * from AppPrefs rather than by a parameter.
 */
package com.obdera.chinaacc.jijiao.bj.phone.service;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.InfoEntry;
import com.obdera.chinaacc.jijiao.bj.phone.model.ProfileField;
import com.obdera.chinaacc.jijiao.bj.phone.model.SubjectInfo;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库操作
 *
 */
public class LocalDataStore {
    private static final String TAG = LocalDataStore.class.getSimpleName();

    /**
     * 获取User_Field字段
     *
     * @param loginType
     * @param agentID
     */
    public static List<ProfileField> getLoginTypeFields(String loginType, String agentID) {
        // The result is never null. With no matching rows this empty list is returned.
        List<ProfileField> fields = new ArrayList<ProfileField>();
        // DISTINCT applies to all five selected columns; the parentheses around name only group.
        // Rows collapse only when name, order1, type, value and uid are all equal. Results come
        // back sorted by order1.
        String sql = "select distinct(name),order1,type ,value,uid from " + "BASE_USER_FIELD" + " where "
                + "loginTypeID" + "=? and " + "agentID" + " = ?" + " order by " + "order1" + " asc";
        String[] selectionArgs = {
                loginType, agentID
        };
        Cursor cursor = DBHelper.getInstance().rawQuery(sql, selectionArgs);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            fields = new ArrayList<ProfileField>();
            do {
                ProfileField field = new ProfileField();
                // Only order, type, value, name and uid are filled in. The returned fields do not
                // carry their loginTypeID or agentID.
                field.setOrder(cursor.getString(cursor.getColumnIndex("order1")));
                field.setType(cursor.getString(cursor.getColumnIndex("type")));
                field.setValue(cursor.getString(cursor.getColumnIndex("value")));
                field.setName(cursor.getString(cursor.getColumnIndex("name")));
                field.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                fields.add(field);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return fields;
    }

    /**
     * 获取带有字段的所有科目信息
     *
     */
    public static List<SubjectInfo> getUserLogins(String agentId) {
        // Returns null, not an empty list, when the agent has no login rows, so callers must check
        // for null.
        List<SubjectInfo> subs = null;
        String sql = "select * from " + "BASE_USER_LOGIN" + " where agentId" + "=?";
        // String.valueOf turns a null agentId into the text "null" for the binding. The nested
        // field query, however, receives the raw agentId.
        String[] selectionArgs = {
                String.valueOf(agentId)
        };
        Logger.info("info", sql);
        Cursor cursor = DBHelper.getInstance().rawQuery(sql, selectionArgs);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            subs = new ArrayList<SubjectInfo>();
            do {
                SubjectInfo sub = new SubjectInfo();
                // Column-to-property mapping, which saveUserLogin mirrors when writing:
                // name→subjectCode, memo→subjectLevel, StudyMemo→sortOrder, loginUrl→subjectType,
                // LockScreenSecond→parentId, loginTypeID→subjectId, shortname→remark. subjectName
                // is not set here.
                sub.setSubjectCode(cursor.getString(cursor.getColumnIndex("name")));
                sub.setSubjectLevel(cursor.getString(cursor.getColumnIndex("memo")));
                sub.setSortOrder(cursor.getString(cursor.getColumnIndex("StudyMemo")));
                sub.setSubjectType(cursor.getString(cursor.getColumnIndex("loginUrl")));
                sub.setParentId(cursor.getString(cursor.getColumnIndex("LockScreenSecond")));
                String loginType = cursor.getString(cursor.getColumnIndex("loginTypeID"));
                sub.setSubjectId(loginType);
                sub.setRemark(cursor.getString(cursor.getColumnIndex("shortname")));
                // This runs a separate BASE_USER_FIELD query per login row, filtered by the same
                // agent.
                List<ProfileField> fields = getLoginTypeFields(loginType, agentId);
                sub.setItems(fields);
                subs.add(sub);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return subs;
    }

    /**
     * @param field   保存科目字段
     * @param agentId 代理ID
     */
    public static void saveLoginTypeField(ProfileField field, String agentId) {
        Cursor cursor = null;
        String loginType = field.getLoginType();
        String order = field.getOrder();
        String uid = field.getUid();
        String value = field.getValue();
        String name = field.getName();
        String type = field.getType();
        // An existing field is identified by the triple (loginTypeID, order1, agentID).
        String sql = "select * from " + "BASE_USER_FIELD" + " where " + "loginTypeID" + "=? and " + "order1"
                + "=? and " + "agentID" + "=?";
        String[] selectionArgs = {
                loginType, order, agentId
        };
        try {
            cursor = DBHelper.getInstance().rawQuery(sql, selectionArgs);
            // 组织需要存入的数据
            ContentValues values = new ContentValues();
            values.put("loginTypeID", loginType);
            values.put("order1", order);
            values.put("type", type);
            values.put("value", value);
            values.put("name", name);
            values.put("uid", uid);
            values.put("agentID", agentId);

            int count = cursor.getCount();
            // Zero matches inserts a new row and exactly one match updates it. If two or more rows
            // already match, nothing is written.
            if (count < 1) {
                DBHelper.getInstance().insert(" BASE_USER_FIELD", null, values);
            } else if (count == 1) {
                String where = "loginTypeID" + "=? and " + "order1" + "=? and " + "agentID" + "=? ";
                String[] whereArgs = {
                        loginType, order, agentId
                };
                DBHelper.getInstance().update("BASE_USER_FIELD", values, where, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor even when the query or a write throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    public static void saveUserLogin(SubjectInfo sub) {
        Logger.info("info", sub.toString());
        // The agent id is taken from subjectName. The same value is written to agentId below.
        String agentID = sub.getSubjectName();
        String loginTypeID = sub.getSubjectId();
        String name = sub.getSubjectCode();
        // name is part of the match, so saving a login with a changed name leaves the old row in
        // place and inserts a new one.
        String sql = "agentId= ? and loginTypeID = ?and name = ?";
        String[] whereArgs = {
                agentID, loginTypeID, name
        };
        // 组织需要存入的数据
        ContentValues values = new ContentValues();
        values.put("name", sub.getSubjectCode());
        values.put("memo", sub.getSubjectLevel());
        values.put("agentId", sub.getSubjectName());
        values.put("loginTypeID", sub.getSubjectId());
        values.put("LockScreenSecond", sub.getParentId());
        values.put("StudyMemo", sub.getSortOrder());
        values.put("loginUrl", sub.getSubjectType());
        values.put("shortname", sub.getRemark());
        // update returns the number of rows changed. Zero means no row matched, so the same values
        // are inserted instead.
        int count = DBHelper.getInstance().update("BASE_USER_LOGIN", values, sql, whereArgs);
        if (count <= 0) {
            DBHelper.getInstance().insert("BASE_USER_LOGIN", null, values);
        }
    }

    /**
     * 更新每个科目字段信息
     *
     * @param field 科目字段
     * @param agent 代理ID
     */
    public static void updateLoginTypeField(ProfileField field, String agent) {
        String loginType = field.getLoginType();
        String order = field.getOrder();
        String sql = "loginTypeID= ? and " + "order1" + " = ? and " + "agentID" + " = ?";
        String[] whereArgs = {
                loginType, order, agent
        };
        // 组织需要存入的数据
        ContentValues values = new ContentValues();
        values.put("type", field.getType());
        values.put("order1", field.getOrder());
        values.put("name", field.getName());
        values.put("loginTypeID", field.getLoginType());
        values.put("agentID", agent);
        int can = DBHelper.getInstance().update("BASE_USER_FIELD", values, sql, whereArgs);
        Logger.debug(TAG, "updateLoginTypeField" + " can: " + can);
        if (can <= 0) {
            long id = DBHelper.getInstance().insert("BASE_USER_FIELD", null, values);
            Logger.debug(TAG, "updateLoginTypeField" + " id: " + id + " agentID: " + agent + " field: "
                    + field.toString());
        }
    }

    /**
     * 保存用户日期信息
     *
     * @param ie
     */
    public static void saveUserDate(InfoEntry ie) {
        // A null entry is ignored.
        if (ie == null) {
            return;
        }
        // At most one row per (uid, userDateType) is maintained: an existing one is overwritten,
        // otherwise a new one is inserted.
        String uid = AppPrefs.getUid();
        String type = ie.getUserDateType();
        String sql = "uid = ? and userDateType = ?";
        String[] whereArgs = {
                uid, type
        };
        // 组织需要存入的数据
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("userDateType", ie.getUserDateType());
        values.put("userDate", ie.getUserDate());
        int can = DBHelper.getInstance().update("BASE_USER_DATE", values, sql, whereArgs);
        if (can <= 0) {
            DBHelper.getInstance().insert("BASE_USER_DATE", null, values);
        }
    }

    /**
     * 获取用户日期列表
     *
     */
    public static List<InfoEntry> getUserDates() {
        List<InfoEntry> ins = new ArrayList<InfoEntry>();
        String sql = "select userDateType,userDate from BASE_USER_DATE where uid = ?";
        String[] whereArgs = {
            AppPrefs.getUid()
        };
        Cursor cursor = DBHelper.getInstance().rawQuery(sql, whereArgs);
        // moveToNext starts before the first row, so this loop reads every row. It yields an empty
        // list when there are none.
        while (cursor.moveToNext()) {
            InfoEntry ie = new InfoEntry();
            ie.setUserDateType(cursor.getString(cursor.getColumnIndex("userDateType")));
            ie.setUserDate(cursor.getString(cursor.getColumnIndex("userDate")));
            ins.add(ie);
        }
        cursor.close();
        return ins;
    }

    /**
     * 保存使用说明
     *
     * @param areaId
     * @param content
     */
    public static void insertInstruction(String areaId, String content) {
        // A null content is skipped. Repeated calls for the same areaId add further rows rather
        // than replacing the existing one.
        if (content != null) {
            ContentValues values = new ContentValues();
            values.put("areaId", areaId);
            values.put("content", content);
            DBHelper.getInstance().insert("INSTRUCTION", null, values);
        }
    }

    public static void deleteInstruction(String areaId) {
        String[] args = {
            areaId
        };
        // The cast selects the execSQL overload that takes bind arguments, so areaId is bound to
        // the placeholder.
        DBHelper.getInstance().execSQL("delete from INSTRUCTION where areaId = ?", (Object[]) args);
    }

    public static String getInstruction(String areaId) {
        String[] args = {
            areaId
        };
        // Returns an empty string when the area has no stored instruction.
        String content = "";
        Cursor cursor = DBHelper.getInstance().rawQuery("select content from INSTRUCTION where areaId = ?", args);
        // The break means only the first row the query yields is read, even if the area has
        // several rows.
        while (cursor.moveToNext()) {
            content = cursor.getString(0);
            break;
        }
        cursor.close();
        return content;
    }

}
