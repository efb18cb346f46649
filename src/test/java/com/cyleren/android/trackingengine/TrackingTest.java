package com.cyleren.android.trackingengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.net.URLEncoder;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import lanvirio.club.Phone;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	StandInServer server;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = new StandInServer(8080, Paths.get("stubs/offers.tsv"));
		server.start();
		CylerenInstallReceiver.onRecieveCalled = false;
		CylerenTrackingManager.disableAndroidIdFallback = "true";
		CylerenTrackingManager.cylerenInstallReceiver = null; // a new process holds none
	}

	@After
	public void stop() {
		server.stop();
	}

	void await(String request) throws InterruptedException {
		Phone.await(() -> server.requests.contains(request));
	}

	@Test
	public void aStoredReferrerIsSentWithTheAndroidIdFallback() throws Exception {
		app.getSharedPreferences("CylerenInstallReferrer", Context.MODE_PRIVATE).edit().putString("referrerUrl", "http://localhost:8080/track?ref=stored").commit();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		CylerenTrackingManager.disableAndroidIdFallbackOnNoAdvertisementId(false);
		CylerenTrackingManager.process(app);
		await("GET /track?ref=stored&aid=a1b2c3");

		assertTrue(server.requests.contains("GET /track?ref=stored&aid=a1b2c3"));
	}

	@Test
	public void withNoneStoredTheReferrerBroadcastIsStoredAndSent() throws Exception {
		CylerenTrackingManager.process(app);
		Phone.await(() -> CylerenTrackingManager.cylerenInstallReceiver != null);
		CylerenInstallReceiver waiting = CylerenTrackingManager.cylerenInstallReceiver;
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", URLEncoder.encode("http://localhost:8080/track?ref=new", "UTF-8")));
		await("GET /track?ref=new");

		assertTrue(server.requests.contains("GET /track?ref=new"));
		assertTrue(CylerenInstallReceiver.onRecieveCalled);
		assertEquals("http://localhost:8080/track?ref=new", app.getSharedPreferences("CylerenInstallReferrer", Context.MODE_PRIVATE).getString("referrerUrl", null));
		assertNull(CylerenTrackingManager.cylerenInstallReceiver);
		for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers())
			assertNotSame(waiting, registered.broadcastReceiver);
	}
}
