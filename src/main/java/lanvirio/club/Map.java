/*
 * Shows the map page at Main.url in a WebView with JavaScript and file access enabled. When no
 * connected network exists it loads from cache where possible and shows a toast. The custom client
 * checks connectivity again on each link navigation and, when offline, reloads Main.url instead of
 * following the link.
 */
package lanvirio.club;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class Map extends Activity  {

	private WebView mywebview;
	private ConnectivityManager cm;
	/** Called when the activity is first created. */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);

		mywebview = (WebView) findViewById(R.id.map);

		cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		
		// Online uses normal caching; offline prefers cached content and falls back to the
		// network.
		if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() ) {
			mywebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT );
			mywebview.loadUrl(Main.url);
		} else {
			mywebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK );
			mywebview.loadUrl(Main.url);
			showToast("Internet required");
		}
		
		WebSettings webSettings = mywebview.getSettings(); 
		mywebview.getSettings().setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		
		MyWebViewClient wvc = new MyWebViewClient();
		mywebview.setWebViewClient(wvc);
	}

	public void showToast(String message)
	{
		Context context = getApplicationContext();
		CharSequence text = message;
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
	
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
			// True when there is no connectivity service, no active network, or an active network
			// that is not connected.
			if (cm == null || (cm != null && cm.getActiveNetworkInfo() == null) || (cm != null && cm.getActiveNetworkInfo() != null && !cm.getActiveNetworkInfo().isConnected()))
			{
				view.loadUrl(Main.url);
				showToast("Internet required");
				return true;
			}
				
			return false;
		}
	}
	
}
