/*
 * Uploads a finished exam's answers and turns the server's XML reply into a score record. submit
 * checks the network and queues an ExamUploadRequest, whose reply comes back to the inner
 * ResponseListener or ErrorListener; with no network it reports failure at once. On a reply,
 * parseResult reads the score, full marks, message and right answers. buildRecord then grades the
 * questions against those answers and builds an ExamScore, which is saved locally before the
 * listener is called. The success flag starts true and is shared by every path; it is only ever
 * set to false.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.request;

import android.content.Context;
import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamInfo;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamScore;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.Question;
import com.obdera.chinaacc.jijiao.bj.phone.exam.util.ExamDao;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 考试结果上报器
 * 
 */
public class ExamRecorder {
  /**
   * Server's correct answers in question order, filled by parseAnswers; stays null if parsing
   * fails before that call.
   */
  private List<String> answers;
  private float fullMarks;
  // 标记记录上报是否成功
  private boolean success = true;
  private List<Question> questions;
  private ResultListener listener;
  private Context context;
  // 数字当前用户ID，作为存储key
  private String uid;
  private String sid;
  private String agentId;
  private String paperId;// 题库ID
  private String examId;
  private float score;// 测试得分
  private String message;// 服务器返回提示信息
  private int examType;
  private ExamInfo paper;// 考试信息

  /**
   * examId is read from paper here, so paper must not be null.
   */
  public ExamRecorder(Context context, String uid, String sid, String agentId,
      ExamInfo paper, List<Question> questions, String paperId, int examType) {
    super();
    this.context = context;
    this.uid = uid;
    this.sid = sid;
    this.agentId = agentId;
    this.examId = paper.getExamID();
    this.questions = questions;
    this.paperId = paperId;
    this.examType = examType;
    this.paper = paper;
  }

  /**
   * 提交成绩
   */
  public void submit() {
    if (NetUtil.isNetworkAvailable(context)) {
      ExamUploadRequest request = new ExamUploadRequest(new ResponseListener(),
          new ErrorListener());
      // The body must be built before queueing, because the request's getBody only returns what
      // prepare stored.
      request.prepare(uid, agentId, examId, questions, context);
      BaseApplication.getInstance().addToRequestQueue(request);
    } else {
      // Offline failure is reported synchronously inside submit, so setListener must be called
      // before submit for the listener to see it.
      success = false;
      if (listener != null) {
        listener.onResult(null, success);
      }
    }

  }

  /**
   * 保存记录
   */
  private void saveRecord(ExamScore examScore) {
    ExamDao.saveRecord(examScore, uid, sid);
  }

  /**
   * 设置回调监听
   * 
   * @param listener
   */
  public void setListener(ResultListener listener) {
    this.listener = listener;
  }

  /**
   * 回调接口
   * 
   */
  public interface ResultListener {
    /**
     * record is null whenever the upload itself failed; on a reply it is always built, even if
     * success is false.
     */
    void onResult(ExamScore record, boolean success);
  }

  /**
   * 成功回调
   * 
   */
  class ResponseListener implements Response.Listener<String> {

    @Override
    public void onResponse(String response) {
      handleResponse(response);
    }

    /**
     * The order matters: parseResult sets score, fullMarks, message and answers, which buildRecord
     * reads. The record is saved even when parsing failed.
     */
    public void handleResponse(String response) {
      Logger.info("upload result:", response);
      parseResult(response);
      ExamScore examScore = buildRecord();
      saveRecord(examScore);
      if (listener != null) {
        listener.onResult(examScore, success);
      }
    }
  }

