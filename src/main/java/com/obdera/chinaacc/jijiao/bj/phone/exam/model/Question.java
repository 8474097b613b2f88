/*
 * Models one exam question plus the user's choices, and grades them. Choices live in the select
 * array: toggleOption sets slots by question type, buildUserAnswer turns the set slots into option
 * letters, and judgeResult or submitAnswer compare that string with answer, returning 0 for
 * unanswered, 3 for correct and 4 for wrong. getDisplayResult chooses between grading and a plain
 * selected/unselected code using the static StartExamActivity.examFinished flag. QuestionBuilder
 * fills a new Question from a QuestionData record, prefixing material text and looking up the
 * favourite flag through ExamDao.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.model;

import android.text.TextUtils;

import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.StartExamActivity;
import com.obdera.chinaacc.jijiao.bj.phone.exam.util.ExamDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Question implements Serializable {

    private static final long serialVersionUID = 2989975641820167630L;
    /**
     * One slot per option index, 24 in total; OptionNum must not exceed 24, or the loops in
     * toggleOption and buildUserAnswer run past the end and throw.
     */
    public boolean[] select = {false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false};
    public String questionId;
    public String questionType;
    public String userAnswer;
    public boolean isFav;
    public int position;
    public float score;
    public String content;
    public int limitMinute;
    public String answer;
    public String analysis;
    public List<Object> options;
    public boolean isShowAnalysis;
    private boolean isCommit;
    public String uid;
    public String chapterId;
    public String ebookId;
    public int quesType;
    public int OptionNum;//选项个数

    /**
     * Index i gives the letter for option i, e.g. slot 2 becomes "C"; only the first 24 letters
     * can be reached through select.
     */
    private static final String[] optionLetters = {"A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Slot 0 maps to "Y" and slot 1 to "N" for type-3 questions.
     */
    private static final String[] judgeOptions = {"Y", "N"};

    public int getOptionNum() {
        return OptionNum;
    }

    public void setOptionNum(int optionNum) {
        OptionNum = optionNum;
    }

    public int getSelectStatus() {
        // Scans every slot, not just the first OptionNum, and returns 2 as soon as one is set,
        // else 0.
        int result = 0;
        for (boolean selectedStatus : select) {
            if (selectedStatus) {
                result = 2;
                break;
            }
        }
        return result;
    }

    public int judgeResult() {
        int result = 0;
        // Rebuilds and stores userAnswer from select on each call, so the field reflects the
        // choices at the time of grading.
        userAnswer = buildUserAnswer();
        if (TextUtils.isEmpty(userAnswer)) {
            result = 0; // 未做
        } else {
            // Exact string match: type-2 answers are built in ascending letter order, so a key of
            // "DB" never matches a selection of B and D, and a null answer gives 4.
            if (userAnswer.equals(answer)) {
                result = 3; // 全对
            } else {
                result = 4; // 错误
            }
        }
        return result;
    }

    public int submitAnswer(String answer) {
        // Replaces the stored correct answer with the argument before grading, then follows the
        // same steps as judgeResult.
        this.answer = answer;
        int result = 0;
        userAnswer = buildUserAnswer();
        if (TextUtils.isEmpty(userAnswer)) {
            result = 0; // 未做
        } else {
            if (userAnswer.equals(this.answer)) {
                result = 3; // 全对
            } else {
                result = 4; // 错误
            }
        }
        return result;
    }

    public String buildUserAnswer() {
        // Types other than 1, 2 and 3 match no case and return the empty string, which graders
        // treat as unanswered.
        String answer = "";
        boolean[] selectedItems = select;
        switch (quesType) {
            case 1:
                // Single choice: later slots overwrite earlier ones, so if several are set the
                // highest index wins.
                for (int i = 0; i < OptionNum; i++) {
                    if (selectedItems[i]) {
                        answer = optionLetters[i];
                    }
                }
                break;
            case 2:
                // Multiple choice: letters are appended in index order, e.g. OptionNum 4 with
                // slots 0 and 2 set gives "AC".
                for (int i = 0; i < OptionNum; i++) {
                    if (selectedItems[i]) {
                        answer = answer + optionLetters[i];
                    }
                }
                break;
            case 3:
                // True/false looks only at slots 0 and 1 and ignores OptionNum.
                for (int i = 0; i < 2; i++) {
                    if (selectedItems[i]) {
                        answer = judgeOptions[i];
                    }
                }
                break;
        }

        return answer;
    }


    public int getDisplayResult() {
        int result = 0;
        // Before the exam is finished only 0 or 2 is returned; afterwards the question is graded,
        // which also rewrites userAnswer.
        if (StartExamActivity.examFinished) {
            result = judgeResult();
        } else {
            result = getSelectStatus();
        }
        return result;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setCommit(boolean isCommit) {
        this.isCommit = isCommit;
    }

    public void setShowAnalysis(boolean isShowAnalysis) {
        this.isShowAnalysis = isShowAnalysis;
    }

    public void setOptions(List<Object> options) {
        this.options = options;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getUserAnswer() {
        return this.userAnswer;
    }

    public void setFav(boolean isFav) {
        this.isFav = isFav;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getQuesType() {
        return quesType;
    }

    public void setQuesType(int quesType) {
        this.quesType = quesType;
    }

    /**
     * 选择题用
     *
     * @param index
     */
    public void toggleOption(int index) {
        // Type 1 clears every slot below OptionNum except index; type 2 flips index alone; type 3
        // does the same as type 1 over slots 0 and 1. An index outside those ranges clears all
        // slots for types 1 and 3.
        boolean[] selectedItems = select;
        switch (quesType) {
            case 1:
                for (int i = 0; i < OptionNum; i++) {
                    if (i == index) {
                        selectedItems[i] = true;
                    } else {
                        selectedItems[i] = false;
                    }
                }
                break;
            case 2:
                // Calling twice with the same index restores the previous state, which is how a
                // multiple-choice option gets deselected.
                if (selectedItems[index]) {
                    selectedItems[index] = false;
                } else {
                    selectedItems[index] = true;
                }
                break;
            case 3:
                for (int i = 0; i < 2; i++) {
                    if (i == index) {
                        selectedItems[i] = true;
                    } else {
                        selectedItems[i] = false;
                    }
                }
                break;
        }
    }

    public static class QuestionBuilder {
        /**
         * A single instance made in the constructor; build returns it without copying, so later
         * with calls change the already returned Question.
         */
        private Question question;

        public QuestionBuilder() {
            question = new Question();
        }

        public Question build() {
            return question;
        }

        public QuestionBuilder withPosition(int position) {
            question.setPosition(position);
            return this;
        }

        public QuestionBuilder fromQuestionItem(QuestionData qItem, String uid) {
            // A question tied to material shows the material text first: content becomes the
            // material content, "<br>", then its own content.
            if (TextUtils.isEmpty(qItem.getMaterialId())) {
                withContent(qItem.getContent());
            } else {
                String materialId = qItem.getMaterialId();
                QuestionData material = ExamDao.loadQuestion(materialId);
                withContent(material.getContent() + "<br>" + qItem.getContent());
            }
            // Integer.parseInt throws NumberFormatException when optionNum is null or not a whole
            // number, stopping the build.
            question.setOptionNum(Integer.parseInt(qItem.getOptionNum()));
            // Codes 1 to 5 get a display label; any other code leaves questionType unset.
            switch (qItem.getQuesType()) {
                case 1:
                    withQuestionType("单项选择题");
                    break;
                case 2:
                    withQuestionType("多项选择题");
                    break;
                case 3:
                    withQuestionType("判断题");
                    break;
                case 4:
                    withQuestionType("简答题");
                    break;
                case 5:
                    withQuestionType("材料题");
                    break;
                default:
                    break;
            }
            question.setQuestionId(qItem.getQuestionId());
            withFormattedContent(qItem.getQuestionId(), uid);
            withQuesType(qItem.getQuesType());
            // A missing options list becomes an empty one, so this path never leaves options null.
            List<Object> options = qItem.getOptions() == null ? new ArrayList<Object>()
                    : qItem.getOptions();
            withOptions(options);
            withAnswer(qItem.getAnswer()).withAnalysis(qItem.getAnalysis())
                    .withQuestionId(qItem.getQuestionId())
                    .withScore(qItem.getScore());
            return this;
        }


        public QuestionBuilder withContent(String content) {
            question.setContent(content);
            return this;
        }

        public QuestionBuilder withAnswer(String answer) {
            question.setAnswer(answer);
            return this;
        }

        public QuestionBuilder withAnalysis(String analysis) {
            question.setAnalysis(analysis);
            return this;
        }

        public QuestionBuilder withQuestionId(String questionId) {
            question.setQuestionId(questionId);
            return this;
        }

        public QuestionBuilder withQuestionType(String questionType) {
            question.setQuestionType(questionType);
            return this;
        }

        public QuestionBuilder withQuesType(int quesType) {
            question.setQuesType(quesType);
            return this;
        }

        public QuestionBuilder withScore(float score) {
            question.setScore(score);
            return this;
        }

        /**
         * 按题目ID和用户ID生成题目内容
         *
         * @return this
         */
        public QuestionBuilder withFormattedContent(String questionId, String uid) {
            // Despite the name, only the favourite flag is set, from ExamDao.hasFavorite for this
            // question and user; content is left as it is.
            question.setFav(ExamDao.hasFavorite(questionId, uid));
            return this;
        }

        public QuestionBuilder withOptions(List<Object> options) {
            question.setOptions(options);
            return this;
        }
    }
}
