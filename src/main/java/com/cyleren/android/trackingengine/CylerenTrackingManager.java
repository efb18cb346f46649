/*
 * Reads the device's advertising id through Google Play services by reflection, adds it (or, when
 * allowed, the Android id) to a stored referrer URL, and sends that URL through
 * CylerenInstallReceiver.hitUrl. process stores the context and opens the shared preferences file,
 * then does all lookups and the request on a new background thread. If no referrer URL is stored
 * yet, the thread instead creates a receiver and keeps it in a static field, which invalidate
 * later unregisters. All state is static, so it is shared by every call.
 * disableAndroidIdFallbackOnNoAdvertisementId only takes effect if it runs before the thread
 * reaches the fallback branch.
 */
package com.cyleren.android.trackingengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public class CylerenTrackingManager {

	/**
	 * Overwritten by every process call, so a thread started earlier may read the context from a
	 * later call.
	 */
	public static Context m_context = null;

	/**
	 * Cached across calls: once it is non-null, later process calls skip the Play services lookup.
	 * It is reset to null when limit-ad-tracking is on.
	 */
	public static String advertiserId = null;

	/**
	 * Starts as true and changes only when Play services returns an answer, so a failed lookup
	 * leaves the device treated as opted out.
	 */
	private static boolean isLimitAdTrackingEnabled = true;

	public static CylerenInstallReceiver cylerenInstallReceiver;
	/**
	 * Kept as a string. The thread tests it with equalsIgnoreCase("false"), so only "false" allows
	 * the Android id fallback, and the default "true" blocks it.
	 */
	public static String disableAndroidIdFallback = "true";
	private static String androidId = null;

	/**
	 * Passing false allows the Android id to be added when there is no advertising id. Passing
	 * true keeps the fallback off.
	 */
	public static void disableAndroidIdFallbackOnNoAdvertisementId(boolean t_isAid) {
		disableAndroidIdFallback = String.valueOf(t_isAid);
		Log.i("vservtracker", "CylerenTrackingManager enableAndroidId: " + disableAndroidIdFallback);
	}

	/**
	 * Assigned in process before the thread starts, because the thread reads the referrer from it.
	 */
	static SharedPreferences preferences;

	@SuppressLint("InlinedApi")
	public static void process(final Context context) {
		m_context = context;
		Log.i("vservtracker", "CylerenTrackingManager process initiated");

		// MODE_MULTI_PROCESS exists only from API 11. Both branches open the same
		// "CylerenInstallReferrer" file.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			preferences = context.getSharedPreferences("CylerenInstallReferrer", Context.MODE_MULTI_PROCESS);
		} else {
			preferences = context.getSharedPreferences("CylerenInstallReferrer", Context.MODE_PRIVATE);
		}

		// The lookup runs off the calling thread because AdvertisingIdClient.getAdvertisingIdInfo
		// blocks and may not be called on the main thread. The URL request runs here too.
		Thread thread = new Thread() {
			@Override
			public void run() {
				
				Log.i("vservtracker", "CylerenTrackingManager establish connection");

				// Look up the advertising id through Google Play services, if they are available
				if (advertiserId == null) {
					try {
						// Reflection lets this compile without Play services on the classpath. A
						// missing class throws, the catch below logs it, and advertiserId stays
						// null.
						Class<?> playService = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
						Class[] paramContext = new Class[1];
						paramContext[0] = Context.class;
						Method isGooglePlayServicesAvailableMethod = playService.getMethod("isGooglePlayServicesAvailable", paramContext);
						Object returnValue = isGooglePlayServicesAvailableMethod.invoke(null,m_context);
						int isGooglePlayServicesAvailableMethodReturnValue = (Integer) returnValue;
						Class<?> connectionClass = Class.forName("com.google.android.gms.common.ConnectionResult");
						Field myField = connectionClass.getField("SUCCESS");
						Object value = myField.get(null);
						int connectionResultSuccessReturnValue=(Integer)value;
						
						// The availability code is compared with ConnectionResult.SUCCESS, which
						// is also read reflectively.
						if (isGooglePlayServicesAvailableMethodReturnValue == connectionResultSuccessReturnValue) {

							Class<?> googleServices = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
							Method getAdvertisingIdInfoMethod = googleServices.getMethod("getAdvertisingIdInfo", paramContext);
							Object object = getAdvertisingIdInfoMethod.invoke(null,m_context);
							Class[] noparams = new Class[0];
							
							Class<?> advertisingIdInfoClass=object.getClass();
							
							// When the user has opted out, the id is never read and any cached id
							// is cleared.
							Method isLimitAdTrackingEnabledMethod = advertisingIdInfoClass.getMethod("isLimitAdTrackingEnabled", noparams);
							Object objectLAT = isLimitAdTrackingEnabledMethod.invoke(object);
							boolean isLAT = (Boolean) objectLAT;
							Log.i("cyleren", "isLimitAdTrackingEnabled is ====> " + isLAT);
							isLimitAdTrackingEnabled = isLAT;
							if (!isLimitAdTrackingEnabled) {
								Method getIdMethod = advertisingIdInfoClass.getMethod("getId", noparams);
								Object objectId = getIdMethod.invoke(object);
								String advID = (String) objectId;
								advertiserId = advID;
								if (advertiserId != null) {
									Log.d("cyleren", "Device Advertisement Id: " + advertiserId);
								}else{
									Log.i("google", "Cant get ADVID");
								}
							} else {
								advertiserId = null;
								Log.i("google", "Cant get ADVID");
							}

						}else{
							Log.i("google", "Cant get ADVID");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The URL must be both present and non-empty. Otherwise the thread waits for a
				// referrer by registering a receiver instead.
				if (preferences.contains("referrerUrl") && !TextUtils.isEmpty(preferences.getString("referrerUrl", null))) {
					String referrerurl = preferences.getString("referrerUrl", null);
					Log.i("vservtracker", "CylerenTrackingManager referrerUrl before ::" + referrerurl);

					// The "&advid" check stops the parameter from being added twice. If the URL
					// already has it, control falls to the else-if, so the Android id can still be
					// added when the fallback is allowed. The changed URL is not written back, so
					// each call starts again from the stored value.
					if (advertiserId != null && referrerurl.indexOf("&advid") == -1) {
						try {
							referrerurl = referrerurl + "&advid=" + URLEncoder.encode(advertiserId, "UTF-8");
						} catch (Exception ec) {

						}
					} else if (disableAndroidIdFallback.equalsIgnoreCase("false")) {
						try {
							androidId = Settings.Secure.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID);
							// If the Android id is null, URLEncoder.encode throws. The exception
							// is caught, and the URL is sent unchanged.
							referrerurl = referrerurl + "&aid=" + URLEncoder.encode(androidId, "UTF-8");
							Log.i("vservtracker", "CylerenTrackingManager Android id: " + androidId);
						} catch (Exception ec) {

						}

					}
					Log.i("vservtracker", "CylerenTrackingManager referrerUrl::" + referrerurl);
					// When offline the URL is not sent, and nothing here retries it.
					if (isOnline(m_context)) {
						// Uses a throwaway receiver instance that is not stored in
						// cylerenInstallReceiver, so invalidate does not affect it.
						new CylerenInstallReceiver(context).hitUrl(referrerurl);
					}
				} else {
					Log.i("vservtracker", "CylerenTrackingManager else register receiver");
					// A receiver is created only while CylerenInstallReceiver.onRecieveCalled is
					// false.
					if (!CylerenInstallReceiver.onRecieveCalled) {
						// Kept in the static field so that invalidate can unregister it later.
						cylerenInstallReceiver = new CylerenInstallReceiver(context);
					}
				}
			}
		};
		thread.start();
		Log.i("vservtracker", "CylerenTrackingManager process initiated end!!!!");
	}


	/**
	 * Does nothing when no receiver is held, so a second call has no effect.
	 */
	public static void invalidate() {
		if (cylerenInstallReceiver != null) {
			cylerenInstallReceiver.unRegisterReceiver();
			cylerenInstallReceiver = null;
		}
	}

	/**
	 * Returns false on any exception, such as a null context. It also counts a network that is
	 * still connecting as online.
	 */
	public static boolean isOnline(Context mContext) {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

}
