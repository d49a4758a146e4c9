/*
 * Performs an HTTPS request in an XMLHttpRequest-like sequence: open prepares the connection and
 * cookies, setRequestHeader adds headers, and send or sendFile uploads a body on a new thread. The
 * worker streams the body with progress reports, reads a 200 response into a UTF-8 string, and
 * reports success or error to the state listener. It then removes the request from the manager by
 * id. abort may come from another thread; it only sets a flag that the worker checks between
 * steps, which turns the rest of the transfer into an error.
 */
package com.dorrinia.samepage.net;

import android.util.Log;
import android.webkit.CookieManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.dorrinia.samepage.logging.Dbg;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class XMLHttpRequest
{
	private XMLHttpRequestStateListener stListener;
	private HttpsURLConnection con;
	private final String id;
	private XMLHttpRequestManager requestManager;
	private boolean aborted;

	// ------------------------------------------------------------------

	public XMLHttpRequest(String id, XMLHttpRequestManager requestManager, XMLHttpRequestStateListener stListener)
	{
		this.id = id;
		this.requestManager = requestManager;
		this.stListener = stListener;
		this.aborted = false;
		this.con = null;

		Dbg.debug("XMLHttpRequest.XMLHttpRequest: id: "+id);
	}

	// ------------------------------------------------------------------

	void abort()
	{
		Dbg.debug("XMLHttpRequest.XMLHttpRequest: aborting request id: "+id);

		synchronized(this)
		{
			// This does not interrupt a blocking read or write; the worker sees the flag only at
			// its next checkAbortState call.
			aborted = true;
		}
	}

	// ------------------------------------------------------------------

	private boolean isAborted()
	{
		synchronized(this)
		{
			return aborted;
		}
	}

	// ------------------------------------------------------------------

	public void open(String method, String url, boolean async)
	{
		Dbg.debug("XMLHttpRequest.open: url: "+url+", method: "+method);

		// Failures are only logged. con stays null, so a following send or sendFile reports
		// onError at once.
		try
		{
			// The cast needs an https URL; a plain http URL ends in the ClassCastException
			// handler.
			con = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());

			con.setRequestMethod(method);
			con.setDoInput(true);
			con.setDoOutput(true);

			CookieManager cookieManager = CookieManager.getInstance();
			setRequestHeader("Cookie", cookieManager.getCookie(url));

		}catch(MalformedURLException mue)
		{
			Dbg.critical("XMLHttpRequest.open: invalid url: "+url+", error: "+mue.getMessage());
		}catch(IOException ioe)
		{
			Dbg.critical("XMLHttpRequest.open: unable to open connection for url: "+url+", error: "+ioe.getMessage());
		}catch(ClassCastException cce)
		{
			Dbg.critical("XMLHttpRequest.open: not an https url: "+url);
		}
	}

	// ------------------------------------------------------------------

	public void setRequestHeader(String header, String value)
	{
		if(con != null)
			con.addRequestProperty(header, value);
	}

	// ------------------------------------------------------------------

	private void closeStream(Closeable stream)
	{
		if(stream != null)
		{
			try
			{
				stream.close();
			}catch(IOException ioe) {}
		}
	}

	// ------------------------------------------------------------------

	private void sendThread(InputStream inputStream, long bytesToWrite)
	{
		OutputStream out = null;
		InputStream in = null;

		Dbg.debug("XMLHttpRequest.sendThread: requestId: "+id+" fileLength: "+bytesToWrite);

		try
		{
			// Fixed-length streaming sends the body without buffering it, so the stream must
			// supply exactly bytesToWrite bytes.
			setRequestHeader("Content-Length",Long.toString(bytesToWrite));
			con.setFixedLengthStreamingMode(bytesToWrite);

			out = con.getOutputStream();

			checkAbortState();

			byte[] buffer = new byte[1024];
			int bytesRead;
			long totalBytesSent = 0;
			long lastOnProgressTime = System.currentTimeMillis();

			// reports the start of the upload
			stListener.onProgress(id, bytesToWrite, 0);

			// sends the data
			while((bytesRead = inputStream.read(buffer)) > 0)
			{
				// Checked before each 1024-byte chunk, so an abort stops the upload within one
				// chunk.
				checkAbortState();

				out.write(buffer, 0, bytesRead);
				totalBytesSent += bytesRead;

				long now = System.currentTimeMillis();
				// Progress is throttled to one report per 100 ms. For example, writes at 30, 80
				// and 130 ms after the last report trigger only the report at 130 ms.
				if((now-lastOnProgressTime) >= 100)
				{
					lastOnProgressTime = now;
					stListener.onProgress(id, bytesToWrite, totalBytesSent);
				}

			}

			stListener.onProgress(id, bytesToWrite, bytesToWrite);

			Dbg.debug("XMLHttpRequest.sendThread: requestId: "+id+" uploaded bytes: "+totalBytesSent);

			checkAbortState();

			out.flush();

			// Only 200 counts as success; any other code goes to onError.
			int respCode = con.getResponseCode();
			con.getResponseMessage();

			if(respCode == HttpsURLConnection.HTTP_OK)
			{
				in = new BufferedInputStream(con.getInputStream());

				ByteArrayOutputStream os = new ByteArrayOutputStream();

				while((bytesRead = in.read(buffer)) > 0)
				{
					checkAbortState();

					os.write(buffer, 0, bytesRead);
				}

				String result = os.toString("UTF-8");

				Dbg.debug("XMLHttpRequest.sendThread: requestId: "+id+" respCode: "+respCode+" response: ***");

				checkAbortState();

				stListener.onSuccess(id, con.getHeaderFields(), result);
			}else
			{
				Dbg.debug("XMLHttpRequest.sendThread: requestId: "+id+" respCode: "+respCode+", respMsg: ***");

				stListener.onError(id);
			}
		}catch(IOException ioe)
		{
			// Aborts also end here, as the IOException from checkAbortState, so an aborted request
			// finishes with onError.
			Dbg.critical("XMLHttpRequest.sendThread: request id: "+id+" url: "+con.getURL().toString()+", error: "+ioe.getMessage());
			Dbg.critical(Log.getStackTraceString(ioe));
			stListener.onError(id);
		}finally
		{
			// Runs on success, error and abort: the streams are closed, the connection is
			// disconnected, and con and stListener are cleared.
			closeStream(out);
			closeStream(in);

			if(con != null)
				con.disconnect();

			con = null;
			stListener = null;

			Dbg.debug("XMLHttpRequest.sendThread: request id: "+id+" finished");
		}
	}

	// ------------------------------------------------------------------

	private void checkAbortState() throws IOException
	{
		if(isAborted())
			throw new IOException("Operation aborted");
	}

	// ------------------------------------------------------------------

	public void sendFile(final String filePath)
	{
		// Covers an open that failed or was never called; the error is reported on the caller's
		// thread.
		if(con == null)
		{
			stListener.onError(id);
			requestManager.removeRequest(id);
			return;
		}

		con.setDoOutput(true);
		con.setDoInput(true);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				InputStream fileStream = null;
				try
				{
					// The size becomes Content-Length, so the file's length must not change during
					// the upload.
					long bytesToWrite = requestManager.getMainActivity().getFSManager().getFileSize(filePath);
					fileStream = requestManager.getMainActivity().getFSManager().openInputStream(filePath);

					Dbg.debug("XMLHttpRequest.sendFile: requestId: "+id+" uploading file: "+filePath+" size: "+bytesToWrite);

					sendThread(fileStream, bytesToWrite);
				}catch(IOException ioe)
				{
					Dbg.critical("XMLHttpRequest.sendFile: request id: "+id+" url: "+con.getURL().toString()+", error: "+ioe.getMessage());
					Dbg.critical(Log.getStackTraceString(ioe));
					stListener.onError(id);
				}finally
				{
					closeStream(fileStream);
					requestManager.removeRequest(id);
				}
			}
		}).start();
	}

	// ------------------------------------------------------------------

	public void send(final String data)
	{
		if(con == null)
		{
			stListener.onError(id);
			requestManager.removeRequest(id);
			return;
		}

		con.setDoOutput(true);
		con.setDoInput(true);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Content-Length is the byte count, not the string length: with Android's default
				// UTF-8, "é" gives 2 bytes.
				byte[] bytes = data.getBytes();
				ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
				sendThread(inputStream, bytes.length);
				closeStream(inputStream);

				requestManager.removeRequest(id);
			}
		}).start();
	}

	// ------------------------------------------------------------------

}
