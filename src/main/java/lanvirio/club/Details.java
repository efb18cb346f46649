/*
 * Shows one listing whose data arrives through static fields on Main, and lets the user rate it
 * once. onCreate fills the views, checks Main.yourratings for an earlier rating, and wires up the
 * map, web and rating listeners. Picking a rating saves it in a free row of Main.yourratings, then
 * posts it to Main.server on a new thread and dismisses the progress dialog back on the UI thread.
 * Choosing Dodgy first opens a dialog that either keeps it as Abuse or changes it to Tepid.
 */
package lanvirio.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class Details extends Activity {	
	
	//declarations
	TextView bname;
	Button map;
	TextView message;
	TextView web;
	TextView abuse;
	ImageView image;	
	ProgressDialog progress;
	/**
	 * Stays 0 until a rating is chosen or found in the history, then holds a spinner position; the
	 * rating listener acts only while it is 0 or less.
	 */
	int rated = 0;
	Spinner rate;
	/**
	 * Spinner position to show; 0 is the "Your Rating" placeholder.
	 */
	int ratepos = 0;
	static TextView search;
	ImageView rating;
	
	//main thread
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		//permit all thread policies
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// Lifts StrictMode's thread checks for the main thread.
		StrictMode.setThreadPolicy(policy);

		//page detail
		setContentView(R.layout.detail);
		
		//link to xml
		map = (Button) findViewById(R.id.map);	
		message = (TextView) findViewById(R.id.message);	
		rating = (ImageView) findViewById(R.id.rating);
		abuse = (TextView) findViewById(R.id.abuse);
		bname = (TextView) findViewById(R.id.bname);
		rate = (Spinner) findViewById(R.id.rate);
		web = (TextView) findViewById(R.id.web);
		image = (ImageView) findViewById(R.id.image);
		
		//rating
		String[] arraySpinner = new String[] {"Your Rating", "Dodgy", "Tepid", "So So", "OK", "Lanvirio" };
		// Icons line up with the labels by index, so a spinner position equals its rating value: 1
		// is Dodgy, 5 is Lanvirio.
		Integer[] imagesSpinner = new Integer[] {R.drawable.none, R.drawable.dodgy, R.drawable.tepid, R.drawable.soso, R.drawable.ok, R.drawable.kewl};
		CustomSpinner adapter = new CustomSpinner(this, arraySpinner, imagesSpinner);
		rate.setAdapter(adapter);
		rate.setSelection(ratepos);

		//defaults values
		bname.setText(Main.objectsName);
		message.setText(Main.objectsMessage);
		//disable rating if empty
		if (Main.objectsMessage.equals("")) {
			// A listing with an empty message cannot be rated.
			rate.setEnabled(false);
		}

		//web
		web.setText(Main.objectsWeb);
		web.setTextColor(Color.rgb(30, 144, 255));

		//check abuse for 3 or more dodgy
		if (Integer.parseInt(Main.objectsAbuse) < 3) {
			abuse.setText("");
		} else {
			abuse.setText("flagged as dodgy a number of times");
		}

		//check your rating
		for (int i = 0; i < 200; i++) {
			// Each row holds date, ID and rating as strings, and a match needs both date and ID.
			// There is no break, so all 200 rows are scanned and the last match wins.
			if (Main.objectsDate.equals(Main.yourratings[i][0]) && Main.objectsID.equals(Main.yourratings[i][1])) {
				// A stored "3", for example, selects So So and locks the spinner.
				ratepos= Integer.parseInt(Main.yourratings[i][2]);
				rate.setSelection(ratepos);
				rate.setEnabled(false);
				rated = 1;
			}
		}
		//disable rate if rated more than 10
		if (Main.yourated > 10) {
			rate.setEnabled(false);
		}
			
		//show rating image
		if (Main.objectsRating.equals("1")) {
			rating.setImageResource(R.drawable.dodgy);
		} else if (Main.objectsRating.equals("2")) {
			rating.setImageResource(R.drawable.tepid);
		} else if (Main.objectsRating.equals("3")) {
			rating.setImageResource(R.drawable.soso);
		} else if (Main.objectsRating.equals("4")) {
			rating.setImageResource(R.drawable.ok);
		} else if (Main.objectsRating.equals("5")) {
			rating.setImageResource(R.drawable.kewl);
		}
		
		//show photo
		if (Main.objectsPhoto.length() > 0) {	
			//decode base64 string to bitmap
			byte[] decodedString = Base64.decode(Main.objectsPhoto, Base64.DEFAULT);
			// decodeByteArray returns null for bytes it cannot decode, which leaves the image view
			// empty.
			Bitmap selfie = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			image.setImageBitmap(selfie);
		} else {
			//no photo
			image.setImageResource(R.drawable.ic_launcher);
		}

		//on map button click
		map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				//navigate with google maps
				final Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Main.objectsLat + "," + Main.objectsLong + "&mode=w");
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				mapIntent.setPackage("com.google.android.apps.maps");
				startActivity(mapIntent);
			}
		});

		//on web click
		web.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				//show map
				Main.url = Main.objectsWeb;
				Intent i = new Intent();
				i.setClassName("lanvirio.club", "lanvirio.club.Map");
				startActivity(i);
			}
		});

		//on rate select
		rate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, final int position, long id) {
				//only rate once, and not for the placeholder item
				if (rated <= 0 && position != 0) {	
					if (isConnectedToInternet() == false) {
						String msg = getResources().getString(R.string.no_internet);
						// rated stays 0 here, so the user can pick again once online.
						Toast.makeText(Details.this, msg, Toast.LENGTH_LONG).show();
					} else {

						//rate 1 as dodgy
						rated = position;
						if (rated == 1) {

							//log your rating
							Main.yourratings[Main.yourated][0] = Main.objectsDate;
							Main.yourratings[Main.yourated][1] = Main.objectsID;
							Main.yourratings[Main.yourated][2] = rated + "";

							//iterate ratings
							Main.yourated++;

							//readonly rating
							rate.setEnabled(false);

							//confirm abuse alert if rated 1
							rated = 2;
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(Details.this);
							alertDialog.setTitle("Report as Abuse");
							alertDialog.setMessage("If you consider this Abuse, please report or change rating to Tepid");
							alertDialog.setCancelable(false);

							alertDialog.setNegativeButton("Tepid", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									//show progress
									String msg = getResources().getString(R.string.log);
									progress = ProgressDialog.show(Details.this, "", msg, true);

									//rate as 2 (Tepid)
									rated = 2;
									// Main.yourated - 1 is the row written just above, so its
									// stored rating changes from "1" to "2".
									Main.yourratings[Main.yourated - 1][2] = rated + "";
									rate.setSelection(rated);

									//sub thread
									new Thread(new Runnable() { 
										public void run() {
											DefaultHttpClient hc = null;
											HttpPost hp = null;
											HttpResponse rp = null;
											try {
												//convert space to url space
												String objDate = Main.objectsDate.replace(" ", "%20");
												//log rate
												hc = new DefaultHttpClient();
												// Every value goes in the query string of the POST.
												// The thread reads rated when it runs, so the value
												// sent is the one set just before start.
												hp = new HttpPost(Main.server + "/rate.php?date=" + objDate + "&id=" + Main.objectsID + "&rated=" + rated + "&device=" + Main.deviceID);
												rp = hc.execute(hp);
												rp.getEntity();
											} catch (ClientProtocolException cpe) {
												cpe.printStackTrace();
											} catch (IllegalStateException ise) {
												ise.printStackTrace();
											} catch (IOException ioe) {
												ioe.printStackTrace();
											} 

											//main thread
											runOnUiThread(new Runnable() { 
												public void run() {
													progress.dismiss();						
												}
											});	
										}
									}).start(); 	  			
								}
							});

							alertDialog.setPositiveButton("Abuse", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									//show progress
									String msg = getResources().getString(R.string.log);
									progress = ProgressDialog.show(Details.this, "", msg, true);

									//rate as 1 (Dodgy)
									rate.setEnabled(false);
									// The row saved earlier already holds "1", so Abuse only needs
									// to post it.
									rated = 1;
									rate.setSelection(rated);

									//sub thread
									new Thread(new Runnable() { 
										public void run() {
											DefaultHttpClient hc = null;
											HttpPost hp = null;
											HttpResponse rp = null;
											try {
												//convert space to url space
												String objDate = Main.objectsDate.replace(" ", "%20");
												//log rate
												hc = new DefaultHttpClient();
												hp = new HttpPost(Main.server + "/rate.php?date=" + objDate + "&id=" + Main.objectsID + "&rated=" + rated + "&device=" + Main.deviceID);
												rp = hc.execute(hp);
												rp.getEntity();
											} catch (ClientProtocolException cpe) {
												cpe.printStackTrace();
											} catch (IllegalStateException ise) {
												ise.printStackTrace();
											} catch (IOException ioe) {
												ioe.printStackTrace();
											} 

											//main thread
											runOnUiThread(new Runnable() { 
												public void run() {
													progress.dismiss();    			
												}
											});	
										}
									}).start(); 	  			
								}
							});

							alertDialog.show(); 

						} else {
							//show progress
							String msg = getResources().getString(R.string.log);
							// Positions 2 to 5 are logged at once, with no confirmation dialog.
							progress = ProgressDialog.show(Details.this, "", msg, true);

							//log your rating
							Main.yourratings[Main.yourated][0] = Main.objectsDate;
							Main.yourratings[Main.yourated][1] = Main.objectsID;
							Main.yourratings[Main.yourated][2] = rated + "";

							//iterate ratings
							Main.yourated++;

							//readonly rating
							rate.setEnabled(false);

							//sub thread
							new Thread(new Runnable() { 
								public void run() {
									DefaultHttpClient hc = null;
									HttpPost hp = null;
									HttpResponse rp = null;

									try {
										//convert space to url space
										String objDate = Main.objectsDate.replace(" ", "%20");
										//log rate
										hc = new DefaultHttpClient();
										hp = new HttpPost(Main.server + "/rate.php?date=" + objDate + "&id=" + Main.objectsID + "&rated=" + rated + "&device=" + Main.deviceID);
										rp = hc.execute(hp);
										rp.getEntity();
									} catch (ClientProtocolException cpe) {
										cpe.printStackTrace();
									} catch (IllegalStateException ise) {
										ise.printStackTrace();
									} catch (IOException ioe) {
										ioe.printStackTrace();
									} 

									//main thread
									runOnUiThread(new Runnable() { 
										public void run() {
											progress.dismiss();
										}
									});	
								}
							}).start(); 							
						}
					}	
				}
			}

			//on rate none
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	//validate internet connection
	public boolean isConnectedToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true whenever an active network exists, without checking whether it is actually
		// connected.
		return connectivity != null && connectivity.getActiveNetworkInfo() != null;
	}
}
