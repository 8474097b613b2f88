/*
 * Robolectric tests of push handling: JpushService registering the user's tags through
 * JPushInterface, and a pushed message flowing into the message history, MsgActivity and the
 * unread indicator that NewMsgContentObserver posts to a Handler. Tags are cleared before each
 * test, so registeredTags waits only for tags set by this test's service.
 */
package com.obdera.chinaacc.jijiao.bj.phone.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.service.JpushService;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void logIn() {
		TestServer.logIn();
		JPushInterface.setTags(app, new HashSet<String>(), null);
	}

	private Set<String> registeredTags() {
		// Creating the service starts the tag fetch; the wait ends once any tag is set.
		Robolectric.buildService(JpushService.class).create();
		TestServer.idleUntil(() -> !JPushInterface.getTags().isEmpty());
		return JPushInterface.getTags();
	}

	@Test
	public void theUsersTagsAreFetchedAndRegistered() {
		Set<String> tags = registeredTags();
		// One tag each for agent and area, one per study id of the user, and one for the version
		// code.
		assertEquals(Set.of("agent_1101", "area_11", "study_2001", "study_2002", "study_2003", "VersionCode_46"), tags);
	}

	@Test
	public void anUnknownUserRegistersOnlyTheVersionTag() {
		// With an unknown uid only the version tag is registered.
		AppPrefs.setUid("999999");
		assertEquals(Set.of("VersionCode_46"), registeredTags());
	}

	@Test
	public void aPushedMessageIsStoredListedAndTheUnreadDotFollowsIt() {
		final int[] dot = { 0 };
		Handler personal = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				dot[0] = msg.what;
			}
		};
		// As the personal page registers it.
		NewMsgContentObserver observer = new NewMsgContentObserver(app, personal);
		app.getContentResolver().registerContentObserver(JPushHistoryContentProvider.URI_JPUSH_HISTORY, true, observer);
		// Posts the current state at once, without waiting for a change in the history provider.
		observer.updateMsg(app, personal);
		shadowOf(Looper.getMainLooper()).idle();
		// dot[0] holds the last what posted: 6576 while nothing is unread.
		assertEquals(6576, dot[0]);

		JPushInterface.deliverMessage(app, "学习提醒", "请于年底前完成本年度学习", "{}");
		shadowOf(Looper.getMainLooper()).idle();
		// The delivered message reaches the history provider, the observer fires and posts 9876.
		assertEquals(9876, dot[0]);

		MsgActivity list = Robolectric.buildActivity(MsgActivity.class).setup().get();
		ListView messages = list.findViewById(R.id.msg_list);
		assertEquals(1, messages.getAdapter().getCount());
		TextView content = messages.getAdapter().getView(0, null, messages).findViewById(R.id.msg_content);
		assertEquals("请于年底前完成本年度学习", content.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		// Listing the message in MsgActivity brings the indicator back to 6576.
		assertEquals(6576, dot[0]);
		assertTrue(list.findViewById(R.id.msg_empty).getVisibility() != android.view.View.VISIBLE);
	}
}
