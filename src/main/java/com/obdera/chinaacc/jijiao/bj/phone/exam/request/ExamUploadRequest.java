/*
 * Volley POST request whose body is an XML document of the user's answers. prepare must run before
 * the request is queued. It writes a ret element holding the device ID, a fixed source, the exam,
 * agent and user IDs, and one Question element per question with its ID and the user's answer.
 * getBody returns those bytes. If building throws, the exception is only printed and the body
 * stays as it was.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.request;

import android.content.Context;
import android.util.Xml;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.Question;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DeviceUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class ExamUploadRequest extends StringRequest {
	private byte[] body;

	public ExamUploadRequest(Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(
				Method.POST,
				"http://api.example/mobileApi/JxjyUpload/SetExamData",
				listener, errorListener);
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// Returns whatever prepare stored, or null if prepare never ran or failed.
		return body;
	}

	public void prepare(String uid, String agentID, String examID,
			List<Question> questions, Context context) {
		try {
			body = buildXml(uid, agentID, examID, questions, context);

			// The whole body is written to the log as text.
			Logger.info("xml", " --------" + new String(body).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交上传考试内容的数组
	 */
	private byte[] buildXml(String UserId, String AgentId, String ExamId,
			List<Question> questions, Context context) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String DeviceId = DeviceUtil.getDeviceId(context);
		serializer.setOutput(bos, "UTF-8");
		serializer.startDocument("UTF-8", true);

		// Start tag(s)
		serializer.startTag("", "ret");
		serializer.startTag("", "DeviceID");
		serializer.text(DeviceId);
		serializer.endTag("", "DeviceID");

		serializer.startTag("", "Source");
		// Source is always sent as "1".
		serializer.text("1");
		serializer.endTag("", "Source");

		serializer.startTag("", "examID");
		serializer.text(ExamId);
		serializer.endTag("", "examID");

		serializer.startTag("", "agentID");
		serializer.text(AgentId);
		serializer.endTag("", "agentID");

		serializer.startTag("", "Uid");
		serializer.text(UserId);
		serializer.endTag("", "Uid");

		// Questions are written in list order, which keeps the same positions the recorder uses
		// when grading against the returned answers.
		int size = questions.size();
		for (int i = 0; i < size; i++) {

			Question question = questions.get(i);
			String QuestionId = question.getQuestionId();

			// Each question formats its own answer string; this class does not know the format.
			String QAnswer = question.buildUserAnswer();

			serializer.startTag("", "Question");

			serializer.startTag("", "QID");
			serializer.text(QuestionId);
			serializer.endTag("", "QID");

			serializer.startTag("", "QAnswer");

			serializer.text(QAnswer);
			serializer.endTag("", "QAnswer");
			serializer.endTag("", "Question");
		}

		serializer.endTag("", "ret");
		serializer.endDocument();

		bos.flush();
		bos.close();
		// Closing a ByteArrayOutputStream does not stop toByteArray from returning the written
		// bytes.
		return bos.toByteArray();
	}
}
