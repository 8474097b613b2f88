package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A request that hands its listener the response body as an InputStream. The app names it by the
 * short name "j" that Volley's fork gave it; stock Volley has no such request.
 */
public class j extends Request<InputStream> {

	private final Response.Listener<InputStream> listener;

	public j(int method, String url, Response.Listener<InputStream> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
		return Response.success((InputStream) new ByteArrayInputStream(response.data),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(InputStream response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
