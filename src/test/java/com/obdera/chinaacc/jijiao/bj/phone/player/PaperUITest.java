/*
 * Robolectric test of PaperUI, which loads a lesson's handout as a WebView, from the newer
 * interface with a time list or else from the older one; listeners report which one succeeded.
 */
package com.obdera.chinaacc.jijiao.bj.phone.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The older handout view PaperUI, on a screen of its own, against the stand-in's handout interfaces. */
@RunWith(RobolectricTestRunner.class)
public class PaperUITest {

	static VideoItem lesson(String vid) {
		VideoItem video = new VideoItem();
		video.setVideoID(vid);
		return video;
	}

	@Test
	public void handoutComesFromTheNewInterfaceOrElseTheOldOneAndFollowsThePlayer() {
		TestServer.logIn();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		new DatabaseUpgrader(screen).run();
		// The last argument is the base that relative image paths in the older handout are
		// resolved against, as the img/p1.png check shows.
		PaperUI paper = new PaperUI(screen, lesson("310101"), "3101", "jx-3101", "http://courses.example/cware/3101/");
		Object[] timelist = new Object[1];
		boolean[] old = new boolean[1];
		paper.setOnTimelistSuccessListener(list -> timelist[0] = list);
		paper.setOnOldPaperSuccessListener(() -> old[0] = true);

		paper.load();
		TestServer.idleUntil(() -> timelist[0] != null);
		assertTrue(paper.paperLoaded && paper.isNewPaper);
		assertTrue(paper.paperData.contains("会计要素的概念"));
		// New handouts are pushed into the page through setContent.
		assertTrue(shadowOf(paper).getLastLoadedUrl().startsWith("javascript:setContent('"));
		assertEquals(3, ((List<?>) timelist[0]).size());
		// Following the player, syncPaper moves the handout to a div by id.
		paper.syncPaper("d2");
		assertEquals("javascript:setDIV('d2')", shadowOf(paper).getLastLoadedUrl());

		paper.setCurrentVideo(lesson("310102"));
		// reset clears the loaded state so load fetches again, here for lesson 310102, which falls
		// back to the older interface.
		paper.reset();
		paper.load();
		TestServer.idleUntil(() -> old[0]);
		assertFalse(paper.isNewPaper);
		assertTrue(paper.paperData.contains("<div id="));
		assertTrue(paper.paperData.contains("<img src=\"http://courses.example/cware/3101/img/p1.png\"/>"));
	}
}
