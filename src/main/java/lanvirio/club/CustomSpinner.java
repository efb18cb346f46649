/*
 * Array adapter for a spinner in which every row shows a label from user and a drawable from
 * imageId at the same index, on an orange background. The closed spinner and its drop-down list
 * are built by the same method, so both look identical.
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

public class CustomSpinner extends ArrayAdapter<String>{

	private final Activity context;
	
	private final String[] user;
	/**
	 * Drawable resource ids aligned with user by index. If it is shorter than user, getView
	 * throws.
	 */
	private final Integer[] imageId;
	
	
	public CustomSpinner(Activity context, String[] user, Integer[] imageId) {
		super(context, R.layout.list_spinner, user);		
		this.context = context;
		this.user=user;
		this.imageId=imageId;
		
	}
	
	 @Override
	 public View getDropDownView(int position, View convertView,
	        ViewGroup parent) {
	   // Reusing getView makes the open list match the closed spinner.
	   return getView(position, convertView, parent);
	 }
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// Inflates a new row on every call and ignores the view passed in for reuse.
		View rowView = inflater.inflate(R.layout.list_spinner, null, true);
		TableRow row = (TableRow) rowView.findViewById(R.id.row);
		
		
		TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
		TextView titTitle = (TextView) rowView.findViewById(R.id.tit);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
		
		row.setBackgroundColor(Color.rgb(255, 194, 102));
		titTitle.setText(user[position]);
		imageView.setImageResource(imageId[position]);
		
	
		return rowView;
	};

}
