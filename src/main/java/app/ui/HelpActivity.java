/*
 * Shows the help screen: sets the layout and title, turns on JavaScript and built-in zoom for the
 * help WebView, loads the remote help page and attaches HelpWebViewClient.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.vallelia.taskmaster.R;

@SuppressLint({ "SetJavaScriptEnabled" })
public class HelpActivity extends BaseTitleActivity {

    private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_help);

        String title = getString(R.string.title_activity_help, "");
        titleText.setText(title);
		
		webView = (WebView) findViewById(R.id.helpWebView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webView.loadUrl("http://help.example/");
		
		// Without this client, followed links would be handed to another app instead of staying in
		// this WebView.
		webView.setWebViewClient(new HelpWebViewClient(this));
	}

}
