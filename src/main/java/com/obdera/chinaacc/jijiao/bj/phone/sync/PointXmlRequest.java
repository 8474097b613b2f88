/*
 * A Volley POST request that sends a prepared XML string as its body and reduces the server's XML
 * reply to a small string map. setParams must supply the body before the request is sent.
 * parseNetworkResponse runs parseResultXml on the raw bytes, and deliverResponse hands the map to
 * the listener given at construction. Any parsing failure becomes a ParseError, which Volley
 * routes to the error listener instead.
 */
package com.obdera.chinaacc.jijiao.bj.phone.sync;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PointXmlRequest extends Request {

    private Response.Listener listener;
    /**
     * Holds the values from setParams; only the first element is used, and it is read as a String
     * body.
     */
    private Object[] args;

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse only succeeds with a Map<String, String>.
        notifyListener((Map<String, String>) response);
    }

    public PointXmlRequest(String url, Response.Listener listener,
                           Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<Map<String, String>> parseNetworkResponse(
            NetworkResponse response) {
        Map<String, String> map=null;
        try {
            // A null response gives a null stream. parseResultXml fails on it and rethrows, so
            // that case also ends here as a ParseError.
            map = parseResultXml(toStream(response));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError());
        }
        return Response.success(map,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=UTF-8";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Charset", "UTF-8");
        headers.put("Content-Type", "text/xml; charset=UTF-8");
        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // setParams must have been called with a String first element before Volley asks for the
        // body.
        return ((String) args[0]).getBytes();
    }

    protected void notifyListener(Map<String, String> result) {
        if (listener != null) {
            listener.onResponse(result);
        }
    }

    public void setParams(Object[] params) {
        this.args = params;
    }

    public InputStream toStream(NetworkResponse obj)
            throws UnsupportedEncodingException {
        InputStream in = null;
        if (obj != null) {
            in = new ByteArrayInputStream(obj.data);
        }
        return in;
    }

    /**
     * Derives code from the msg element only. No msg element gives "1", a msg element with any
     * child node gives "0", and an empty <msg/> leaves code out. The first time element's text, if
     * any, is copied under time; for example, <r><time>t</time></r> yields code "1" and time "t".
     * DOCTYPE declarations are refused when the parser supports that feature, and every other
     * error is rethrown unchecked.
     */
    public static Map<String, String> parseResultXml(Object msgObj) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // 不支持该特性的解析器照常解析
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse((InputStream) msgObj);
            Element element = doc.getDocumentElement();

            Node msgNode = element.getElementsByTagName("msg").item(0);
            Node timeNode = element.getElementsByTagName("time").item(0);
            if (msgNode != null) {
                if (msgNode.getFirstChild() != null) {
                    map.put("code", "0");
                }
            } else {
                map.put("code", "1");
            }

            if (timeNode != null) {
                if (timeNode.getFirstChild() != null) {
                    map.put("time", timeNode.getFirstChild().getNodeValue());
                }

            }

        } catch (Exception e) {

            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return map;
    }

}
