/*
 * Turns stored question IDs into Question objects and groups them for display. loadQuestions reads
 * each ID through ExamDao and sets the question's position to its index in the ID list.
 * groupByType puts questions into buckets by questionType. Buckets keep the order in which each
 * type first appears, and questions keep their original order inside each bucket.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.util;

import android.content.Context;

import com.obdera.chinaacc.jijiao.bj.phone.exam.model.Question;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.QuestionData;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.QuestionSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuestionLoader {

  public static List<Question> loadQuestions(Context context,
      List<String> questionIds, String noteType) {
    // Null or empty input returns Collections.emptyList, which cannot be added to.
    if (questionIds == null || questionIds.size() == 0) {
      return Collections.emptyList();
    }

    List<Question> result = new ArrayList<Question>();
    int size = questionIds.size();
    for (int i = 0; i < size; i++) {
      QuestionData questionItem = ExamDao.loadQuestion(questionIds.get(i));
      // loadQuestion never returns null, so every ID yields a Question, even when no row matched.
      if (questionItem != null) {
        Question build = new Question.QuestionBuilder()
            .fromQuestionItem(questionItem, noteType).withPosition(i).build();
        result.add(build);
      }
    }
    return result;
  }

  public static List<QuestionSection> groupByType(List<Question> list) {
    if (list == null || list.size() == 0) {
      return Collections.emptyList();
    }
    // 按试题类型分组
    LinkedHashMap<String, ArrayList<Question>> group = new LinkedHashMap<String, ArrayList<Question>>();
    for (Question item : list) {
      String type = item.questionType;

      if (group.containsKey(type)) {
        group.get(type).add(item);
      } else {
        ArrayList<Question> two = new ArrayList<Question>();
        two.add(item);
        group.put(type, two);
      }
    }
    Set<Map.Entry<String, ArrayList<Question>>> entrySet = group.entrySet();

    List<QuestionSection> result = new ArrayList<QuestionSection>();
    for (Map.Entry<String, ArrayList<Question>> entry : entrySet) {
      QuestionSection section = new QuestionSection();
      section.setSectionName(entry.getKey());
      section.setQuestions(entry.getValue());
      result.add(section);
    }
    return result;
  }

}
