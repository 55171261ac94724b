package nl.evvora.actiecode;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import nl.evvora.actiecode.data.CommonDataManager;
import nl.evvora.actiecode.googleanalytics.AnalitycsManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Screens read the context from ContextHolder and report to analytics from their first
        // onCreate, so both are set up before any activity is built.
        ContextHolder.init(this);
        AnalitycsManager.startAnalytics(this);
    }

    /**
     * Registers the device's own id under the stored token, as the first registration did with
     * its FAKE- id. The reply is not needed, so no consumer is added.
     */
    public void registerDevice() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", "YOUR_AUTH_KEY"));
        params.add(new BasicNameValuePair("device_type", "android"));
        params.add(new BasicNameValuePair("device_id", ContextHolder.getInstance().getDeviceID()));
        params.add(new BasicNameValuePair("hash", ContextHolder.getInstance().getHash()));
        new CommonDataManager("user/registerDeviceId", 122, params).loadData();
    }
}
