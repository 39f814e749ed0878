package com.lorrirex.yarisma.bilginlerdiyari.helper;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static RequestManager instance;
    private Context context;
    private RequestQueue requestQueue;

    private RequestManager(Context context){
        this.context = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    private RequestQueue getRequestQueue(){
        // Only the constructor calls this, while the field is still null, so a new queue is built
        // here.
        if (requestQueue == null) {return Volley.newRequestQueue(context);}
        return requestQueue;
    }

    /**
     * The first call builds the manager on the application context; every later call returns it,
     * so all callers share one Volley queue.
     */
    public static synchronized RequestManager getInstance(Context context){
        if (instance == null) {instance = new RequestManager(context);}
        return instance;
    }

    //Add request into requestQueue
    public void addToRequestQueue(Request<?> request){
        requestQueue.add(request);
    }

}
