package lanvirio.club;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * My Account: the logged-on business's name, and its statistics.
 */
public class Publisher extends Activity {
	TextView bname;
	Button stats;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publisher);
		bname = (TextView) findViewById(R.id.bname);
		stats = (Button) findViewById(R.id.stats);

		bname.setText(Main.ownerName);

		stats.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClassName("lanvirio.club", "lanvirio.club.Stats");
				startActivity(i);
			}
		});
	}
}
