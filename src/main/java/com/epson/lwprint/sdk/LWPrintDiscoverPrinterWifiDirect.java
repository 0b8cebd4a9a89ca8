/*
 * Finds Wi-Fi Direct peers that report a printer device type and that this device is already
 * connected to, and hands each one, with the group owner's IP address, to the owning
 * LWPrintDiscoverPrinter through addPeersDevice. startDiscover registers a broadcast receiver on a
 * background task and starts peer discovery. On a peer change the receiver requests the peer list,
 * and on a connection it requests connection info; the answers arrive in onPeersAvailable and
 * onConnectionInfoAvailable. Those two callbacks share mGroupOwnerIP and mConnectedDevice, and a
 * printer is reported by whichever callback runs once both are known. mStopped is never reset, so
 * once stopDiscover runs, a later startDiscover registers nothing.
 */
package com.epson.lwprint.sdk;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class LWPrintDiscoverPrinterWifiDirect implements
		PeerListListener, ConnectionInfoListener {
	
	private final String TAG = this.getClass().getSimpleName();
	private Context mContext = null;
	private LWPrintDiscoverPrinter mDiscoverPrinter = null;
	/**
	 * Held around each addPeersDevice call, so reports from the background tasks of both callbacks
	 * reach the discoverer one at a time.
	 */
	private Object lockObject = new Object();
	
	/**
	 * Compared as decimal text with the first dash-separated field of primaryDeviceType; see
	 * isSearchModelForWifiDirect.
	 */
	private final static int WIFIDIRECT_CATEGORY_PRINTERS = 3;
	/**
	 * The literal 01 is octal but equals 1, so it is compared as the text "1" with the third
	 * field.
	 */
	private final static int WIFIDIRECT_SUB_CATEGORY_PRINTER = 01;

	private boolean mConnected;
	/**
	 * Read and written only while holding this object's monitor, in the registration task and in
	 * stopDiscover.
	 */
	private boolean mStopped;
	private String mGroupOwnerIP;
	private WifiP2pDevice mConnectedDevice;

	// WifiDirect
	private Channel channel;
	private WifiP2pManager p2pManager = null;

	/**
	 * The channel is bound to the main looper, so the peer and connection-info listener callbacks
	 * are delivered on the main thread.
	 */
	public LWPrintDiscoverPrinterWifiDirect(Context context, LWPrintDiscoverPrinter discoverPrinter) {
		this.mContext = context;
		this.mDiscoverPrinter = discoverPrinter;
		p2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
		this.channel = p2pManager.initialize(context, context.getMainLooper(), null);
		LWPrintLogger.d(TAG, "Wi-Fi P2P: initialize success");

	}

	// Discover procedure
	public void startDiscover() {
		// Cleared so that a connection seen by an earlier discovery is not reported again; an
		// empty mGroupOwnerIP means the IP is not yet known.
		mConnected = false;
		mConnectedDevice = null;
		mGroupOwnerIP = "";
		
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... arg0) {
				IntentFilter wifiDirectFilter = new IntentFilter();
				wifiDirectFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
				wifiDirectFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
				wifiDirectFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
				wifiDirectFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
				// The receiver is registered even when the permission check below fails, so
				// stopDiscover has something to unregister. After a stop nothing is registered.
				synchronized (LWPrintDiscoverPrinterWifiDirect.this) {
					if (mStopped) return null;
					mContext.registerReceiver(wifiDirectReceiver, wifiDirectFilter);
				}
				LWPrintLogger.d(TAG, "Wi-Fi P2P: registerReceiver success");
				
				// Without fine location permission, discovery is not started, but the receiver
				// stays registered until stopDiscover.
				if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return null;
				}
				p2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
				    @Override
				    public void onSuccess() {
				    	LWPrintLogger.d(TAG, "Wi-Fi P2P: discovery initiated");
				    }

				    @Override
				    public void onFailure(int reason) {
				    	LWPrintLogger.d(TAG, "Wi-Fi P2P: discovery failed - "+reason);
				    }
				});
				return null;
			}
			
		}.execute();
	}
	
	public synchronized void stopDiscover() {
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, for example when stopping twice or before the background task ran. That
			// exception is swallowed, and mStopped keeps the background task from registering it.
			mStopped = true;
			mContext.unregisterReceiver(wifiDirectReceiver);
			LWPrintLogger.d(TAG, "Wi-Fi P2P: unregisterReceiver success");
		} catch (Exception e) { }
	}

	private void disConnectDevice() {
		if (p2pManager != null) {
			p2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {
				@Override
				public void onSuccess() {
					LWPrintLogger.d(TAG, "Wi-Fi P2P: disconnect success");
				}
	
				@Override
				public void onFailure(int reason) {
					LWPrintLogger.d(TAG, "Wi-Fi P2P: disconnect failed - "+reason);
				}
			});
		}
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {
		// Copies the device collection into a list so each device can be read by index.
		List<WifiP2pDevice> peerlist = new ArrayList<WifiP2pDevice>();
		peerlist.clear();
		peerlist.addAll(peers.getDeviceList());
		LWPrintLogger.d(TAG, "Wi-Fi P2P: found devices="+peerlist.size());
		for (int i=0; i<peerlist.size(); i++) {
			WifiP2pDevice device = peerlist.get(i);
			LWPrintLogger.d(TAG, "Wi-Fi P2P: found device["+i+"] - Device="+device.deviceName+", deviceAddress="+device.deviceAddress+", primary type="+device.primaryDeviceType+", status="+getDeviceStatus(device.status));
			// A peer is reported only when it is connected, the group owner IP is already known
			// and its type matches the printer category; otherwise onConnectionInfoAvailable may
			// report it later.
			if (device.status == WifiP2pDevice.CONNECTED && !"".equals(mGroupOwnerIP) && isSearchModelForWifiDirect(device)) {
				final WifiP2pDevice device_tmp = device;
				// Taken now, as a this-device change may clear mGroupOwnerIP before the task runs.
				final String groupOwnerIP_tmp = mGroupOwnerIP;
				// Remembered so that onConnectionInfoAvailable can report this device if
				// connection info arrives after the peer list.
				mConnectedDevice = device_tmp;
				if (null != mDiscoverPrinter) {
					new AsyncTask<Object, Object, Object>() {
	
						@Override
						protected Object doInBackground(Object... arg0) {
							synchronized (lockObject) {
								mDiscoverPrinter.addPeersDevice(
										device_tmp.deviceName,
										groupOwnerIP_tmp,
										device_tmp.deviceAddress,
										device_tmp.primaryDeviceType,
										device_tmp.status
								);
							}
							return null;
						}
						
					}.execute();
				}
			}
		}
	}
	
	private boolean isSearchModelForWifiDirect(WifiP2pDevice device) {
		boolean ret = false;
		String primaryDeviceType = device.primaryDeviceType;
		String[] arrayData = split(primaryDeviceType, "-");
		// A null or empty type, or one with fewer than three fields, gives false. For example, a
		// type whose fields are "3", anything and "1" matches, while "03" in the first field does
		// not, because the comparison is by text.
		if (arrayData != null && arrayData.length >= 3) {
			String category = arrayData[0];
			String subCategory = arrayData[2];
			String categoryStr = String.valueOf(WIFIDIRECT_CATEGORY_PRINTERS);
			String subCategoryStr = String.valueOf(WIFIDIRECT_SUB_CATEGORY_PRINTER);
			if (categoryStr.equals(category) && subCategoryStr.equals(subCategory)) {
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Returns an empty array rather than null for empty input. String.split takes the delimiter as
	 * a regular expression, which is the same as a literal for "-".
	 */
	private String[] split(String data, String delimiter) {
		String[] values = {};
		if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(delimiter)) {
			values = data.split(delimiter);
		}
		return values;
	}

	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
		// From here on mGroupOwnerIP is non-empty, which lets onPeersAvailable report connected
		// printers.
		mGroupOwnerIP = info.groupOwnerAddress.getHostAddress();
		LWPrintLogger.d(TAG, "Wi-Fi P2P: Group Owner IP="+mGroupOwnerIP+", Group Owner="+info.isGroupOwner);
		// Reports only a device that onPeersAvailable has already remembered as connected;
		// otherwise the next peer list reports it.
		if (null != mConnectedDevice) {
			if (isSearchModelForWifiDirect(mConnectedDevice)) {
				if (null != mDiscoverPrinter) {
					// Taken now, as a this-device change may clear both fields before the task runs.
					final WifiP2pDevice device_tmp = mConnectedDevice;
					final String groupOwnerIP_tmp = mGroupOwnerIP;
					new AsyncTask<Object, Object, Object>() {
	
						@Override
						protected Object doInBackground(Object... arg0) {
							synchronized (lockObject) {
								mDiscoverPrinter.addPeersDevice(
										device_tmp.deviceName,
										groupOwnerIP_tmp,
										device_tmp.deviceAddress,
										device_tmp.primaryDeviceType,
										device_tmp.status
								);
							}
							return null;
						}
						
					}.execute();
				}
			}
		}
	}

	/**
	 * Converts a WifiP2pDevice status constant into a label for the log; unlisted values become
	 * "Unknown".
	 */
	private String getDeviceStatus(int deviceStatus) {
		switch (deviceStatus) {
			case WifiP2pDevice.AVAILABLE:
				return "Available";
			case WifiP2pDevice.INVITED:
				return "Invited";
			case WifiP2pDevice.CONNECTED:
				return "Connected";
			case WifiP2pDevice.FAILED:
				return "Failed";
			case WifiP2pDevice.UNAVAILABLE:
				return "Unavailable";
			default:
				return "Unknown";
		}
	}

	private final BroadcastReceiver wifiDirectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Wi-Fi Direct Enabled/Disenabled
			if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
				int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
				if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
					// Wifi Direct Enabled
					LWPrintLogger.d(TAG, "Wi-Fi P2P: state changed - enabled");
				} else {
					// Wifi Direct Disabled
					LWPrintLogger.d(TAG, "Wi-Fi P2P: state changed - disabled");
				}

			// searched Wi-Fi Direct peers-list
			} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
				// The peer list requested here is delivered to onPeersAvailable on this object.
				if (null == p2pManager) return;
				if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				p2pManager.requestPeers(channel, LWPrintDiscoverPrinterWifiDirect.this);
				LWPrintLogger.d(TAG, "Wi-Fi P2P: peers changed");

			// Wi-Fi Direct connected or disconnected
			} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
				if (null == p2pManager) return;
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				// A connected network leads to requestConnectionInfo, whose answer arrives in
				// onConnectionInfoAvailable and supplies the group owner IP.
				if (networkInfo.isConnected()) {
					// Connected to other device, request connection info to find group owner IP
					LWPrintLogger.d(TAG, "Wi-Fi P2P: connection changed - connected");
					p2pManager.requestConnectionInfo(channel, LWPrintDiscoverPrinterWifiDirect.this);
				} else {
					// It's a disconnect
					LWPrintLogger.d(TAG, "Wi-Fi P2P: connection changed - disconnected");
				}

			} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
				WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
				String status = getDeviceStatus(device.status);
				LWPrintLogger.d(TAG, "Wi-Fi P2P: this device changed - "+status);
				// When this device leaves the connected state, the shared IP and device are
				// cleared, so a later peer list cannot be paired with a stale group owner address.
				if (device.status == WifiP2pDevice.CONNECTED) {
					mConnected = true;
				} else {
					mConnected = false;
					mConnectedDevice = null;
					mGroupOwnerIP = "";
				}
			}
		}
	};

}
