/*
 * Robolectric tests of app launch and device registration, each run against a fresh local
 * ShopServer. Before each test, RegistrationIntentService's static BASE_LOGIN_URL is pointed at
 * that server, so the registration requests the tests trigger can be checked in its registrations
 * map. After each test the server is stopped.
 */
package nz.co.belrinor.webshell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file named by the app_shared_preferences resource; 0 is
     * MODE_PRIVATE.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.app_shared_preferences), 0);
    private ShopServer shop;

    @Before
    public void startShop() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the server address on
        // the next line.
        shop = new ShopServer(0);
        // The static field keeps this value after the test ends, so each @Before sets it again for
        // the new port.
        ReflectionHelpers.setStaticField(RegistrationIntentService.class, "BASE_LOGIN_URL",
                "http://localhost:" + shop.server.getAddress().getPort() + "/account/");
    }

    @After
    public void stopShop() {
        shop.server.stop(0);
    }

    private String startedService() {
        // Robolectric gives null when no service was started, so this call then throws instead of
        // returning.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void launchOpensTheShopAndStartsRegistration() {
        ViewGroup content = Robolectric.buildActivity(WebViewActivity.class).setup().get().findViewById(android.R.id.content);
        assertEquals("https://shop.example/", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        assertEquals(RegistrationIntentService.class.getName(), startedService());
    }

    @Test
    public void tokenRefreshRegistersTheDeviceWithTheShop() {
        prefs.edit().putString("username", "ann").putString("usertoken", "ann-session").commit();
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        assertEquals(RegistrationIntentService.class.getName(), startedService());
        // handleIntent runs onHandleIntent on the test thread, so the HTTP request has finished
        // before the assertion.
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        // The shop should hold the stored session token and the token the service saved under
        // gcmtoken.
        assertArrayEquals(new String[] {"ann-session", prefs.getString("gcmtoken", null)}, shop.registrations.get("ann"));
    }

    @Test
    public void refusedRegistrationIsLoggedAsFailed() {
        // No user name is stored: the shop refuses.
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        assertTrue(shop.registrations.isEmpty());
        assertEquals("Failed to complete token refresh", ShadowLog.getLogsForTag("GCMListenerService").get(0).msg);
    }
}
