/*
 * Shows the shop site in a WebView and starts token registration on each creation.
 */
package nz.co.belrinor.webshell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain client keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl("https://shop.example/");
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
