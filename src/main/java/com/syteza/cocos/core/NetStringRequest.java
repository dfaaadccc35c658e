/*
 * Volley string request that answers its listener at once from GUtils.readCache(url) when the
 * device is offline at construction time. The request is still built and can still be queued.
 */
package com.syteza.cocos.core;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;

public class NetStringRequest extends StringRequest {

    protected String mUrl = "";

    public NetStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // This runs inside the constructor, so the listener is called before the caller holds the
        // request object.
        if (!NetUtils.isConncetted(GUtils.mContext)) {
            String res = GUtils.readCache(url);
            listener.onResponse(res);
        }
    }

    public NetStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        if (!NetUtils.isConncetted(GUtils.mContext)) {
            String res = GUtils.readCache(url);
            listener.onResponse(res);
        }
    }

}
