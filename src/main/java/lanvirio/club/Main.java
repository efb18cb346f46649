/*
 * Home screen activity. On creation it checks network and location settings, takes a first
 * position fix and starts two background HTTP requests keyed by the device identifier: one can
 * mark the user as logged in, the other loads their ratings. Picking a category fetches nearby
 * listings into the shared static table srList and shows them in the list. Tapping a row copies
 * that row into the static objects fields, posts a hit to the server and opens the details screen,
 * which reads those fields. Location callbacks keep sLat and sLng current for later listing and
 * map requests.
 */
package lanvirio.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.cyleren.android.trackingengine.CylerenTrackingManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity implements LocationListener, View.OnClickListener
{
	
	/**
	 * Label of the selected category; spaces are replaced with %20 before it goes into the listing
	 * request.
	 */
	String cat;
	/**
	 * Latest coordinates; they stay 0 until a cached fix or a location callback supplies a
	 * position.
	 */
	double lat = 0, lng = 0;
	/**
	 * sLng and sLat are the string forms sent in listing and map URLs and stay "0" until a fix
	 * arrives; logged holds "n" or "y".
	 */
	public static String sLng = "0", sLat = "0", ownerID, ownerName, ID, deviceID, logged;
	/**
	 * Detail of one listing; while a response is parsed they hold the last row read, and a list
	 * tap overwrites them from srList.
	 */
	public static String objectsID, objectsName, objectsPhoto, objectsMessage, objectsRating, objectsAbuse, objectsDate, objectsLong, objectsLat, objectsExpiry, objectsWeb;
	/**
	 * One row per listing with columns id, busName, image, message, rating, abuse, date, long,
	 * lat, web; column 10 is null after a fetch and "1" once the row is tapped.
	 */
	public static String[][] srList = new String[200][11];
	/**
	 * Each row holds date, id and rating from the ratings request, and yourated counts the rows
	 * filled.
	 */
	public static String[][] yourratings = new String[200][3];
	/**
	 * evSel is the last tapped list position, which onResume scrolls back to.
	 */
	public static int evSel, yourated;
	public static String server;
	/**
	 * Raw response bodies of the listings, ratings and check requests; a worker thread writes each
	 * one and the UI runnable it posts reads it.
	 */
	String value, valueR, valueC;
	public static Bitmap rotatedBMP;
	public static Button map, logon;
	Location location;
	ListView events;
	/**
	 * When 1, onResume finishes this activity; onCreate resets it to 0.
	 */
	public static int shutdown = 0;
	Spinner category;
	CustomList adapter1;
	ProgressDialog progress;
	/**
	 * Map page address built by the map button and loaded by the Map activity.
	 */
	public static String url;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		CylerenTrackingManager.process(this);
		shutdown = 0;
		// Stays "n" unless the check request returns a non-empty JSON array.
		logged = "n";
		
		server = getResources().getString(R.string.server);
		logon = (Button) findViewById(R.id.logon);
		map = (Button) findViewById(R.id.map);
		
		category = (Spinner) findViewById(R.id.category);
		events = (ListView) findViewById(R.id.events);
		
		TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
		// Falls back to ANDROID_ID when telephony reports no device id.
		deviceID = telephonyManager.getDeviceId() != null ? telephonyManager.getDeviceId() : Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// Labels and icons are paired by index, so both arrays need the same length and order;
		// index 0 is the placeholder meaning no category.
		String[] arraySpinner = {"select...", "Restaurant", "Cafe", "Takeaway", "Bar/Pub", "Club/Casino", "Cinema/Theatre", "Attraction/Event", "Fashion Shop", "Food Shop", "Souvenir Shop", "Health Shop"};
		Integer[] imagesSpinner = new Integer[] {R.drawable.menu, R.drawable.restaurant, R.drawable.cafe, R.drawable.takeaway, R.drawable.pub, R.drawable.club, R.drawable.cinema, R.drawable.event, R.drawable.shop, R.drawable.food, R.drawable.souvenir, R.drawable.health};
		CustomSpinner adapter = new CustomSpinner(this, arraySpinner, imagesSpinner);
        category.setAdapter(adapter);
	
        final ConnectivityManager connec = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// Location and server work only runs when some network is active; otherwise the else
		// branch offers the wireless settings.
		if (connec != null && connec.getActiveNetworkInfo() != null)
		{
			try
			{
				//Ask the user to enable location if GPS or network location is off
				LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
				// The prompt appears when either provider is off, not only when both are.
				if (!gps_enabled || !network_enabled)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
					String msg1 = getResources().getString(R.string.no_gps);
					String msg2 = getResources().getString(R.string.on_gps);
					builder.setMessage(msg2);
			
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                           	startActivity(intent);
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.show();
				}

				// Needs mobile or Wi-Fi in CONNECTED state; any other network falls to the else
				// branch, which closes the activity.
				if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED))
				{
					LocationManager lm1 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					List<String> providers = lm1.getProviders(true);
                	// Walks the enabled providers from last to first, registering each for updates
                	// every 10 s or 1 m and stopping at the first with a cached fix. With three
                	// providers, index 2 is tried first, and if it has a fix, indices 1 and 0 are
                	// never registered.
                	for (int i=providers.size()-1; i>=0; i--)
                	{
                    	lm1.requestLocationUpdates(providers.get(i), 10000, 1, this);
                    	location = lm1.getLastKnownLocation(providers.get(i));
                    	if (location != null)
                        	break;
                	}
                	if (location != null)
                	{
                    	lat = location.getLatitude();	
						lng = location.getLongitude();
						sLng = String.valueOf(lng);
						sLat = String.valueOf(lat);
					}
                
				}
				else
        		{
					// The toast is posted 3 s later even though the activity finishes straight
					// after.
					Handler handler = new Handler(); 
	   	  			handler.postDelayed(new Runnable()
	   	  			{
	   	   				public void run()
	   	   				{
	   	   					String msg = getResources().getString(R.string.no_internet);
							Toast.makeText(Main.this, msg, Toast.LENGTH_LONG).show();
	   	   				}
	   	  			}, 3000);
	   	  			finish();
	   	  			return;
	   	  		}
			} catch(Exception e) {
	        	Handler handler = new Handler(); 
		   	  	handler.postDelayed(new Runnable()
		   		{
		   	   		public void run()
		   	   		{
						String msg = getResources().getString(R.string.no_internet);
						Toast.makeText(Main.this, msg, Toast.LENGTH_LONG).show();
		   	   		}
		   	  	}, 3000);
		   	  	finish();
		   	  	e.printStackTrace();
		   	  	return;
			}
        
	        String msg = getResources().getString(R.string.log);
			// One progress dialog covers both requests; only the ratings callback dismisses it.
			progress = ProgressDialog.show(this, "", msg, true);
	        new Thread(new Runnable() {
	           public void run()
	           {
	        	   try
	        	   {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpGet httpGet = new HttpGet(server + "/check.php?device=" + deviceID);
						HttpResponse httpResponse = httpClient.execute(httpGet);
						HttpEntity httpEntity = httpResponse.getEntity();
						InputStream mIs;
						mIs = httpEntity.getContent();
					
						InputStreamReader inputStreamReader = new InputStreamReader(mIs);
						StringBuilder sb = new StringBuilder();
						BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
						String read = bufferedReader.readLine();
						while(read != null)
						{
							sb.append(read);
							read = bufferedReader.readLine();
						}
						valueC = sb.toString();
					}
					catch (ClientProtocolException e)
					{
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								// A null body becomes "", which makes JSONArray throw; the catch
								// leaves logged at "n".
								JSONArray json = new JSONArray(valueC != null ? valueC : "");
								JSONObject jobj;
								// With several rows, the last row's id and name are the ones kept.
								for(int j=0; j < json.length(); j++)
								{
									jobj = json.getJSONObject(j);
									ownerID = jobj.getString("id");
									ownerName = jobj.getString("busName");
								}
								
								if (json.length() > 0)
								{
									logon.setText("My Account");
									logged = "y";	
								}
		
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					});
				}
			}).start();

			new Thread(new Runnable() {
				
	           public void run() {
	        	   try
	        	   {
			        	DefaultHttpClient httpClientR = new DefaultHttpClient();
						HttpGet httpGetR = new HttpGet(server + "/myratings.php?device=" + deviceID);
						HttpResponse httpResponseR = httpClientR.execute(httpGetR);
						HttpEntity httpEntityR = httpResponseR.getEntity();
						InputStream mIsR;
						mIsR = httpEntityR.getContent();
					
						InputStreamReader inputStreamReaderR = new InputStreamReader(mIsR);
						StringBuilder sbR = new StringBuilder();
						BufferedReader bufferedReaderR = new BufferedReader(inputStreamReaderR);
						String readR = bufferedReaderR.readLine();
						while(readR != null)
						{
							sbR.append(readR);
							readR = bufferedReaderR.readLine();
						}
						valueR = sbR.toString();
					}
					catch (ClientProtocolException e)
					{
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							// Dismissed before parsing, so the dialog closes whether or not the
							// body parses.
							progress.dismiss();
							
							try {
								JSONArray jsonR = new JSONArray(valueR != null ? valueR : "");
								JSONObject jobjR;
								// Example: a body with 3 objects fills rows 0 to 2, sets yourated
								// to 3 and shows "3/10 Lanvirio Ratings used".
								yourated = 0;
								for(int j=0; j < jsonR.length(); j++)
								{
									jobjR = jsonR.getJSONObject(j);
									yourratings[j][0] = jobjR.getString("date");
									yourratings[j][1] = jobjR.getString("id");
									yourratings[j][2] = jobjR.getString("rating");
									yourated++;
								}
								
								String msg = yourated + "/10 Lanvirio Ratings used";
								Toast.makeText(Main.this, msg, Toast.LENGTH_LONG).show();
		
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					});
				}
			}).start();
		}
		else {
        	// Reached when no network is active; every button and cancelling the dialog finish the
        	// activity.
        	AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
            builder.setCancelable(true);
            builder.setMessage("Turn on Mobile Data");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                public void onClick(final DialogInterface dialog, final int which)
                {
                	// Opens wireless settings and then closes this screen, so the user has to
                	// relaunch after enabling data.
                	startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                	String msg = getResources().getString(R.string.restart);
					Toast.makeText(Main.this, msg, Toast.LENGTH_LONG).show();
                	finish();
                }
    
            });
    
            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener()
            {
				public void onClick(final DialogInterface dialog, final int which)
				{
					finish();
			    }
			
			});
    
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    finish();
                }
    
            });
    
            builder.show();
		}
		
		category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
				
				cat = category.getSelectedItem().toString();
				if (cat != "select...")
				{
					if (!isConnectedToInternet())
					{
						String msg = getResources().getString(R.string.no_internet);
						Toast.makeText(Main.this, msg, Toast.LENGTH_LONG).show();
        			}
        			else
        			{
		
						String msg = getResources().getString(R.string.log);
						progress = ProgressDialog.show(Main.this, "", msg, true);
						
						// Only spaces are escaped: "Fashion Shop" becomes "Fashion%20Shop", while
						// "Bar/Pub" is sent unchanged.
						cat = cat.replaceAll(" ", "%20");
            			new Thread(new Runnable() {
           					public void run()
           					{
           						// Cleared first so a failed request leaves null instead of the
           						// previous body, which leads to the fail toast below.
           						value = null;
        	   					try
        	   					{
									DefaultHttpClient httpClient = new DefaultHttpClient();
									HttpGet httpGet = new HttpGet(server + "/messages.php?lng=" + sLng + "&lat=" + sLat + "&cat=" + cat);
									HttpResponse httpResponse = httpClient.execute(httpGet);
									HttpEntity httpEntity = httpResponse.getEntity();
									InputStream mIs;
									mIs = httpEntity.getContent();
				
									InputStreamReader inputStreamReader = new InputStreamReader(mIs);
									StringBuilder sb = new StringBuilder();
									BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
									String read = bufferedReader.readLine();
									while(read != null)
									{
										sb.append(read);
										read = bufferedReader.readLine();
									}
									value = sb.toString();
								}
								catch (ClientProtocolException e)
								{
									e.printStackTrace();
								}
								catch (IllegalStateException e)
								{
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											JSONArray json = new JSONArray(value != null ? value : "");
											JSONObject jobj;
											
											// Both arrays are sized to the response, and row j of
											// each lines up with srList[j], so a list position
											// also indexes srList.
											String arrayList[] = new String [json.length()];
											String imageList[] = new String [json.length()];
										
											for(int j=0; j < json.length(); j++)
											{
												jobj = json.getJSONObject(j);
												objectsID = jobj.getString("id");
												objectsName = jobj.getString("busName");
												objectsMessage = jobj.getString("message");
												objectsPhoto = jobj.getString("image");
												objectsRating = jobj.getString("rating");
												objectsAbuse = jobj.getString("abuse");
												objectsDate = jobj.getString("date");
												objectsLong = jobj.getString("long");
												objectsLat = jobj.getString("lat");
												objectsWeb = jobj.getString("web");
												arrayList[j] = objectsName + "\n" + objectsMessage;
												imageList[j] = objectsPhoto;
												srList[j][0] = objectsID;
												srList[j][1] = objectsName;
												srList[j][2] = objectsPhoto;
												srList[j][3] = objectsMessage;
												srList[j][4] = objectsRating;
												srList[j][5] = objectsAbuse;
												srList[j][6] = objectsDate;
												srList[j][7] = objectsLong;
												srList[j][8] = objectsLat;
												srList[j][9] = objectsWeb;
												// Each freshly fetched row starts out not yet
												// opened.
												srList[j][10] = null;
											}

											adapter1 = new CustomList(Main.this, arrayList, imageList);
											events.setAdapter(adapter1);

										} catch (JSONException e1) {
											e1.printStackTrace();
											String msg = getResources().getString(R.string.fail);
											Toast.makeText(Main.this, msg, Toast.LENGTH_LONG).show();
										}
					
										// Runs after both a successful parse and a parse failure,
										// so the dialog always closes.
										progress.dismiss();
									}
								});
							}
						}).start();
        			}
				}
			}
	    	public void onNothingSelected(AdapterView<?> parent) {
				return;
			}
		});

		events.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
				if (!isConnectedToInternet())
				{
					String msg = getResources().getString(R.string.no_internet);
					Toast.makeText(Main.this, msg, Toast.LENGTH_LONG).show();
    			}
    			else
    			{
					// The position is valid in srList because the adapter rows were built in the
					// same loop as srList.
					objectsID = srList[position][0];
					objectsName = srList[position][1];
					objectsPhoto = srList[position][2];			
					objectsMessage = srList[position][3];
					objectsRating = srList[position][4];
					objectsAbuse = srList[position][5];
					objectsDate = srList[position][6];
					objectsLong = srList[position][7];
					objectsLat = srList[position][8];
					objectsWeb = srList[position][9];

					srList[position][10] = "1";
					evSel = position;

					String msg = getResources().getString(R.string.log);
					progress = ProgressDialog.show(Main.this, "", msg, true);

            		new Thread(new Runnable() {
           				public void run()
           				{
        	   				try
							{
								String objDate = objectsDate;
								// Spaces in the date are escaped for the query string.
								objDate = objDate.replace(" ", "%20");
								DefaultHttpClient httpClient = new DefaultHttpClient();
				 				// Parameters travel in the query string of a POST, and the
				 				// response body is not read.
				 				HttpPost httpPost = new HttpPost(server + "/hit.php?date=" + objDate + "&id=" + objectsID + "&device=" + deviceID);
								HttpResponse httpResponse = httpClient.execute(httpPost);
								HttpEntity httpEntity = httpResponse.getEntity();
							}
							catch (ClientProtocolException e)
							{
								e.printStackTrace();
							}
							catch (IllegalStateException e)
							{
								e.printStackTrace();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							runOnUiThread(new Runnable() {
								public void run() {
									progress.dismiss();
								}
							});
					
						}
					}).start();
					
					// Details starts at once without waiting for the hit request, and reads the
					// objects fields set above.
					Intent i = new Intent();
					i.setClassName("lanvirio.club", "lanvirio.club.Details");
					startActivity(i);
				}				
			}
		});
		
		logon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Resetting the spinner to the placeholder makes onResume show an empty list on
				// return.
				category.setSelection(0);
				if (!isConnectedToInternet())
				{
					String msg = getResources().getString(R.string.no_internet);
					Toast.makeText(Main.this, msg, Toast.LENGTH_LONG).show();
    			}
    			else
    			{
					// A logged-in owner goes to Publisher; anyone else goes to Add.
					if (logged == "y")
					{
						Intent i = new Intent();
						i.setClassName("lanvirio.club", "lanvirio.club.Publisher");
						startActivity(i);
					} else
					{
						Intent i = new Intent();
						i.setClassName("lanvirio.club", "lanvirio.club.Add");
						startActivity(i);
					}
				}
			}
		});

		map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{			
				String cat = category.getSelectedItem().toString();
				if (cat != "select...")
				{
					if (!isConnectedToInternet())
					{
						String msg = getResources().getString(R.string.no_internet);
						Toast.makeText(Main.this, msg, Toast.LENGTH_LONG).show();
					} else {
						// The category label goes in as is, without the space escaping the listing
						// request uses, along with the current coordinates.
						url = "http://www.maps.example/map.php?lng=" + sLng + "&lat=" + sLat + "&cat=" + cat;
						Intent i = new Intent();
						i.setClassName("lanvirio.club", "lanvirio.club.Map");
						startActivity(i);
					}
				}
			 }
		});
	
	}
	
	@Override
	public void onClick(View v)
	{
		
	}
		
	@Override
	public void onResume()
	{
		super.onResume();
		
		// With the placeholder selected the list is emptied; otherwise the last adapter is
		// reattached and scrolled back to the last tapped row.
		if (category.getSelectedItemPosition() == 0)
		{
			String arrayList[] = new String [0];
			String imageList[] = new String [0];
			adapter1 = new CustomList(Main.this, arrayList, imageList);
			events.setAdapter(adapter1);
		} else
		{
			events.setAdapter(adapter1);
			events.setSelection(evSel);
		}
		
		// Checked after the list is restored, so a flag of 1 closes the screen on return.
		if (shutdown == 1)
		{
			finish();
		}
	}
	
	public boolean isConnectedToInternet()
	{
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			// Any active network counts, without checking that it is connected.
			if (connectivity.getActiveNetworkInfo() != null)
				return true;
			else
				return false;
		} else
		{
			return false;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}
	
	@Override
	public void onLocationChanged(Location newLocation) {
		// New coordinates affect only later listing and map requests; listings already shown are
		// not fetched again.
		if (newLocation != null) {
			location = newLocation;
			lat = location.getLatitude();	
			lng = location.getLongitude();
			sLng = String.valueOf(lng);
			sLat = String.valueOf(lat);
		}
	}
	
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	}