  /**
   * 请求错误回调
   * 
   */
  class ErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
      handleError(error);
    }

    /**
     * Network or server errors save no record and report a null record.
     */
    private void handleError(VolleyError error) {
      success = false;
      if (listener != null) {
        listener.onResult(null, success);
      }
    }
  }

  /**
   * 解析服务器验证结果
   * 
   * @param response
   */
  private void parseResult(String response) {
    // Any exception, such as a non-numeric score, is caught here and only marks the upload as
    // failed; fields parsed before it keep their values.
    try {
      InputStream inputStream = new ByteArrayInputStream(response.getBytes());
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(inputStream, "utf-8");
      // Stays empty when the reply has no RightAnswer tag, which gives an empty answer list.
      String answerStr = "";
      // The parser moves forward at the bottom of the loop, so each event is examined once.
      // nextText consumes a tag's text, so the next event is that tag's end.
      for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;) {
        String tag = parser.getName();
        switch (eventType) {
          case XmlPullParser.START_TAG:
            if ("UserScore".equals(tag)) {
              String scoreStr = parser.nextText();
              score = Float.parseFloat(scoreStr);
              Logger.info("ExamRecorder", "score=" + score);
            } else if ("RightAnswer".equals(tag)) {
              answerStr = parser.nextText();
              Logger.info("ExamRecorder", "answerStr=" + answerStr);
            } else if ("FullMarks".equals(tag)) {
              String temp = parser.nextText();
              fullMarks = Float.parseFloat(temp);
            } else if ("Msg".equals(tag)) {
              message = parser.nextText();
            }
            break;
        }
        eventType = parser.next();
      }
      parseAnswers(answerStr);
    } catch (Exception e) {
      e.printStackTrace();
      success = false;
    }
  }

  /**
   * 根据服务器返回的正确答案构建上报记录
   */
  private ExamScore buildRecord() {
    // Kept as a float so it can be compared with size below; the int cast later gives the count
    // back.
    float total = questions.size();
    int correct = 0;
    int empty = 0;
    int wrong = 0;
    // 上报服务器的答案与试题个数相等时，是否显示标准答案和解析
    boolean flag = false;
    // 解析失败时没有答案列表
    int size = answers == null ? 0 : answers.size();
    // Grading against the server's answers happens only when there is exactly one answer per
    // question. For example, 20 questions with 20 answers are graded one by one, while 19 answers
    // fall to the else branch.
    if (size == total) {
      flag = true;//有标准答案，可以显示解析
      // 获取服务器正确标准答案，根据服务器的答案校验并保存用户的答案
      for (int i = 0; i < size; i++) {
        Question item = questions.get(i);
        // Per the codes below, 3 means right, 4 wrong and 0 unanswered; any other code adds to no
        // counter.
        int result = item.submitAnswer(answers.get(i));
        if (result == 3) {// 答对
          correct++;
        } else if (result == 4) {// 答错
          wrong++;
        } else if (result == 0) {// 未作答
          empty++;
        }
        item.setCommit(true);
        item.setShowAnalysis(true);
      }
    } else {
      // 上报服务器的答案与试题个数不相等时，默认按0分处理，不知道哪些题错误，只知道哪些题没做
      for (Question item : questions) {
        if (item.judgeResult() == 0) {// 未作答
          empty++;
        }
        item.setCommit(true);
        item.setShowAnalysis(true);
      }
    }

    // 正确率= 得分/总分
    float rate = 0;
    // Guards against dividing by zero. For example, score 45 and fullMarks 60 give a rate of 0.75,
    // formatted below as "75.0".
    if (score != 0 && fullMarks != 0) {
      rate = (float) score / fullMarks;
    }

    ExamScore record = new ExamScore();
    record.setTotalNum((int) total);// 题目总数
    record.setCorrectNum(correct);// 已经做对的题
    record.setErrorNum(wrong);// 打错的题
    record.setUnDoNum(empty);// 未做的题目
    record.setCorrectRate(String.format("%.1f", 100 * rate));
    // The cost-time field carries the paper ID, and ExamDao stores it in the cost_time column.
    record.setCostTime(paperId);// 题库ID
    record.setScore(score);// 实际得分
    record.setTotalScore(fullMarks);// 总分
    record.setType(examType);// 测试类型
    record.setExamName(paper.getTitle());// 考试名称
    record.setHasCorrectAnswers(flag);// 是有标准答案
    record.setMsg(message);// 服务器提示信息
    return record;
  }

  /**
   * 解析答题情况 解析规则：answer1,option1$answer2,option2$ answer3,option3$ 即：题号,选项$的格式
   * 
   * @param answerStr
   */
  private void parseAnswers(String answerStr) {
    // Whitespace-only input also gives an empty list.
    if (answerStr.trim().length() < 1) {
      answers = new ArrayList<String>();
      return;
    }
    answers = new ArrayList<String>();
    // "1,A$2,B" splits into "1,A" and "2,B"; the part after each comma is kept, giving [A, B].
    String[] one = answerStr.split("\\$");
    for (int i = 0; i < one.length; i++) {
      String[] two = one[i].split(",");
      String answer = two[1];
      answers.add(answer);
    }
  }

}
