/*
 * Activity with two forms: logon and business registration. Each button reads its fields on the UI
 * thread, checks connectivity and shows a progress dialog. It then starts a worker thread that
 * POSTs form fields to a PHP script under Main.server and stores the raw reply in the shared field
 * value. A runnable posted back to the UI thread reads value, updates the fail label and static
 * Main state, and dismisses the dialog. A logon counts as successful when the reply is a non-empty
 * JSON array. A registration counts as successful when the reply contains "true".
 */
package lanvirio.club;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add extends Activity {
	TextView user;
	TextView password;
	Button logon;
	Button register;
	/**
	 * Written by the worker thread and read by the UI runnable it posts afterwards. It is reset to
	 * null at the start of each request, so a failed request is seen as no reply.
	 */
	String value;
	static TextView search;
	ProgressDialog progress;
	public static String objectsSR="";
	TextView fail;
	TextView name;
	TextView bname;
	TextView email;
	Spinner category;
	TextView web;
	String sName;
	String sBName;
	String sEmail;
	String sWeb;
	String sCat;
	String objectsName;
	String deviceID;
	/**
	 * sr and pw are copied from the views before the worker starts, because the worker must not
	 * touch views.
	 */
	String sr;
	String pw;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//ACCESS NETWORK
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();	
		StrictMode.setThreadPolicy(policy);		
		
		
		setContentView(R.layout.add);
		logon=(Button)findViewById(R.id.logon);
		register=(Button)findViewById(R.id.register);
		
		user=(TextView) findViewById(R.id.user);
		password=(TextView) findViewById(R.id.password);
		name=(TextView) findViewById(R.id.name);
		bname=(TextView) findViewById(R.id.bname);
		fail=(TextView) findViewById(R.id.fail);
		email=(TextView) findViewById(R.id.email);
		category=(Spinner)findViewById(R.id.category);
		web=(TextView) findViewById(R.id.web);
		
		// Item 0 is a placeholder entry; if it is left selected, the category counts as empty.
		String[] arraySpinner = new String[] {
				"select...", "Restaurant", "Cafe", "Takeaway", "Bar/Pub", "Club/Casino", "Cinema/Theatre", "Attractions/Event", "Fashion Shop", "Food Shop", "Souvenir Shop", "Health Shop"
		};
		
		
		

		// Built on platform layouts. The drop-down shows checkable list rows.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		      android.R.layout.simple_spinner_item, arraySpinner);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);		
		category.setAdapter(adapter);	

		
		
		
		
		
		logon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				//CLOSE KEYBOARD
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
				
				
				// When there is no network, only a toast is shown: no dialog appears and nothing
				// is sent.
				if(!isConnectedToInternet()){
					String msg=getResources().getString(R.string.no_internet);
					Toast.makeText(Add.this, msg, Toast.LENGTH_LONG).show();
				}else{
					String msg=getResources().getString(R.string.log);
					// The dialog is dismissed only in the UI runnable, which runs after every
					// outcome of the request.
					progress=ProgressDialog.show(Add.this, "",msg, true);					
					sr=user.getText().toString();
					pw=password.getText().toString();					
					
						Thread thread = new Thread(new Runnable(){
					    @Override
					    public void run() {
					        value = null;
					        try {
					        	
					            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					            nameValuePairs.add(new BasicNameValuePair("id", sr)); 
					            nameValuePairs.add(new BasicNameValuePair("password", pw));  
					            // Uses the static Main.deviceID, not this activity's own deviceID
					            // field.
					            nameValuePairs.add(new BasicNameValuePair("device", Main.deviceID));
					            
					            HttpClient httpclient = new DefaultHttpClient();
					            HttpPost httppost = new HttpPost(Main.server+"/logon.php");
					            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));					            
					            // value is shared and reset above, so a failed request leaves it
					            // null.
					            HttpResponse response = httpclient.execute(httppost);				            
					            HttpEntity entity = response.getEntity();					            
					            InputStream is = entity.getContent();
					            InputStreamReader isr = new InputStreamReader(is);
					            StringBuilder sb=new StringBuilder();
					            BufferedReader br = new BufferedReader(isr);
					            // readLine drops line breaks, so a reply of "[" then "{...}" then
					            // "]" on three lines becomes "[{...}]". This does not affect JSON
					            // parsing.
					            String read = br.readLine();
					            
					            while(read != null) {               
					                sb.append(read);
					                read =br.readLine();
					            }

					            // Set only after the whole body has been read. A read error leaves
					            // value null.
					            value=sb.toString();	            

					            
					        } catch (ClientProtocolException e) {
					            e.printStackTrace();
					        } catch (IllegalStateException e) {
					            e.printStackTrace();
					        } catch (IOException e) {
					            e.printStackTrace();
					        }
					        
					        // The UI changes must run on the main thread, so the reply is handed
					        // over here.
					        runOnUiThread(new Runnable(){
					            public void run() {
					            	try{
					            		
					            		// A null reply parses as an empty array and takes the
					            		// failure path. A reply that is not a JSON array throws,
					            		// is caught, shows the failure, and still reaches dismiss().
					            		JSONArray json = new JSONArray(value != null ? value : "[]");
						            	// If the array has several objects, Main keeps the id and
						            	// busName of the last one.
						            	for(int i=0;i<json.length();i++){
						            		JSONObject jobj=json.getJSONObject(i);
						            		Main.ownerID=jobj.getString("id");
						            		Main.ownerName=jobj.getString("busName");
						            	}						        	
						            	
						            	
						            	// Any non-empty array counts as logged in. Main's logon
						            	// button text and logged flag are updated before this
						            	// screen closes.
						            	if(json.length()>0){
						            		Main.logon.setText("My Account");
						            		Main.logged="y";
						            		Add.this.finish();
						            	}else{
						            		String msg=getResources().getString(R.string.fail);
											fail.setText(msg);
											// On failure the shared Main.ID is cleared.
											Main.ID="";								
										}
						            	
					            	
					            		
					            		
					            	}catch(JSONException e){
					            		e.printStackTrace();
					            		fail.setText(getResources().getString(R.string.fail));
					            	}//catch
						            
					            	//STOP
						            progress.dismiss();

						            
					            }//run
					            
					        });//runonUIThread
					    }//run
					});//thread
					thread.start();	
								
					
					

					
				}//else
				
			}//onClick
		});//listener
		
		
		
		
		
		
		register.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Disabled against repeated taps. It is re-enabled when a required field is
				// empty or the send fails, so after a successful send it stays disabled.
				register.setEnabled(false);				
				// Values are copied here on the UI thread and sent later by the worker.
				sName=name.getText().toString();	
				sBName=bname.getText().toString();
				sEmail=email.getText().toString();
				// Compared below with the literal "select...", so that check must match
				// arraySpinner[0].
				sCat=category.getSelectedItem().toString();
				sWeb=web.getText().toString();
				
				// The web field is optional. Name, business name, email and a real category are
				// required.
				if(sName.equals("")||sBName.equals("")||sEmail.equals("")||sCat.equals("select...")){
					String msg=getResources().getString(R.string.no_field);
					Toast.makeText(Add.this, msg, Toast.LENGTH_LONG).show();
					register.setEnabled(true);
					return;
				}
				
				
				
				//CLOSE KEYBOARD
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Uses the password field's window token only to find this window, so it closes
				// the keyboard whichever field has focus.
				imm.hideSoftInputFromWindow(password.getWindowToken(), 0);	
				
				if(!isConnectedToInternet()){
					String msg=getResources().getString(R.string.no_internet);
					Toast.makeText(Add.this, msg, Toast.LENGTH_LONG).show();
					register.setEnabled(true);
				}else{
					String msg=getResources().getString(R.string.log);
					progress=ProgressDialog.show(Add.this, "",msg, true);
					
					Thread thread = new Thread(new Runnable(){
					    @Override
					    public void run() {
					        value = null;
					        try {
					        	
					            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					            nameValuePairs.add(new BasicNameValuePair("name", sName)); 
					            nameValuePairs.add(new BasicNameValuePair("bname", sBName));
					            // Main.sLng and Main.sLat are sent as the business location
					            // exactly as they stand.
					            nameValuePairs.add(new BasicNameValuePair("lon", Main.sLng));
					            nameValuePairs.add(new BasicNameValuePair("lat", Main.sLat));
					            nameValuePairs.add(new BasicNameValuePair("email", sEmail));
					            nameValuePairs.add(new BasicNameValuePair("cat", sCat));
					            nameValuePairs.add(new BasicNameValuePair("web", sWeb));
					            
					            
					            HttpClient httpclient = new DefaultHttpClient();
					            HttpPost httppost = new HttpPost(Main.server+"/register.php");
					            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));					            
					            HttpResponse response = httpclient.execute(httppost);				            
					            HttpEntity entity = response.getEntity();					            
					            InputStream is = entity.getContent();
					            InputStreamReader isr = new InputStreamReader(is);
					            StringBuilder sb=new StringBuilder();
					            BufferedReader br = new BufferedReader(isr);
					            String read = br.readLine();
					            
					            while(read != null) {               
					                sb.append(read);
					                read =br.readLine();
					            }

					            value=sb.toString();	            

					            
					        } catch (ClientProtocolException e) {
					            e.printStackTrace();
					        } catch (IllegalStateException e) {
					            e.printStackTrace();
					        } catch (IOException e) {
					            e.printStackTrace();
					        }
					        
					        runOnUiThread(new Runnable(){
					            public void run() {
					            	
					            //FINISH	
					            	if(value!=null && value.indexOf("true")!=-1){
					            		String msg=getResources().getString(R.string.check);
					            		fail.setText(msg);					            		
					            	}else{
					            		String msg=getResources().getString(R.string.fail);
					            		fail.setText(msg);
					            		register.setEnabled(true);
					            	}
					            	
					            	progress.dismiss();
					            }
					        });//runonUIThread
					    }//run
					});//thread
					thread.start();	
											
					
				}//else
				
				
			}//onClick
		});//listener
		
		
		
		
	}//onCreate
	//***********************************************************************
	
	
	
	
	
	
	public boolean isConnectedToInternet(){
		// Checks only that an active network exists, not that it is connected.
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivity != null && connectivity.getActiveNetworkInfo() != null;
	}
	

}//Activity
