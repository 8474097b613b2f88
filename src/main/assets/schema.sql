-- Provinces and regions: service/AreaDao
CREATE TABLE BASE_PROVINCE (pid TEXT, code TEXT, title TEXT);
CREATE TABLE BASE_REGION (pid TEXT, rid TEXT, code TEXT, title TEXT);

-- Login types, their fields, user dates and instructions: service/LocalDataStore
CREATE TABLE BASE_USER_LOGIN (agentId TEXT, loginTypeID TEXT, name TEXT, memo TEXT);
CREATE TABLE BASE_USER_FIELD (loginTypeID TEXT, order1 INTEGER, type TEXT, value TEXT, name TEXT, uid TEXT);
CREATE TABLE BASE_USER_DATE (uid TEXT, userDateType TEXT, userDate TEXT);
CREATE TABLE INSTRUCTION (areaId TEXT, content TEXT);

-- Subjects, courses, courseware and history: service/CourseDao
CREATE TABLE SUBJECT (uid TEXT, endDate TEXT, showOrder INTEGER, studyId TEXT, studyName TEXT, studyNeed TEXT, userProgress TEXT, userStudy TEXT);
CREATE TABLE FREE_SUBJECT (areaId TEXT, showOrder INTEGER, studyId TEXT, studyName TEXT, studyNeed TEXT);
CREATE TABLE COURSE (uid TEXT, studyId TEXT, classID TEXT, className TEXT, classOrder INTEGER);
CREATE TABLE FREE_COURSE (areaId TEXT, studyId TEXT, classID TEXT, className TEXT, classOrder INTEGER);
CREATE TABLE CWARE (uid TEXT, studyID TEXT, classID TEXT, cwId TEXT, cwareId TEXT, cwareName TEXT, cwareUrl TEXT, isOpen TEXT, userStudy TEXT, courseHour TEXT, pointOpenMode TEXT, cwareOrder INTEGER);
CREATE TABLE FREE_CWARE (areaId TEXT, studyID TEXT, classID TEXT, cwId TEXT, cwareId TEXT, cwareName TEXT, cwareUrl TEXT, isOpen TEXT, courseHour TEXT, pointOpenMode TEXT, cwareOrder INTEGER);
CREATE TABLE HISTORY (uid TEXT, studyID TEXT, cwId TEXT, cwareName TEXT, studyTime INTEGER, lastTime TEXT, historyOrder INTEGER);

-- Chapters, videos and downloads: service/CourseDao, sync/CourseStatusUtil, VideoActivity, DownloadVideoActivity
CREATE TABLE course_chapter (cwid TEXT, chapterid TEXT, chaptername TEXT, sequence NUMERIC);
CREATE TABLE COURSE_VIDEO (_id INTEGER PRIMARY KEY AUTOINCREMENT, cwId TEXT, vid TEXT, name TEXT, length INTEGER, videourl TEXT, audiourl TEXT);
CREATE TABLE COURSE_DOWNLOAD (cwId TEXT, videoid TEXT, mediatype INTEGER, uid TEXT, savedir TEXT, isdownload INTEGER, downloadsize INTEGER, size INTEGER);

-- Study time records and play positions: service/CourseRecordDao
CREATE TABLE COURSE_RESULT_NEW (_id INTEGER PRIMARY KEY AUTOINCREMENT, vid TEXT, cwID TEXT, time INTEGER, uid TEXT, createTime TEXT);
CREATE TABLE COURSE_RESULT_ALL (vid TEXT, cwID TEXT, time INTEGER, uid TEXT, createTime TEXT);
CREATE TABLE COURSE_VIDEO_POSITION (vid TEXT, cwID TEXT, position INTEGER, uid TEXT);

-- Knowledge points, checkpoint questions and answer uploads: service/ExerciseDao
CREATE TABLE KNOWLEDGE (_id INTEGER PRIMARY KEY AUTOINCREMENT, PointID INTEGER, VideoID TEXT, PointName TEXT, PointTime INTEGER);
CREATE TABLE QUESTIONS (_id INTEGER PRIMARY KEY AUTOINCREMENT, TID INTEGER, TClass TEXT, TContent TEXT, TAnswer TEXT, TAnaly TEXT, TSelNum TEXT, PointTitle TEXT, ForumID TEXT, PointNum TEXT, PointID INTEGER);
CREATE TABLE EXAMUPLOAD (PointTitle TEXT, ForumID TEXT, PointNum TEXT, TID TEXT, TAnswer TEXT, IsTrue TEXT, LastTime TEXT, MemberID TEXT, UID TEXT);

-- Exam papers, questions, favourites and results: exam/util/ExamDao
CREATE TABLE QZ_EXAM_PAPER (examID TEXT, title TEXT, isCanExam TEXT, examTotalTime TEXT, moreInfo TEXT, ExamType TEXT, ExamMaxNum TEXT, UserExamNum TEXT, isContinue TEXT, ExamShuoming TEXT);
CREATE TABLE qz_question (questionID TEXT, content TEXT, answer TEXT, analysis TEXT, quesTypeID INTEGER, parentID TEXT, quesViewType TEXT, limitMinute TEXT, score NUMERIC, optNum TEXT, paperid TEXT, createTime TEXT, lecture TEXT, status TEXT, splitScore TEXT, creator TEXT, modifyStatus TEXT);
CREATE TABLE qz_member_fav_ques (_id INTEGER PRIMARY KEY AUTOINCREMENT, questionID TEXT, userid TEXT);
CREATE TABLE qz_question_record (score TEXT, correct_rate TEXT, cost_time TEXT, type INTEGER, create_time TEXT, exam_name TEXT, uid TEXT, sid TEXT);
