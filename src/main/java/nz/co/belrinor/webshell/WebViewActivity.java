package nz.co.belrinor.webshell;

import android.app.Activity;

public class WebViewActivity extends Activity {

}
