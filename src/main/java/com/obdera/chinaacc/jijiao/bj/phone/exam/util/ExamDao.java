/*
 * Static SQLite access for the exam feature through the shared DBHelper instance. Questions live
 * in qz_question, favorites in qz_member_fav_ques, attempt results in qz_question_record and exam
 * papers in QZ_EXAM_PAPER. Saving a question or paper is an upsert: it tries an UPDATE keyed on
 * the ID and does an INSERT only when no row changed. Records are stamped with the current time
 * when saved. When loaded, that stamp becomes a relative label such as hours, days, months or
 * years ago.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamHistory;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamInfo;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamScore;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.QuestionData;
import com.obdera.frame.db.DBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 试题的数据操作类，包括保存/读取/查询等操作
 * 
 */
public class ExamDao {

  /**
   * Never returns null: with no matching row it returns a new QuestionData with default fields.
   * Columns are read by index, so the select list order must match the getters below; for example,
   * limitminute fills chapterName and quesviewtype fills difficulty.
   */
  public static QuestionData loadQuestion(String questionId) {
    String sql = "select questionid,content,answer,analysis,quesTypeID,"
        + "parentID,quesviewtype,limitminute,score,optNum from qz_question" + " where questionID = ?";
    Cursor cursor = DBHelper.getInstance().rawQuery(sql, new String[] { questionId + "" });
    QuestionData questionItem = new QuestionData();
    // Only the first matching row is used.
    if (cursor.moveToNext()) {
      questionItem.setQuestionId(cursor.getString(0));
      questionItem.setContent(cursor.getString(1));
      questionItem.setAnswer(cursor.getString(2));
      questionItem.setAnalysis(cursor.getString(3));
      questionItem.setQuesType(cursor.getInt(4));
      questionItem.setMaterialId(cursor.getString(5));
      questionItem.setDifficulty(cursor.getString(6));
      questionItem.setChapterName(cursor.getString(7));
      questionItem.setScore(cursor.getFloat(8));
      questionItem.setOptionNum(cursor.getString(9));
    }
    cursor.close();
    return questionItem;
  }

