package com.lorrirex.yarisma.bilginlerdiyari.helper;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private Context context;
    private RequestQueue requestQueue;

    private RequestManager(Context context){
        this.context = context;
        requestQueue = getRequestQueue();
    }

    private RequestQueue getRequestQueue(){
        // Only the constructor calls this, while the field is still null, so a new queue is built
        // here.
        if (requestQueue == null) {return Volley.newRequestQueue(context);}
        return requestQueue;
    }

    /**
     * Each call constructs a new manager, so every caller gets its own freshly created Volley
     * queue.
     */
    public static synchronized RequestManager getInstance(Context context){
        return new RequestManager(context);
    }

    //Add request into requestQueue
    public void addToRequestQueue(Request<?> request){
        requestQueue.add(request);
    }

}
