/*
 * A Volley GET request that decodes the reply body as one JSON object. When its "code" is "1",
 * every top-level field is delivered as a string in a map. Any other code, a body that isn't JSON
 * or a decoding failure reaches the error listener as a ParseError.
 */
package com.obdera.chinaacc.jijiao.bj.phone.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * GetUserStudyTime of the older screens (MainActivity, SelectActivity): the JSON reply's fields as
 * strings, "studyTime" being the user's studied minutes. A code other than "1" is an error.
 */
public class StudyTimeRequest extends Request<Map<String, Object>> {

    private Response.Listener<Map<String, Object>> listener;

    public StudyTimeRequest(String url, Response.Listener<Map<String, Object>> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<Map<String, Object>> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoded as UTF-8 whatever charset the headers name.
            JSONObject json = new JSONObject(new String(response.data, "UTF-8"));
            // A missing code reads as "" and fails the same way a wrong one does.
            if (!"1".equals(json.optString("code"))) {
                return Response.error(new ParseError());
            }
            Map<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                // optString turns every value into text, so a number 120 becomes "120".
                map.put(key, json.optString(key));
            }
            // The cache entry is built from the reply's headers.
            return Response.success(map, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Map<String, Object> response) {
        // Volley delivers this on the main thread by default.
        listener.onResponse(response);
    }
}
