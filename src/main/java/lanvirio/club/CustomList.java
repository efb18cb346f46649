/*
 * Array adapter whose rows show a business entry taken from Main.srList by position, plus an image
 * from imageId. The user array sets only the row count. Titles, rating icon and highlight colours
 * come from fixed columns of Main.srList, so its rows must line up with the positions shown. Each
 * imageId entry is Base64 image data, and an empty entry means the default icon is used.
 */
package lanvirio.club;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

public class CustomList extends ArrayAdapter<String>{

	private final Activity context;	
	private final String[] user;	
	/**
	 * Base64 strings aligned with user by index. It must be at least as long as user.
	 */
	private final String[] imageId;
	

	
	
	public CustomList(Activity context, String[] user,String[] imageId) {
		super(context, R.layout.list_single, user);		
		this.context = context;
		this.user=user;		
		this.imageId=imageId;
	}
	
	
	
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// Inflates a new row on every call and ignores the view passed in for reuse.
		View rowView = inflater.inflate(R.layout.list_single, null, true);
		TableRow row = (TableRow) rowView.findViewById(R.id.row);
		
		
		TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
		TextView titTitle = (TextView) rowView.findViewById(R.id.tit);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
		ImageView img2 = (ImageView) rowView.findViewById(R.id.img2);
		
		
		// Column 4 holds a rating from "1" to "5". Any other value leaves img2 as the layout sets
		// it.
		String rating=Main.srList[position][4];
		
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
		}
		
		
		

		// Column 1 is the title, and column 3 is the text below it.
		titTitle.setText(Main.srList[position][1]);
		txtTitle.setText(Main.srList[position][3]);
		
		
		
		// Highlight rows whose column 5 value is below 3
		if(Integer.parseInt(Main.srList[position][5])<3){
			
			// Integer.parseInt throws on a non-numeric column 5. A value of "2", for example,
			// gives a bold orange title on a pale yellow row.
			titTitle.setTextColor(Color.rgb(255,105, 0));
			titTitle.setTypeface(null, Typeface.BOLD);
			txtTitle.setTextColor(Color.rgb(30, 144, 255));
			txtTitle.setBackgroundColor(Color.rgb(250, 235, 179));
			row.setBackgroundColor(Color.rgb(250, 235, 179));
			
			// A non-null column 10 replaces the pale yellow with a darker orange and makes the
			// title normal weight again.
			if(Main.srList[position][10]!=null){
				titTitle.setTextColor(Color.rgb(255, 105, 0));
				titTitle.setTypeface(null, Typeface.NORMAL);
				txtTitle.setTextColor(Color.rgb(30, 144, 255));
				txtTitle.setBackgroundColor(Color.rgb(255, 194, 102));
				row.setBackgroundColor(Color.rgb(255, 194, 102));
			}
		}else{
			titTitle.setTextColor(Color.rgb(100, 100, 100));
			titTitle.setTypeface(null, Typeface.NORMAL);
			txtTitle.setTextColor(Color.rgb(100, 100, 155));
			// Overrides the colour set on the line above, so the text ends up blue.
			txtTitle.setTextColor(Color.rgb(30, 144, 255));
			txtTitle.setBackgroundColor(Color.rgb(173, 216, 220));
			row.setBackgroundColor(Color.rgb(173, 216, 220));
			
		}		
		
		String objectsPhoto=imageId[position];	
				
		
		if(objectsPhoto.length()>0){
			// If the decoded bytes are not an image, decodeByteArray returns null and the image
			// view is left empty.
			byte[] decodedString = Base64.decode(objectsPhoto,Base64.DEFAULT);
			Bitmap selfie = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);	
			
			


			
			imageView.setImageBitmap(selfie);
		}else{
			imageView.setImageResource(R.drawable.ic_launcher);
		}
		

		
		
		return rowView;
	};

}
