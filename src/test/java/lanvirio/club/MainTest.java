package lanvirio.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.cyleren.android.trackingengine.CylerenTrackingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends Phone {
	@Test
	public void startUpShowsTheAccountAndTheRatingsUsed() throws Exception {
		post("/logon.php", "id=1&password=espresso&device=phone-1");
		post("/rate.php?date=2026-12-02%2010:00:00&id=2&rated=4&device=phone-1", "");
		set("phone-1", -0.13, 51.51);
		Main main = startMain();
		await(() -> main.logon.getText().equals("My Account"));

		assertEquals("My Account", main.logon.getText());
		assertEquals("1/10 Lanvirio Ratings used", ShadowToast.getTextOfLatestToast());
		assertEquals("1", Main.ownerID);
		assertSame(main, CylerenTrackingManager.m_context);
		assertEquals(12, main.category.getCount());
		View cafe = main.category.getAdapter().getView(2, null, main.category);
		assertEquals("Cafe", text(cafe, R.id.tit));
		assertEquals(R.drawable.cafe, icon(cafe, R.id.img));
	}

	@Test
	public void aCategoryListsItsOffersNearestFirst() throws Exception {
		for (String device : new String[] {"a", "b", "c"})
			post("/rate.php?date=2026-12-03%2007:00:00&id=3&rated=1&device=" + device, "");
		set("phone-2", -0.13, 51.51);
		Main main = startMain();
		choose(main, "Cafe");

		assertTrue(server.requests.contains("GET /messages.php?lng=-0.13&lat=51.51&cat=Cafe"));
		String[] names = {"Bean There", "Bean There", "Bean There", "Grounds Up", "Cup and Saucer"};
		assertEquals(names.length, main.events.getCount());
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], text(main.events.getAdapter().getView(i, null, main.events), R.id.tit));

		View plain = main.events.getAdapter().getView(0, null, main.events);
		assertEquals("Two flat whites for the price of one", text(plain, R.id.txt));
		assertEquals(R.drawable.ic_launcher, icon(plain, R.id.img));
		assertEquals(Color.rgb(250, 235, 179), ((ColorDrawable) plain.findViewById(R.id.row).getBackground()).getColor());
		View photo = main.events.getAdapter().getView(1, null, main.events);
		assertTrue(((ImageView) photo.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
		View dodgy = main.events.getAdapter().getView(4, null, main.events);
		assertEquals(R.drawable.dodgy, icon(dodgy, R.id.img2));
		assertEquals(Color.rgb(173, 216, 220), ((ColorDrawable) dodgy.findViewById(R.id.row).getBackground()).getColor());
	}

	@Test
	public void aWifiTabletWithNoDeviceIdStartsAndStopsLocationWhenClosed() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "tablet-1");
		set(null, -0.13, 51.51);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		await(() -> ShadowToast.getTextOfLatestToast() != null);

		assertFalse(controller.get().isFinishing());
		assertTrue(server.requests.contains("GET /check.php?device=tablet-1"));
		ShadowLocationManager location = shadowOf(controller.get().getSystemService(LocationManager.class));
		assertFalse(location.getLocationUpdateListeners().isEmpty());
		controller.destroy();
		assertTrue(location.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void failedRequestsAreReportedNotParsed() throws Exception {
		set("phone-5", -0.13, 51.51);
		server.stop();
		try {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			await(() -> !main.progress.isShowing());
			main.category.setSelection(2, false); // the spinner tells its listener on the next pass of the UI thread
			await(() -> ShadowToast.getTextOfLatestToast() != null);

			assertEquals("n", Main.logged);
			assertEquals(main.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
			assertFalse(main.progress.isShowing());
		} finally {
			startServer();
		}
	}

	@Test
	public void withNoNetworkItAsksForMobileData() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		set("phone-3", -0.13, 51.51);
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		assertEquals("Turn on Mobile Data", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		main.category.setSelection(2, false);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		assertFalse(server.requests.contains("GET /check.php?device=phone-3"));
		assertFalse(main.isFinishing());
	}
}
