package lanvirio.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Phone {
	static Add add(String device) throws Exception {
		set(device, -0.13, 51.51);
		Main main = startMain();
		Main.logon.performClick();
		return follow(main);
	}

	static long sent(String path) {
		return server.requests.stream().filter(r -> r.startsWith("POST " + path)).count();
	}

	@Test
	public void logOnTakesAGoodPasswordOnly() throws Exception {
		Add add = add("phone-logon");
		add.user.setText("2");
		add.password.setText("wrong");
		add.logon.performClick();
		await(() -> add.fail.getText().length() > 0);
		assertEquals(add.getString(R.string.fail), add.fail.getText().toString());
		assertFalse(add.isFinishing());

		add.password.setText("latte");
		add.logon.performClick();
		await(add::isFinishing);
		assertTrue(add.isFinishing());
		assertEquals("My Account", Main.logon.getText().toString());
		assertEquals("Grounds Up", Main.ownerName);
		assertTrue(server.requests.contains("POST /logon.php id=2&password=latte&device=phone-logon"));
	}

	@Test
	public void registerNeedsTheFieldsAndANewEmail() throws Exception {
		Add add = add("phone-register");
		add.name.setText("Ann");
		add.email.setText("ann@teashop.example");
		add.register.performClick();
		assertEquals(add.getString(R.string.no_field), ShadowToast.getTextOfLatestToast());
		assertEquals(0, sent("/register.php"));

		add.bname.setText("Tea Shop");
		add.category.setSelection(2, false);
		add.register.performClick();
		await(() -> add.fail.getText().length() > 0);
		assertEquals(add.getString(R.string.check), add.fail.getText().toString());
		assertTrue(server.requests.contains("POST /register.php name=Ann&bname=Tea+Shop&lon=-0.13&lat=51.51&email=ann%40teashop.example&cat=Cafe&web="));

		Add again = add("phone-register");
		again.name.setText("Ann");
		again.bname.setText("Tea Shop");
		again.email.setText("ann@teashop.example");
		again.category.setSelection(2, false);
		again.register.performClick();
		await(() -> again.fail.getText().length() > 0);
		assertEquals(add.getString(R.string.fail), again.fail.getText().toString());
		assertTrue(again.register.isEnabled());
	}

	@Test
	public void myAccountShowsTheStatisticsByDayAndMonth() throws Exception {
		post("/logon.php", "id=1&password=espresso&device=phone-owner");
		post("/hit.php?date=2026-12-01%2008:30:00&id=1&device=x", "");
		post("/rate.php?date=2026-12-01%2008:30:00&id=1&rated=4&device=x", "");
		set("phone-owner", -0.13, 51.51);
		Main main = startMain();
		await(() -> Main.logon.getText().equals("My Account"));
		Main.logon.performClick();
		Publisher publisher = follow(main);
		assertEquals("Bean There", publisher.bname.getText().toString());
		publisher.stats.performClick();
		Stats stats = follow(publisher);

		stats.day.performClick();
		await(() -> stats.data.getAdapter() != null);
		assertEquals(3, stats.data.getCount());
		assertEquals("Date", text(stats.data.getAdapter().getView(0, null, stats.data), R.id.date));
		View day = stats.data.getAdapter().getView(2, null, stats.data);
		assertEquals("2026-12-01", text(day, R.id.date));
		assertEquals("2", text(day, R.id.msgs));
		assertEquals("1", text(day, R.id.hits));
		assertEquals("4.0", text(day, R.id.avg));
		assertEquals(R.drawable.ok, icon(day, R.id.img2));

		Object days = stats.data.getAdapter();
		stats.month.performClick();
		await(() -> stats.data.getAdapter() != days);
		assertEquals(3, stats.data.getCount());
		View month = stats.data.getAdapter().getView(2, null, stats.data);
		assertEquals("2026-12", text(month, R.id.date));
		assertEquals("2", text(month, R.id.msgs));
		assertEquals("1", text(month, R.id.hits));

		Object months = stats.data.getAdapter();
		Main.server = "http://localhost:1";
		stats.day.performClick();
		await(() -> !stats.progress.isShowing());
		assertSame(months, stats.data.getAdapter());
		assertEquals(stats.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
		stats.month.performClick();
		await(() -> !stats.progress.isShowing());
		assertSame(months, stats.data.getAdapter());
	}
}
