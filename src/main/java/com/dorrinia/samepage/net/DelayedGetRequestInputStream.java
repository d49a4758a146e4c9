/*
 * Input stream that puts off an HTTPS GET until the first read, so creating it does no network
 * work. The first read opens the connection with the WebView cookies for the URL and keeps the
 * response body if the status is 200. Every later read delegates to that body, or reports end of
 * stream when there is none. close releases both the body stream and the connection.
 */
package com.dorrinia.samepage.net;

import android.net.Uri;
import android.webkit.CookieManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.dorrinia.samepage.logging.Dbg;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DelayedGetRequestInputStream extends InputStream
{
	private InputStream inputStream;
	private final Uri uri;
	private boolean initialized;
	private HttpURLConnection request;

	// ------------------------------------------------------------------

	public DelayedGetRequestInputStream(Uri uri)
	{
		this.uri = uri;
		this.initialized = false;
	}

	// ------------------------------------------------------------------

	@Override
	public int read() throws IOException
	{
		if(!initialized)
		{
			// The flag is set before opening, so if openInputStream throws or fails, the open is
			// not retried: inputStream stays null and later reads return -1.
			initialized = true;
			inputStream = openInputStream();
		}

		if(inputStream != null)
			return inputStream.read();
		else
			return -1;
	}

	// ------------------------------------------------------------------

	@Override
	public void close() throws IOException
	{
		super.close();

		if(inputStream != null)
			inputStream.close();

		if(request != null)
			request.disconnect();
	}

	// ------------------------------------------------------------------

	private InputStream openInputStream() throws IOException
	{
		Dbg.debug("DelayedGetRequestInputStream.openInputStream: opening request for url: "+uri);

		URL urlToRequest = new URL(uri.toString());

		request = (HttpsURLConnection)FirebasePerfUrlConnection.instrument(urlToRequest.openConnection());
		request.setRequestMethod("GET");
		request.setConnectTimeout(3000);

		CookieManager cookieManager = CookieManager.getInstance();
		request.addRequestProperty("Cookie", cookieManager.getCookie(urlToRequest.toString()));

		request.connect();

		// Any status other than 200, even another 2xx, yields null, which read turns into end of
		// stream.
		if(request.getResponseCode() == HttpURLConnection.HTTP_OK)
		{
			Dbg.debug("DelayedGetRequestInputStream.openInputStream: open OK for url: "+uri);
			return request.getInputStream();
		}
		else
		{
			Dbg.warning("DelayedGetRequestInputStream.openInputStream: resultCode: "+request.getResponseCode()+", open failed for url: "+uri);
			return null;
		}
	}

	// ------------------------------------------------------------------
}
