package lanvirio.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OfferTest extends Phone {
	/** The Details of the offer at that row of Main's list, opened by a tap on it. */
	static Details open(Main main, int row) throws Exception {
		main.events.performItemClick(null, row, row);
		return follow(main);
	}

	/** Main listing the cafés for this phone. */
	static Main cafes(String device) throws Exception {
		set(device, -0.13, 51.51);
		Main main = startMain();
		choose(main, "Cafe");
		return main;
	}

	@Test
	public void openingAnOfferRecordsAHitAndShowsIt() throws Exception {
		for (String device : new String[] {"a", "b", "c"})
			post("/rate.php?date=2026-12-02%2010:00:00&id=2&rated=1&device=" + device, "");
		Main main = cafes("phone-open");
		Details details = open(main, 3);
		await(() -> server.requests.contains("POST /hit.php?date=2026-12-02%2010:00:00&id=2&device=phone-open"));

		assertTrue(server.requests.contains("POST /hit.php?date=2026-12-02%2010:00:00&id=2&device=phone-open"));
		assertEquals("Grounds Up", details.bname.getText().toString());
		assertEquals("Double stamps on your loyalty card", details.message.getText().toString());
		assertEquals("http://groundsup.example", details.web.getText().toString());
		assertEquals("flagged as dodgy a number of times", details.abuse.getText().toString());
		assertEquals(R.drawable.dodgy, shadowOf(details.rating.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_launcher, shadowOf(details.image.getDrawable()).getCreatedFromResId());
		assertTrue(details.rate.isEnabled());
	}

	@Test
	public void anEarlierRatingIsRestoredAndLocked() throws Exception {
		post("/rate.php?date=2026-12-01%2008:30:00&id=1&rated=5&device=phone-rated", "");
		Main main = cafes("phone-rated");
		Details details = open(main, 1);

		assertEquals(5, details.rate.getSelectedItemPosition());
		assertFalse(details.rate.isEnabled());
		assertEquals(R.drawable.kewl, shadowOf(details.rating.getDrawable()).getCreatedFromResId());
		assertTrue(details.image.getDrawable() instanceof BitmapDrawable);
		assertEquals("", details.abuse.getText().toString());
		View visited = main.events.getAdapter().getView(1, null, main.events);
		assertEquals(Color.rgb(255, 194, 102), ((ColorDrawable) visited.findViewById(R.id.row).getBackground()).getColor());
	}

	static String rated(String device) {
		for (String request : server.requests)
			if (request.startsWith("POST /rate.php") && request.endsWith("&device=" + device)) return request.replaceAll(".*&rated=(\\d).*", "$1");
		return null;
	}

	@Test
	public void ratingTwoToFivePostsAtOnceAndLocks() throws Exception {
		Details details = open(cafes("phone-ok"), 0);
		details.rate.setSelection(4, false);
		await(() -> rated("phone-ok") != null);

		assertEquals("4", rated("phone-ok"));
		assertFalse(details.rate.isEnabled());
		assertEquals("4", Main.yourratings[Main.yourated - 1][2]);
	}

	@Test
	public void dodgyAsksWhetherToReportAbuse() throws Exception {
		Details details = open(cafes("phone-abuse"), 0);
		details.rate.setSelection(1, false);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog report = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Report as Abuse", shadowOf(report).getTitle());
		assertFalse(details.rate.isEnabled());
		report.onBackPressed();
		assertTrue(report.isShowing());
		report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> rated("phone-abuse") != null);
		assertEquals("1", rated("phone-abuse"));

		details = open(cafes("phone-tepid"), 0);
		details.rate.setSelection(1, false);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != report);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(() -> rated("phone-tepid") != null);
		assertEquals("2", rated("phone-tepid"));
		assertEquals(2, details.rate.getSelectedItemPosition());
		assertEquals("2", Main.yourratings[Main.yourated - 1][2]);
	}

	@Test
	public void theWebAddressOpensInMap() throws Exception {
		Details details = open(cafes("phone-web"), 3);
		details.web.performClick();
		Map map = follow(details);

		assertEquals("http://groundsup.example", shadowOf((WebView) map.findViewById(R.id.map)).getLastLoadedUrl());
	}

	@Test
	public void theMapButtonNavigatesWithTheMapsApp() throws Exception {
		Details details = open(cafes("phone-nav"), 3);
		details.map.performClick();
		Intent navigate = shadowOf(details).getNextStartedActivity();

		assertEquals(Intent.ACTION_VIEW, navigate.getAction());
		assertEquals("google.navigation:q=51.5150,-0.1400&mode=w", navigate.getDataString());
		assertEquals("com.google.android.apps.maps", navigate.getPackage());
	}

	@Test
	public void theCategoryMapShowsWhereThePhoneIs() throws Exception {
		Main main = cafes("phone-map");
		Main.map.performClick();
		Map map = follow(main);

		assertEquals("http://www.maps.example/map.php?lng=-0.13&lat=51.51&cat=Cafe", shadowOf((WebView) map.findViewById(R.id.map)).getLastLoadedUrl());
	}
}
