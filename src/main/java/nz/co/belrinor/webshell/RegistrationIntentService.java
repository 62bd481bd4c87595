/*
 * Obtains a GCM token for the configured sender ID on the IntentService worker thread and saves it
 * under "gcmtoken" in the app's private shared preferences. It then posts the token to the
 * server's registergcmtoken endpoint, together with the stored username and user token.
 * onHandleIntent drives the sequence. sendGcmTokenToServer builds a form-encoded body, performs
 * the POST and reads a JSON reply whose boolean "success" field decides the outcome. A false
 * outcome or any exception ends in a debug log entry and is not passed on.
 */
package nz.co.belrinor.webshell;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.iid.InstanceID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the GCM token, stores it and registers it with the server.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "GCMListenerService";
    /**
     * Joined directly with "registergcmtoken", so it must keep its trailing slash.
     */
    private static String BASE_LOGIN_URL = "https://shop.example/account/";


    /**
     * IntentService uses this name for its worker thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String preferencesName = this.getResources().getString(R.string.app_shared_preferences);
            SharedPreferences preferences = this.getSharedPreferences(preferencesName,
                    Context.MODE_PRIVATE);
            InstanceID instanceID = InstanceID.getInstance(this);
            // This call blocks on the network, which is why it runs here on the worker thread.
            String gcmtoken = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            SharedPreferences.Editor sharedEditor = preferences.edit();
            // The token is stored before the server call, so it stays saved even when registration
            // later fails.
            sharedEditor.putString("gcmtoken", gcmtoken);
            sharedEditor.apply();

            SharedPreferences pref = this.getSharedPreferences(
                    this.getResources().getString(R.string.app_shared_preferences), Context.MODE_PRIVATE);
            // Missing values fall back to empty strings and are still sent to the server.
            String tokenValue = pref.getString("usertoken", "");
            String userNameValue = pref.getString("username", "");

            // A false result is turned into an exception so the catch below logs it and the toast
            // is skipped.
            if (!sendGcmTokenToServer(userNameValue, tokenValue, gcmtoken))
                throw new IOException("GCM token not registered");
            Log.i(TAG, "GCM Registration Token received");
            Toast.makeText(getBaseContext(), "token: " + gcmtoken, Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            // Catches runtime exceptions as well, so nothing escapes onHandleIntent.
            Log.d(TAG, "Failed to complete token refresh", e);
        }

    }

    /**
     * Returns true only when the server answers with parseable JSON whose "success" is true, and
     * false on protocol, I/O or JSON errors.
     */
    private boolean sendGcmTokenToServer(String userName, String token, String cloudToken) {

        // Any path that reaches the return overwrites this, either at the JSON read or in a catch.
        boolean isValidLogin=true;
        HttpURLConnection urlConnection = null;
        StringBuilder jsonResult = new StringBuilder();

        try {
            // LinkedHashMap keeps insertion order, so the body reads
            // username=a+b&token=t&cloudToken=c for a username of "a b".
            Map<String,String> params = new LinkedHashMap<>();
            params.put("username", userName);
            params.put("token", token);
            params.put("cloudToken", cloudToken);

            StringBuilder postData = new StringBuilder();
            Iterator<Map.Entry<String,String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String,String> param = iterator.next();
                // An ampersand goes before every pair except the first.
                if (postData.length() != 0) {
                    postData.append("&");
                }
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append("=");
                postData.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }


            URL url = new URL(BASE_LOGIN_URL+"registergcmtoken");


            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches (false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" );
            urlConnection.setRequestProperty ("User-Agent", "Mozilla/5.0 ( compatible ) ");
            urlConnection.setRequestProperty ("Accept","*/*");

            // Writing the body and then asking for the response code sends the request and waits
            // for the reply.
            urlConnection.getOutputStream().write(postData.toString().getBytes("UTF-8"));
            urlConnection.getResponseCode();

            // getInputStream throws IOException for error statuses, which the catch below turns
            // into false.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()), 8096);
            String line = "";
            while ((line = reader.readLine()) != null) {
                jsonResult.append(line + "\n");
            }

            JSONObject jsonValue = new JSONObject(jsonResult.toString());
            // Throws JSONException if "success" is absent or not a boolean.
            isValidLogin = jsonValue.getBoolean("success");

        }
        catch (ProtocolException e) {
            e.printStackTrace();
            isValidLogin = false;
        } catch (IOException e) {
            e.printStackTrace();
            isValidLogin = false;
        } catch (JSONException e) {
            e.printStackTrace();
            isValidLogin = false;
        }
        finally {
            // Runs on success and on every caught failure, releasing the connection.
            if (urlConnection != null)
                urlConnection.disconnect();
        }


        return isValidLogin;
    }


}
