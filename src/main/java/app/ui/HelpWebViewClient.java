/*
 * Keeps every navigation inside the help WebView and shows load failures to the user as a short
 * toast on the owning HelpActivity.
 */
package app.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class HelpWebViewClient extends WebViewClient {
	
	private HelpActivity activity;
	
	HelpWebViewClient(HelpActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps each link in this view.
        view.loadUrl(url);
        
        // return true indicating that we are responsible for loading the url.
        return true;
    }
	
	@Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
    }
}
