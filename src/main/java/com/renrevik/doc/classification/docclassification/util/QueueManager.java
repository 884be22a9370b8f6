/*
 * getManager builds the queue on its first call and returns the same instance afterwards. Because
 * it is synchronized, two threads cannot create two queues.
 */
package com.renrevik.doc.classification.docclassification.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app, bound to the application context.
 */
public class QueueManager {
    private static QueueManager manager;
    private final RequestQueue requestQueue;

    private QueueManager(Context context) {
        // The application context keeps the queue from holding on to the Activity that first asked
        // for it.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized QueueManager getManager(Context context) {
        if (manager == null) {
            manager = new QueueManager(context);
        }
        return manager;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
