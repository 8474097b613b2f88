/*
 * Tracks a cursor in a two-level list of chapters, each holding videos, and gives the player the
 * video at that cursor. chapterIndex and lessonIndex form the cursor. selectLesson turns them into
 * currentLesson and also points the lessons field at that chapter's videos, so moves and peeks
 * share that field. moveToNext and moveToPrevious shift the cursor across chapter boundaries,
 * while getNextVideo and getPreviousVideo compute the neighbour without moving. setStartPosition
 * picks a play address for currentLesson and records the start position.
 */
package com.obdera.chinaacc.jijiao.bj.phone.player.playlist;

import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.model.Chapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.classroom.cwarepackage.download.DownloadPath;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.HttpUtils;

import java.io.File;
import java.util.ArrayList;

/** 
 * 播放列表 
 *  
 */  
public class MediaPlaylist { 
	/**
	 * Index of the current video inside the video list of chapters[chapterIndex]; always changed
	 * together with chapterIndex.
	 */
	private int lessonIndex;
	private int chapterIndex;
    private VideoItem currentLesson;
    private Chapter currentChapter;
    /**
     * Switch mode last passed to setStartPosition; 0, 1 and 2 each choose a different way of
     * picking the play URL.
     */
    private int mode;
    
    /**
     * Video list of the chapter most recently read by selectLesson or a move; getNextVideo also
     * reads this field.
     */
    private ArrayList<VideoItem> lessons;
    private ArrayList<Chapter> chapters;
    
    //last browse position
    private int lastPosition = -1;
    
    public MediaPlaylist(int chapter, int lesson, ArrayList<Chapter> chapters) { 
    	
    	chapterIndex = chapter;
    	lessonIndex = lesson;
    	this.chapters = chapters;
    	// If either index is out of range, currentLesson stays null and the getters below that
    	// lack a null check will throw.
    	currentLesson = this.selectLesson(chapterIndex, lessonIndex);
    	if(chapters != null && chapterIndex >= 0 && chapterIndex < chapters.size()){ 
    		currentChapter = chapters.get(chapterIndex);
    	} 
    	Logger.info("test", "Media------------------");
    } 
    
    public VideoItem getCurrentVideo() {
    	return currentLesson;
    }

    public String getLessonTitle(){
        return currentLesson != null ? currentLesson.getTitle() : "";
    }
    
    public String getLessonPath() {
    	return currentLesson != null ? currentLesson.getPath() : "";
    }
    
    public String getLessonUrl() {
    	return currentLesson != null ? currentLesson.getUrl() : "";
    }
    
    //当前lesson的id
    public int getLessonId() {
    	return currentLesson.getId();
    }
    
    public int getLessonDuration() {
    	return currentLesson.getDuration();
    }
    
    public String getVideoUrl() {
    	return currentLesson.getPlayUrl();
    }
    
    /**
     * Out-of-range indices keep the previous currentLesson and return it unchanged. For example,
     * selectLesson(0, 5) on a chapter with 3 videos returns the old lesson, yet lessons now points
     * at chapter 0's list.
     */
    public VideoItem selectLesson(int chapter, int lesson) {
    	if(chapters != null && chapter > -1 && chapter < chapters.size()) {
    		lessons = chapters.get(chapter).getVideos();
    		if(lessons != null && lesson > -1 && lesson < lessons.size()) {
    			currentLesson = lessons.get(lesson);
    		}
    	}
    	return currentLesson;
    }
    
    public String getLessonStreamUrl() {
    	return currentLesson != null ? currentLesson.getStreamUrl() : "";
    }
    
    public void updateLessonPosition(int pos) {
    	if(currentLesson != null) {
    		currentLesson.setPosition(pos);
    	}
    }
    
    
    /**
     * In mode 0, position -1 means there is no saved position, so the play mode from AppConfig
     * decides which helper supplies the address. Any other position is stored on the lesson, and
     * the lesson path becomes the address. Modes other than 0, 1 and 2 leave lessonPath null, and
     * that null is written as the play URL.
     */
    public void setStartPosition(int position, int switchMode) {
    	
    	String lessonPath = null;
		this.mode = switchMode;
		this.setLastPosition(position);
		
		if(mode == 0) {
			if(position == -1) {
				lessonPath = AppConfig.getInstance().getPlayMode() == 0 ? this.consumeLessonUrl() : this.consumeLessonPath();
			} else {
				this.updateLessonPosition(position);
				lessonPath = this.getLessonPath();
			}
		} else if(mode == 1) {
			lessonPath = this.consumeLessonPath();
		} else if(mode == 2) {
			lessonPath = this.consumeLessonUrl();
		}
		
		// Requires a current lesson; a null currentLesson throws here.
		currentLesson.setPlayUrl(lessonPath);
    }

    private String consumeLessonPath() {
    	String url = this.getLessonUrl();
    	this.updateLessonPosition(1);
    	return url;
    }
    
    private String consumeLessonUrl() {
    	String path = this.getLessonPath();
    	this.updateLessonPosition(0);
    	return path;
    }
    
    /**
     * Steps back one video. From lesson 0 of chapter k it goes to the last video of chapter k-1,
     * e.g. chapter 2 lesson 0 becomes chapter 1 lesson 4 when chapter 1 has 5 videos. Returns true
     * whenever the current chapter's list exists, even at chapter 0 lesson 0, where neither index
     * changes.
     */
    public boolean moveToPrevious() { 
    	 if(chapters != null && chapterIndex > -1 && chapterIndex < chapters.size()) {
    		 lessons = chapters.get(chapterIndex).getVideos();
    		 if(lessons != null) {
    			 if(lessonIndex > 0 && lessonIndex < lessons.size()) {
    				 lessonIndex--;
    			 } else if(lessonIndex == 0 && chapterIndex > 0) {//如果当前是第一个节时注意回到上一章的最后一节 
    				 chapterIndex --;
    				 lessons = chapters.get(chapterIndex).getVideos();
    				 lessonIndex = lessons.size() - 1;
    				 currentChapter = chapters.get(chapterIndex);
    			 }
    			 currentLesson = selectLesson(chapterIndex, lessonIndex);
    			 return true;
    		 }   		 
    	 }
        return false; 
    }
    
