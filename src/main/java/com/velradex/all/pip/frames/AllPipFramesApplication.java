/*
 * Keeps a static reference to the running application and one shared Volley request queue, so
 * other code can queue network requests through getInstance().addToRequestQueue once onCreate has
 * run.
 */
package com.velradex.all.pip.frames;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley queue of the app.
 */
public class AllPipFramesApplication extends Application {
    private static AllPipFramesApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so getInstance returns null before the application's onCreate has run.
        instance = this;
    }

    public static AllPipFramesApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Built on first use from this application context, then reused for every later request.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }
}
