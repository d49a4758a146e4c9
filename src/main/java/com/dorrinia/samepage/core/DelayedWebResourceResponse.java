package com.dorrinia.samepage.core;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.dorrinia.samepage.net.DelayedGetRequestInputStream;

import java.io.InputStream;

/**
 * Use this class as a return type of {@link android.webkit.WebViewClient#shouldInterceptRequest(WebView, android.webkit.WebResourceRequest)}
 * to return the response data from a delayed GET request.
 */
public class DelayedWebResourceResponse extends WebResourceResponse {

	//used to define, if the data are taken from the delayed request or not
	private final DelayedGetRequestInputStream delayedGetRequestInputStream;

	/**
	 * Constructs this object with the given data.
	 * @param mime The resource response's MIME type, for example text/html.
	 * @param encoding The resource response's encoding.
	 * @param data The input stream that provides the resource response's data.
	 */
	public DelayedWebResourceResponse(String mime, String encoding, InputStream data) {
		super(mime, encoding, data);
		delayedGetRequestInputStream = null;
	}

	/**
	 * Constructs this object, the data are provided by a delayed GET request for the given url.
	 * @param url Url to be requested, for example like http://example.com/path?query
	 */
	public DelayedWebResourceResponse(Uri url) {
		// The superclass gets no data; getData() below supplies the delayed stream instead.
		super(null, null, null);
		delayedGetRequestInputStream = new DelayedGetRequestInputStream(url);
	}


	/**
	 * The WebView reads the body through getData(), so this override is what makes the delayed
	 * request the response body. With the three-argument constructor the field is null and the
	 * data passed there is returned.
	 */
	@Override
	public InputStream getData() {
		// Null marks an instance built from ready data rather than from a URL.
		if(delayedGetRequestInputStream == null) return super.getData();
		return delayedGetRequestInputStream;
	}

}