    /**
     * Uses the same stepping rule as moveToPrevious but leaves every field alone; returns null at
     * chapter 0 lesson 0 or when the indices do not fit.
     */
    public VideoItem getPreviousVideo() {
    	//cal prev lesson location
    	
    	int lIndex = -1;
    	int cIndex = -1;
    	
    	VideoItem peek = null;
    	if(chapters != null && chapterIndex >= 0 && chapterIndex < chapters.size()) {
    		
    		//peek
    		ArrayList<VideoItem> lessons = chapters.get(chapterIndex).getVideos();
    		
    		if(lessons != null) {
    			if(lessonIndex > 0 && lessonIndex < chapters.get(chapterIndex).getVideos().size()) {
    				lIndex = lessonIndex - 1;
    				cIndex = chapterIndex;
    			} else if(lessonIndex == 0 && chapterIndex > 0) {//如果当前是第一个节时注意回到上一章的最后一节 
    				cIndex = chapterIndex - 1;
    				lIndex = chapters.get(cIndex).getVideos().size() - 1;
    			} else {
    				return peek;
    			}
    			peek = chapters.get(cIndex).getVideos().get(lIndex);
    		}
    	}
    	return peek;
    }

    /**
     * Advances one video, rolling from the last video of chapter k to video 0 of chapter k+1;
     * returns false at the final video of the final chapter and leaves the cursor there.
     */
    public boolean moveToNext() { 
    	 if(chapters != null && chapterIndex > -1 && chapterIndex <= chapters.size() - 1) {
    		 lessons = chapters.get(chapterIndex).getVideos();
    		 if(lessons != null) {
    			 if(lessonIndex > -1 && lessonIndex < lessons.size() - 1) {
    				 lessonIndex++;
    			 } else if(lessonIndex == lessons.size() - 1) {//如果当前是最后一个节时注意进入下一章的第一节
    				 if(chapterIndex < chapters.size() - 1) {
        				 chapterIndex ++;
        				 lessons = chapters.get(chapterIndex).getVideos();
        				 lessonIndex = 0;
        				 currentChapter = chapters.get(chapterIndex);
    				 } else {
    					 return false;
    				 }
    			 }
    			 currentLesson = selectLesson(chapterIndex, lessonIndex);
    			 return true;
    		 }   		 
    	 }
        return false; 
    }
    
    /**
     * Peeks at the following video without moving. cIndex stays -1 unless a branch matches, and
     * the bounds check below returns null past the last chapter or when the next chapter has no
     * videos.
     */
    public VideoItem getNextVideo() { 
    	int lIndex = 0;
    	int cIndex = -1;
    	
    	VideoItem peek = null;
    	if(chapters != null && chapterIndex > -1 && chapterIndex <= chapters.size() - 1) {
    		//peek
    		ArrayList<VideoItem> lessons = chapters.get(chapterIndex).getVideos();
    		if(lessons != null) {
    			if(lessonIndex > -1 && lessonIndex < chapters.get(chapterIndex).getVideos().size() - 1) {
    				lIndex = lessonIndex + 1;
    				cIndex = chapterIndex;
    			} else if(lessonIndex == this.lessons.size() - 1) {//如果当前是最后一个节时注意进入下一章的第一节
   				 	cIndex = chapterIndex + 1;
   				 	lIndex = 0;
    			}
    			if (cIndex > -1 && cIndex < chapters.size() && !chapters.get(cIndex).getVideos().isEmpty()) {
    				peek = chapters.get(cIndex).getVideos().get(lIndex);
    			}
    		}
    	}
        return peek; 
    }
    
    /**
     * Needs a non-null chapters list and a valid chapterIndex; it compares both indices against
     * the ends of their lists.
     */
    public boolean isLast() {
    	
    	if(chapterIndex == chapters.size() - 1 && lessonIndex == chapters.get(chapterIndex).getVideos().size() - 1) {
    		return true;
    	}
    	return false;
    }
    
    public boolean isFirst() {
    	if(lessonIndex == 0 && chapterIndex == 0) {
    		return true;
    	}
    	return false;
    }

	public String getVideoId() {
		return currentLesson != null ? currentLesson.getVideoId() : "";
	}

	/** 0 视频，其他为音频（显示讲义） */
	public int getShowMode() {
		return currentLesson.getMediaType();
	}

	/** 1 表示播放本地下载的文件 */
	public int getPlayType() {
		return currentLesson.getDownloadStatus() == 1 ? 1 : 0;
	}

	/** 1 本地可播放，-1 无网时不可播放 */
	public int checkPlayState() {
		return currentLesson.getDownloadStatus() == 1 ? 1 : -1;
	}

	/** 讲义的本地目录：该讲的下载目录 */
	public String getPaperInfo() {
		if (HttpUtils.isNotEmpty(currentLesson.getSavePath())) {
			return currentLesson.getSavePath();
		}
		return DownloadPath.getRootPath(BaseApplication.appContext) + File.separator + currentLesson.getCwId()
				+ File.separator + HttpUtils.normalize(currentLesson.getVideoId());
	}

	public int getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}
}
