/*
 * Volley POST request whose body is a caller-supplied XML string and whose response bytes become a
 * string map through ResponseParser.parsePost. setParams must be called before the request is
 * queued, because getBody reads params[0] when the request is sent. Parsed maps reach the listener
 * through notifyListener, and any parsing exception becomes a ParseError for the error listener.
 */
package com.obdera.chinaacc.jijiao.bj.phone.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the XML string from params[0] and delivers the map that ResponseParser.parsePost builds
 * from the response bytes.
 */
public class XmlPostRequest extends Request<Map<String, String>> {

    /**
     * Must be set through setParams with a String at index 0 before the body is read. If it is
     * null, getBody() throws NullPointerException; if index 0 is not a String, it throws
     * ClassCastException.
     */
    private Object[] params;
    /**
     * May be null; notifyListener then drops the response.
     */
    private Response.Listener<Map<String, String>> listener;

    public XmlPostRequest(String url,
            Response.Listener<Map<String, String>> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(Map<String, String> response) {
        notifyListener(response);
    }

    @Override
    protected Response<Map<String, String>> parseNetworkResponse(NetworkResponse response) {
        Map<String, String> map;
        try {
            map = ResponseParser
                    .parsePost(toInputStream(response));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from parsePost ends here, not only XML errors, and the error listener
            // receives a ParseError without the cause.
            return Response.error(new ParseError());
        }
        return Response.success(map, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=UTF-8";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The XML content type is sent as a header as well as through getBodyContentType.
        Map<String, String> header = new HashMap<String, String>();
        header.put("Charset", "UTF-8");
        header.put("Content-Type", "text/xml; charset=UTF-8");
        return header;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return ((String) params[0]).getBytes();
    }

    protected void notifyListener(Map<String, String> response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
    public void setParams(Object[] params) {
        this.params = params;
    }
    /* 将网络响应的数据转换为流 */
    public InputStream toInputStream(NetworkResponse response)
            throws UnsupportedEncodingException {
        // A null response gives a null stream, which is passed to parsePost as it is.
        InputStream inputStream = null;
        if (response != null) {
            byte[] data = response.data;
            inputStream = new ByteArrayInputStream(data);
        }
        return inputStream;
    }
}
