/*
 * Holds app-wide state: onCreate saves the instance in a static field and hands itself to
 * HelperFactory, so getInstance, getPreferences and the database helper work only once onCreate
 * has run. It also owns one Volley queue that every addToRequestQueue call shares, and it names
 * the private "app_prefs" preferences file.
 */
package kz.norlania.businformator;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import kz.norlania.businformator.db.HelperFactory;

public class AstanaBusApplication extends Application {
    private static AstanaBusApplication sInstance;
    private RequestQueue mRequestQueue;

    public static AstanaBusApplication getInstance() {
        return sInstance;
    }

    public static SharedPreferences getPreferences() {
        // sInstance is set only in onCreate, so a call made before that throws
        // NullPointerException.
        return sInstance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        HelperFactory.setHelper(this);
    }

    @Override
    public void onTerminate() {
        HelperFactory.releaseHelper();
        super.onTerminate();
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Built on the first request and reused after that, so no queue exists until something is
        // sent.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(this);
        mRequestQueue.add(request);
    }
}
