/*
 * Shows the owner's statistics from the server, as daily or monthly rows in a list. Each of the
 * two buttons runs the same flow: check for a network, show a progress dialog, and start a thread
 * that sends a GET request with Main.server and Main.ownerID and puts the response body in the
 * shared field value. A runnable posted back to the UI thread parses that body as a JSON array. It
 * fills the static table strList with a header row plus one row per record, and gives the matching
 * date labels to CustomListHits. The fields value, progress and strList are shared by both
 * buttons, so one load overwrites the results of the other.
 */
package lanvirio.club;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity is registered as a click listener, but each button gets its own anonymous listener
 * in onCreate.
 */
public class Stats extends Activity implements View.OnClickListener {
	private static final String TAG = null;
	ListView data;
	ProgressDialog progress;
	Button day, month;
	String value;
	/**
	 * Row 0 holds the column headers, so the table has room for 999 records. It is static, so
	 * every instance shares it, and it keeps its contents between loads.
	 */
	public static String[][] strList = new String[1000][5];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With permitAll, network calls on the main thread don't throw
		// NetworkOnMainThreadException. The requests below run on worker threads regardless.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.stats);
		data=(ListView)findViewById(R.id.data);
		day=(Button)findViewById(R.id.day);
		month=(Button)findViewById(R.id.month);
		month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isConnectedToInternet()){
		        	String str=getResources().getString(R.string.no_internet);
		            Toast.makeText(Stats.this,str,Toast.LENGTH_LONG).show();
		            return;
		        }
				String str=getResources().getString(R.string.log);
				// The dialog is indeterminate and can't be cancelled; it closes only at the end of
				// the UI runnable.
				progress=ProgressDialog.show(Stats.this,"",str,true);
				 new Thread(new Runnable() {
					public void run() {	 
						 // Reset first, so a failed request can't reuse the body left by an
						 // earlier load.
						 value = null;
						 try {
						        DefaultHttpClient httpClient = new DefaultHttpClient();
						        // The owner id is appended to the query string as is, with no URL
						        // encoding.
						        HttpGet httpGet = new HttpGet(Main.server+"/mystatsmonth.php?id="+Main.ownerID);
						        HttpResponse httpResponse = httpClient.execute(httpGet);
						        HttpEntity httpEntity = httpResponse.getEntity();
						        
						        InputStream is = httpEntity.getContent();
								InputStreamReader myInputStream = new InputStreamReader(is); // converte caratteri
						        StringBuilder html = new StringBuilder(); // crea variabile da stringa
								BufferedReader reader=new BufferedReader(myInputStream);		
								 String line = reader.readLine(); // legge la riga della pagina web.
								 while (line!=null){
									 html.append(line);  // aggiunge le righe della pagina web.
									 line = reader.readLine(); // attenzione senza questo loop diventa infinito
								 }
									// Shared with the UI runnable; if the request throws, value
									// stays null and the UI runnable reports the failure.
									value = html.toString();
								
						    }catch (ClientProtocolException e){
						        e.printStackTrace();
						    }catch (IllegalStateException e){
						    	e.printStackTrace();
						    } catch (IOException e) {
						    	e.printStackTrace();
							}
						 // Parsing and setAdapter run on the UI thread because they touch the
						 // ListView and show Toasts.
						 runOnUiThread(new Runnable() {
							 public void run() {
								 try { // converte testo in array uno per ogni record php
									 // A null body becomes an empty string, and new JSONArray("")
									 // throws a JSONException. The catch block then shows the fail
									 // toast, and the dialog is still dismissed.
									 JSONArray json=new JSONArray(value != null ? value : "");
									 String[] arrayList = new String[json.length()+1];
									 JSONObject jobj = null;
									 arrayList[0]="Date";
									 strList[0][0]="Date";
									 strList[0][1]="Msgs";
									 strList[0][2]="Hits";
									 strList[0][3]="Avg";
									 strList[0][4]="Rated";
									 // Array index i maps to JSON element i-1, leaving slot 0 for
									 // the headers. For example, a 3-element array gives arrayList
									 // a length of 4, with records in rows 1 to 3. Rows of strList
									 // past the last record are not cleared.
									 for (int i = 1; i < arrayList.length; i++) {
										 jobj=json.getJSONObject(i-1);
										 arrayList[i] = jobj.getString("date");
										 strList[i][0]=jobj.getString("date");
										 strList[i][1]=jobj.getString("msgs");
										 strList[i][2]=jobj.getString("hits");
										 strList[i][3]=jobj.getString("avg");
										 // Each object must have date, msgs, hits, avg and rating.
										 // A missing key throws a JSONException, which skips
										 // setAdapter, so the list keeps its previous adapter.
										 strList[i][4]=jobj.getString("rating");
									 }
										CustomListHits adapter=new CustomListHits(Stats.this,arrayList);
										data.setAdapter(adapter);
								 } catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(Stats.this,getResources().getString(R.string.fail),Toast.LENGTH_LONG).show();
								}
								 // This sits outside the try block so the dialog closes on both
								 // success and parse failure.
								 progress.dismiss();
							 }
						 });	
					}
				 }).start();					
			}
		});
		// Same flow as the month button; only the endpoint differs (mystatsday.php).
		day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isConnectedToInternet()){
		        	String str=getResources().getString(R.string.no_internet);
		            Toast.makeText(Stats.this,str,Toast.LENGTH_LONG).show();
		            return;
		        }
				String str=getResources().getString(R.string.log);
				progress=ProgressDialog.show(Stats.this,"",str,true);
				 new Thread(new Runnable() {
					public void run() {	 
						 value = null;
						 try {
						        DefaultHttpClient httpClient = new DefaultHttpClient();
						        HttpGet httpGet = new HttpGet(Main.server+"/mystatsday.php?id="+Main.ownerID);
						        HttpResponse httpResponse = httpClient.execute(httpGet);
						        HttpEntity httpEntity = httpResponse.getEntity();
						        
						        InputStream is = httpEntity.getContent();
								InputStreamReader myInputStream = new InputStreamReader(is); // converte caratteri
						        StringBuilder html = new StringBuilder(); // crea variabile da stringa
								BufferedReader reader=new BufferedReader(myInputStream);		
								 String line = reader.readLine(); // legge la riga della pagina web.
								 while (line!=null){
									 html.append(line);  // aggiunge le righe della pagina web.
									 line = reader.readLine(); // attenzione senza questo loop diventa infinito
								 }
									value = html.toString();
								
						    }catch (ClientProtocolException e){
						        e.printStackTrace();
						    }catch (IllegalStateException e){
						    	e.printStackTrace();
						    } catch (IOException e) {
						    	e.printStackTrace();
							}
						 runOnUiThread(new Runnable() {
							 public void run() {
								 try { // converte testo in array uno per ogni record php
									 JSONArray json=new JSONArray(value != null ? value : "");
									 String[] arrayList = new String[json.length()+1];
									 JSONObject jobj = null;
									 arrayList[0]="Date";
									 strList[0][0]="Date";
									 strList[0][1]="Msgs";
									 strList[0][2]="Hits";
									 strList[0][3]="Avg";
									 strList[0][4]="Rated";
									 for (int i = 1; i < arrayList.length; i++) {
										 jobj=json.getJSONObject(i-1);
										 arrayList[i] = jobj.getString("date");
										 strList[i][0]=jobj.getString("date");
										 strList[i][1]=jobj.getString("msgs");
										 strList[i][2]=jobj.getString("hits");
										 strList[i][3]=jobj.getString("avg");
										 strList[i][4]=jobj.getString("rating");
									 }
										CustomListHits adapter=new CustomListHits(Stats.this,arrayList);
										data.setAdapter(adapter);
								 } catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(Stats.this,getResources().getString(R.string.fail),Toast.LENGTH_LONG).show();
								}
								 progress.dismiss();
							 }
						 });	
					}
				 }).start();		
			}
		});
	}
	@Override
	public void onClick(View v) {
	}
	// controlla se è connesso
	public boolean isConnectedToInternet(){
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);        
		if ( cm != null ){
			// Reports true whenever any network is active, even if the server itself can't be
			// reached. A failed request then shows up as the parse-failure toast.
			return  cm.getActiveNetworkInfo() != null ;
		} else {
			return false;
		}
	}
}