  /**
   * 查询试题是否已经收藏过
   */
  public static boolean hasFavorite(String questionId, String userId) {
    try {
      boolean found = false;
      String sql = "select " + "_id"
          + " from qz_member_fav_ques where questionID = ? and userid = ?";
      String[] args = new String[] { questionId, userId };
      Cursor cursor = DBHelper.getInstance().rawQuery(sql, args);
      if (cursor.getCount() > 0) found = true;
      cursor.close();
      return found;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * The same column mapping must be kept in loadQuestion, which reads fields back by these column
   * names in a fixed order.
   */
  public static void saveQuestion(QuestionData questionItem) {
    int flag = -1;
    String where = "questionid= ?";
    String questionId = questionItem.getQuestionId();
    String[] whereArgs = new String[] { questionId + "" };
    ContentValues cv = new ContentValues();
    cv.put("quesTypeID", questionItem.getQuesType());
    cv.put("createTime", questionItem.getExtra());
    cv.put("limitMinute", questionItem.getChapterName());
    cv.put("lecture", questionItem.getSubjectId());
    cv.put("status", questionItem.getRemark());
    cv.put("questionid", questionItem.getQuestionId());
    cv.put("answer", questionItem.getAnswer());
    cv.put("score", questionItem.getScore());
    cv.put("splitScore", questionItem.getTitle());
    cv.put("creator", questionItem.getSortNo());
    cv.put("content", questionItem.getContent());
    cv.put("modifyStatus", questionItem.getExplanation());
    cv.put("parentID", questionItem.getMaterialId());
    cv.put("quesViewType", questionItem.getDifficulty());
    cv.put("optNum", questionItem.getOptionNum());
    cv.put("paperid", questionItem.getTag());
    cv.put("analysis", questionItem.getAnalysis());
    // update returns the number of rows changed; 0 means no row had this ID, so the row is
    // inserted. If several rows share the ID, all of them are updated.
    flag = DBHelper.getInstance().update("qz_question", cv, where, whereArgs);
    if (flag <= 0) {
      DBHelper.getInstance().insert("qz_question", null, cv);
    }
  }

  /**
   * Sorted by quesTypeID so questions of one type are next to each other, which keeps
   * groupByType's sections in type order. Returns an empty list when the paper has no questions.
   */
  public static ArrayList<String> listQuestionIds(String paperId) {
    ArrayList<String> ids = new ArrayList<String>();
    String sql = "select questionid from qz_question where paperid = " + "?"
        + " order by quesTypeID";
    String[] args = new String[] { paperId };
    Cursor cursor = DBHelper.getInstance().rawQuery(sql, args);
    while (cursor.moveToNext()) {
      ids.add(cursor.getString(0));
    }
    cursor.close();
    return ids;
  }

  /**
   * Used to write create_time in saveRecord; describeTimeAgo parses with the same pattern.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat(
      "yyyy-MM-dd HH:mm:ss");

  /**
   * Counts whole 24-hour periods rather than calendar days. For example, 3 hours ago gives "3小时前",
   * under an hour gives "刚刚", 50 days gives "1月前" (50/30) and 400 days gives "1年前" (400/365).
   */
  private static String describeTimeAgo(String timeAgo) {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date beforeTime = null;
    try {
      beforeTime = dateFormat.parse(timeAgo);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    Date nowDate = new Date();
    long timeDure = nowDate.getTime() - beforeTime.getTime();
    int timeDiff = (int) (timeDure / 1000 / 60 / 60 / 24);
    String months = "";
    if (timeDiff == 0) {
      int hours = (int) (timeDure / 1000 / 60 / 60);
      if (hours == 0) months = "刚刚";
      else
        months = hours + "小时前";
    } else if (timeDiff < 30 && timeDiff > 0) {
      months = timeDiff + "天前";
    } else if (timeDiff >= 30 && timeDiff < 365) {
      months = (int) ((timeDure / 1000 / 60 / 60 / 24) / 30) + "月前";

    } else if (timeDiff >= 365) {
      months = (int) ((timeDure / 1000 / 60 / 60 / 24) / 365) + "年前";
    }

    return months;
  }

  /**
   * 查询测试信息
   * 
   * @param uid
   * @param sid
   * @return
   */
  public static List<ExamHistory> loadRecords(String uid, String sid) {
    List<ExamHistory> recordList = new ArrayList<ExamHistory>();
    // 读取分数、正确率、耗时、测试类型、测试时间、考试信息
    String sql = "select score,correct_rate,cost_time,"
        + "type,create_time,exam_name from qz_question_record where " + "uid" + "=?"
        + " and " + "sid" + "=?" + " order by create_time desc ";
    Cursor cursor = DBHelper.getInstance().rawQuery(sql, new String[] { uid, sid });
    while (cursor.moveToNext()) {
      ExamHistory item = new ExamHistory();
      item.setScore(cursor.getString(0));// 分数
      item.setCorrectRate(cursor.getString(1));// 正确率
      item.setCostTime(cursor.getString(2));// 耗时
      item.setType(cursor.getInt(3));// 测试类型
      // Stored time stamps are turned into relative labels at load time, so the same record reads
      // differently as time passes.
      item.setTimePoint(describeTimeAgo(cursor.getString(4)));// 测试时间
      item.setExamName(cursor.getString(5));// 考试信息
      recordList.add(item);
    }
    cursor.close();
    return recordList;
  }

  /**
   * 保存每次测试的信息 成绩/正确率/耗时/测试类型/测试时间
   * 
   * @param examScore
   * @param uid
   * @param sid
   */
  public static boolean saveRecord(ExamScore examScore, String uid, String sid) {
    try {
      ContentValues cv = new ContentValues();
      cv.put("score", examScore.getScore());
      cv.put("correct_rate", examScore.getCorrectRate());
      cv.put("cost_time", examScore.getCostTime());
      // The type is stored as a string.
      cv.put("type", "" + examScore.getType());
      cv.put("create_time", dateFormat.format(new Date()));
      cv.put("exam_name", examScore.getExamName());
      cv.put("uid", uid);
      cv.put("sid", sid);
      DBHelper.getInstance().insert("qz_question_record", null, cv);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 保存考试信息
   * 
   * @param paper
   */
  public static void savePaper(ExamInfo paper) {
    int flag = -1;
    String where = "examID= ?";
    String paperId = paper.getExamID();
    String[] whereArgs = new String[] { paperId + "" };
    ContentValues cv = new ContentValues();
    cv.put("examID", paper.getExamID());
    cv.put("title", paper.getTitle());
    cv.put("isCanExam", paper.getIsCanExam());
    cv.put("examTotalTime", paper.getExamTotalTime());
    cv.put("moreInfo", paper.getMoreInfo());
    cv.put("ExamType", paper.getExamType());
    cv.put("ExamMaxNum", paper.getExamMaxNum());
    cv.put("UserExamNum", paper.getUserExamNum());
    cv.put("isContinue", paper.getIsContinue());
    cv.put("ExamShuoming", paper.getExamShuoming());
    flag = DBHelper.getInstance().update("QZ_EXAM_PAPER", cv, where, whereArgs);
    if (flag <= 0) {
      DBHelper.getInstance().insert("QZ_EXAM_PAPER", null, cv);
    }
  }

}
