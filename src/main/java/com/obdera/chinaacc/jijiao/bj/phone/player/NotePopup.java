/*
 * Builds a quiz dialog for one check point from the questions ExerciseDao holds, one row of letter
 * check boxes per question, and grades it with a single button. The constructor fills and shows
 * the dialog through refresh, and refresh can be called again to reuse the dialog for another
 * point. The answered flag gives the button two states. First it grades every question, stores
 * each attempt with ExerciseDao.insertExamUpload and locks the dialog. After that it dismisses the
 * dialog and calls the complete listener. Cancelling before submission also calls the complete
 * listener, so the caller hears back by either route.
 */
package com.obdera.chinaacc.jijiao.bj.phone.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.ScheduleInfo;
import com.obdera.chinaacc.jijiao.bj.phone.service.ExerciseDao;
import com.obdera.frame.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 知识点测试：显示检测点的试题（QUESTIONS），提交后判分并记下作答（EXAMUPLOAD，随学习记录上传），
 * 点“继续听课”或未作答就关闭后，都通知 NoteDialogCompleteListener（回到视频）。
 */
public class NotePopup extends Dialog implements View.OnClickListener {

	public interface NoteDialogShowListener {
		void onShow();
	}

	public interface NoteDialogCompleteListener {
		void onComplete();
	}

	/**
	 * Ids of the current point, used on submission to find the test id and to tag each uploaded
	 * row.
	 */
	private String pointId, videoId, cwId;
	private List<ScheduleInfo> questions = new ArrayList<ScheduleInfo>();
	/**
	 * These three lists run in parallel: index i of questions, options and results all belong to
	 * the same question, and refresh clears and refills them together.
	 */
	private List<List<CheckBox>> options = new ArrayList<List<CheckBox>>();
	private List<TextView> results = new ArrayList<TextView>();
	private LinearLayout content;
	private Button submitButton;
	/**
	 * Becomes true after grading; it turns the button from grading into closing and goes with
	 * cancelling being switched off.
	 */
	private boolean answered;
	private NoteDialogShowListener showListener;
	private NoteDialogCompleteListener completeListener;

	public NotePopup(Activity context, String studyStatus, String pointId, String videoId, String title, String cwId) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(context);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(content);
		// Width -1 (match parent), height 0 and weight 1 let the scroll area take all the height
		// the button below leaves over, so the button stays visible on long quizzes.
		root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
		submitButton = new Button(context);
		submitButton.setOnClickListener(this);
		root.addView(submitButton);
		setContentView(root);
		// The back key or a touch outside still returns to the video before an answer is given;
		// after submission setCancelable(false) closes this path.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (completeListener != null) {
					completeListener.onComplete();
				}
			}
		});
		refresh(context, studyStatus, pointId, videoId, title, cwId);
	}

	/** 换成另一个检测点的试题并显示 */
	public void refresh(Activity context, String studyStatus, String pointId, String videoId, String title, String cwId) {
		this.pointId = pointId;
		this.videoId = videoId;
		this.cwId = cwId;
		setTitle("知识点测试：" + title);
		// Everything from the previous point is cleared here, so the parallel lists stay aligned
		// with the rows on screen.
		content.removeAllViews();
		questions.clear();
		options.clear();
		results.clear();
		answered = false;
		// Re-enables the cancelling that an earlier submission turned off.
		setCancelable(true);
		submitButton.setText("提交");
		for (Integer tid : ExerciseDao.getQuestionTids(pointId)) {
			ScheduleInfo question = ExerciseDao.loadQuestion(tid);
			TextView text = new TextView(context);
			// Questions are numbered from 1 using the count added so far, and the question text is
			// read from getEndTime.
			text.setText((questions.size() + 1) + ". " + question.getEndTime());
			content.addView(text);
			LinearLayout row = new LinearLayout(context);
			List<CheckBox> boxes = new ArrayList<CheckBox>();
			int count = 4;
			try {
				// getRemark holds the option count; a null, blank or non-numeric value leaves it
				// at 4, while " 3 " gives options A to C.
				count = Integer.parseInt(question.getRemark().trim());
			} catch (Exception e) {
				// 选项数缺省为 4
			}
			for (int i = 0; i < count; i++) {
				CheckBox box = new CheckBox(context);
				// Each label is 'A' + i, so option 0 is A and option 1 is B.
				box.setText(String.valueOf((char) ('A' + i)));
				row.addView(box);
				boxes.add(box);
			}
			content.addView(row);
			TextView result = new TextView(context);
			result.setVisibility(View.GONE);
			content.addView(result);
			questions.add(question);
			options.add(boxes);
			results.add(result);
		}
		show();
	}

	@Override
	public void onClick(View v) {
		if (answered) {
			dismiss();
			if (completeListener != null) {
				completeListener.onComplete();
			}
			return;
		}
		// Fetched once per submission; every question's upload row shares this test id.
		String testId = ExerciseDao.getTestId(cwId, videoId, pointId);
		for (int i = 0; i < questions.size(); i++) {
			ScheduleInfo question = questions.get(i);
			StringBuilder answer = new StringBuilder();
			// Checked letters are joined in box order, so ticking C and then A still gives "AC".
			// Every box is disabled so a graded answer can't be changed.
			for (CheckBox box : options.get(i)) {
				if (box.isChecked()) {
					answer.append(box.getText());
				}
				box.setEnabled(false);
			}
			// The key keeps only ASCII letters, upper-cased: "a, c" becomes "AC", which must equal
			// the answer exactly. A null key becomes "", which only leaving every box unticked
			// matches.
			String right = question.getTeacher() == null ? "" : question.getTeacher().replaceAll("[^A-Za-z]", "").toUpperCase();
			boolean correct = right.equals(answer.toString());
			// getAddress supplies the explanation shown under the verdict.
			results.get(i).setText((correct ? "回答正确" : "回答错误，正确答案：" + right) + "\n" + question.getAddress());
			results.get(i).setVisibility(View.VISIBLE);
			// 上传的是学员的答案
			question.setTeacher(answer.toString());
			// Each row stores the member id, the uid, "1" or "0" for right or wrong, the current
			// time, cwId and the shared test id.
			ExerciseDao.insertExamUpload(question, AppPrefs.getMemberId(), AppPrefs.getUid(), correct ? "1" : "0",
					DateUtil.format(new Date()), cwId, testId);
		}
		// From here the same button closes the dialog, and with cancelling off it is the only way
		// out.
		answered = true;
		setCancelable(false);
		submitButton.setText("继续听课");
	}

	public void setShowListener(NoteDialogShowListener showListener) {
		this.showListener = showListener;
	}

	public void setCompleteListener(NoteDialogCompleteListener completeListener) {
		this.completeListener = completeListener;
	}
}
