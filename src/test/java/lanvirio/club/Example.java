package lanvirio.club;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its launcher would, against the stand-in server with stubs/offers.tsv, on a
 * phone in central London, picks the category given by -Dcategory and prints what Main shows.
 * Run: mvn -q test -Dtest=Example -Dcategory=Cafe
 */
@RunWith(RobolectricTestRunner.class)
public class Example extends Phone {
	@Test
	public void run() throws Exception {
		set(System.getProperty("device", "example-phone"), -0.13, 51.51);
		Main main = startMain();
		System.out.println("button: " + main.logon.getText());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		choose(main, System.getProperty("category", "Cafe"));
		for (int i = 0; i < main.events.getCount(); i++) {
			View row = main.events.getAdapter().getView(i, null, main.events);
			System.out.println("row " + i + ": " + text(row, R.id.tit) + " | " + text(row, R.id.txt));
		}
	}
}
