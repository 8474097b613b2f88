/*
 * Checks how ModelApplication starts: Robolectric creates the application before each test, so the
 * first test sees a first start with privacy not yet accepted: config is loaded and prefs work,
 * but no services exist. The second accepts privacy and runs onCreate again, which then starts the
 * services and push and stats.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.analysis.StatsAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class ModelApplicationTest {

	@Test
	public void firstStartLoadsConfigButStartsNoServicesBeforePrivacyIsAccepted() {
		ModelApplication app = (ModelApplication) RuntimeEnvironment.getApplication();
		assertEquals("http://api.example",
				ConfigManager.getInstance().getProperties().getProperty("jxjyxuexiapi"));
		// appServices stays null until privacy is accepted.
		assertNull(app.appServices);
		// Prefs work at once: the privacy answer is stored before services start.
		AppPrefs.setUid("100001");
		assertEquals("100001", AppPrefs.getUid());
	}

	@Test
	public void startAfterPrivacyAcceptedStartsTheServices() {
		ModelApplication app = (ModelApplication) RuntimeEnvironment.getApplication();
		AppConfig.getInstance().setPrivacyAccepted(true);
		// Called a second time on purpose; this time the stored acceptance lets it build the
		// services.
		app.onCreate();
		assertNotNull(app.appServices);
		assertTrue(JPushInterface.isInitialized());
		assertTrue(StatsAgent.getInstance().isStarted());
	}
}
