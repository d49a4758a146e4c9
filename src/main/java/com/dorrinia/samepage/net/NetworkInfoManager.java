/*
 * Watches connectivity broadcasts and reports each change to one listener. The constructor
 * registers a receiver for CONNECTIVITY_ACTION on the given context. Each broadcast re-queries the
 * active network and passes the result to the listener, which is called directly and so must be
 * set before a broadcast arrives. When finished, the owner calls unregisterReceiver with the same
 * context that registered it.
 */
package com.dorrinia.samepage.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrinia.samepage.logging.Dbg;

public class NetworkInfoManager
{
	private BroadcastReceiver broadcastReceiver;
	private OnConnectivityChangeListener onConnectivityChangeListener;
	private final Context context;

	// ------------------------------------------------------------------

	public NetworkInfoManager(Context context)
	{
		this.context = context;

		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

		broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Dbg.debug("NetworkInfoManager: Network status changed...");
				onConnectionStatus();
			}
		};

		// The receiver is registered at construction, so broadcasts can arrive before
		// setOnConnectivityChangeListener has been called.
		context.registerReceiver(broadcastReceiver, filter);
	}

	// ------------------------------------------------------------------

	public boolean isConnected()
	{
		return getConnectionStatus();
	}

	// ------------------------------------------------------------------

	private void onConnectionStatus()
	{
		onConnectivityChangeListener.onConnectivityChanged(isConnected());
	}

	// ------------------------------------------------------------------

	private boolean getConnectionStatus()
	{
		ConnectivityManager connectivityManager = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With no connectivity service, the method assumes a connection instead of reporting
		// offline.
		if(connectivityManager == null)
			return true;

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// A null active network counts as disconnected; otherwise the network must be fully
		// connected, not just connecting.
		boolean isNetworkAvailable = (networkInfo != null) && networkInfo.isConnected();

		Dbg.debug("NetworkInfoManager.getConnectionStatus: connected: "+isNetworkAvailable);

		return isNetworkAvailable;
	}

	// ------------------------------------------------------------------

	public void unregisterReceiver(Context context)
	{
		context.unregisterReceiver(broadcastReceiver);
	}

	// ------------------------------------------------------------------

	public void setOnConnectivityChangeListener(OnConnectivityChangeListener onConnectivityChangeListener)
	{
		this.onConnectivityChangeListener = onConnectivityChangeListener;
	}

	// ------------------------------------------------------------------

	public interface OnConnectivityChangeListener
	{
		void onConnectivityChanged(boolean connected);
	}

	// ------------------------------------------------------------------

}
