package com.cyleren.android.trackingengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Waits for the install-referrer broadcast, stores the referrer URL where CylerenTrackingManager
 * looks for it, and sends it.
 */
public class CylerenInstallReceiver extends BroadcastReceiver {

	public static boolean onRecieveCalled = false;

	private Context m_context;

	public CylerenInstallReceiver(Context context) {
		m_context = context;
		context.registerReceiver(this, new IntentFilter("com.android.vending.INSTALL_REFERRER"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		onRecieveCalled = true;
		try {
			String referrerUrl = URLDecoder.decode(intent.getStringExtra("referrer"), "UTF-8");
			Log.i("vservtracker", "CylerenInstallReceiver referrer: " + referrerUrl);
			context.getSharedPreferences("CylerenInstallReferrer", Context.MODE_MULTI_PROCESS).edit().putString("referrerUrl", referrerUrl).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		CylerenTrackingManager.invalidate();
		CylerenTrackingManager.process(context);
	}

	/**
	 * Sends a GET to the URL on the calling thread.
	 */
	public void hitUrl(String url) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			Log.i("vservtracker", "CylerenInstallReceiver hit " + url + ": " + response.getStatusLine());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unRegisterReceiver() {
		m_context.unregisterReceiver(this);
	}
}
