package nz.co.belrinor.webshell;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "GCMListenerService";

    /**
     * Called when the InstanceID token is refreshed.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
