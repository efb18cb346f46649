package lanvirio.club;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** The device's part, set as a phone would have it, and the stand-in web server of stubs/ for each test class. */
public class Phone {
	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StandInServer(8080, Paths.get("stubs/offers.tsv"));
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A phone with this id, its permissions granted, location on and a fix at lng, lat. */
	static void set(String deviceId, double lng, double lat) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(lng);
		fix.setLatitude(lat);
		ShadowLocationManager location = shadowOf(app.getSystemService(LocationManager.class));
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		location.simulateLocation(fix);
	}

	/** Lets the UI thread run, while background threads wait for the server, until done. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Main as the launcher starts it, once myratings.php has answered. */
	static Main startMain() throws Exception {
		Main.yourratings = new String[200][3]; // as in a new process, not left by an earlier test
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return main;
	}

	/** Main's category spinner set to the category, once messages.php has answered. */
	static void choose(Main main, String category) throws Exception {
		Object before = main.events.getAdapter();
		for (int i = 0; i < main.category.getCount(); i++)
			if (main.category.getItemAtPosition(i).equals(category)) main.category.setSelection(i, false);
		await(() -> main.events.getAdapter() != before);
	}

	/** A request to the stand-in, as another device or an earlier session would have sent it. */
	static void post(String pathAndQuery, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080" + pathAndQuery).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		c.getResponseCode();
		c.disconnect();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The drawable resource that the image view shows. */
	static int icon(View view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The activity that from started last, as the system would start it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
