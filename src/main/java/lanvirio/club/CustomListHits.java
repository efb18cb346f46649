/*
 * Array adapter for a statistics table. Each row takes its date from the user array and its
 * figures and rating from Stats.strList at the same position. Stats.strList must therefore have at
 * least as many rows as user. The first row gets a different background from all the others.
 */
package lanvirio.club;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

public class CustomListHits extends ArrayAdapter<String>{

	private final Activity context;
	
	private final String[] user;
	
	
	
	public CustomListHits(Activity context, String[] user) {
		super(context, R.layout.list_hit, user);		
		this.context = context;
		this.user=user;
		
	}
	
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// Inflates a new row on every call and ignores the view passed in for reuse.
		View rowView = inflater.inflate(R.layout.list_hit, null, true);
		TableRow row = (TableRow) rowView.findViewById(R.id.row);
		TextView date = (TextView) rowView.findViewById(R.id.date);
		TextView msgs = (TextView) rowView.findViewById(R.id.msgs);
		TextView hits = (TextView) rowView.findViewById(R.id.hits);
		TextView avg = (TextView) rowView.findViewById(R.id.avg);
		ImageView img2 = (ImageView) rowView.findViewById(R.id.img2);
		
		
		
		// Column 4 is a rating from "1" to "5". Any other value shows the "none" icon.
		String rating=Stats.strList[position][4];		
		if(rating.equals("1")){
			img2.setImageResource(R.drawable.dodgy);
		}else if(rating.equals("2")){
			img2.setImageResource(R.drawable.tepid);
		}else if(rating.equals("3")){
			img2.setImageResource(R.drawable.soso);
		}else if(rating.equals("4")){
			img2.setImageResource(R.drawable.ok);
		}else if(rating.equals("5")){
			img2.setImageResource(R.drawable.kewl);
		}else{
			img2.setImageResource(R.drawable.none);
		}
		
		
		
		date.setText(user[position]);
		// Columns 1, 2 and 3 fill the msgs, hits and avg cells.
		msgs.setText(Stats.strList[position][1]);
		hits.setText(Stats.strList[position][2]);
		avg.setText(Stats.strList[position][3]);
		

		// Position 0 is pale yellow, and every other row is light blue.
		if(position==0){			
			row.setBackgroundColor(Color.rgb(250, 235, 179));
		}else{				
			row.setBackgroundColor(Color.rgb(173, 216, 220));
		}
		
		
	
		return rowView;
	};

}
