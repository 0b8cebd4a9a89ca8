package standin;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ChannelListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * A stand-in for the peer search of WifiP2pManager: Robolectric's shadow plus discoverPeers and
 * requestPeers. A peer connected as group owner is broadcast as the connection, its group owner
 * address is the connection info of each channel made afterwards, and the peer search lists it.
 */
@Implements(WifiP2pManager.class)
public class ShadowWifiP2pPeers extends ShadowWifiP2pManager {

    private final ArrayList<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();
    private WifiP2pInfo info;
    private Handler handler;

    /** Connects this device to a peer that owns the P2P group at the given address. */
    public void connect(WifiP2pDevice peer, InetAddress groupOwner) {
        peer.status = WifiP2pDevice.CONNECTED;
        peers.add(peer);
        info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = groupOwner;
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
    }

    @Implementation
    protected Channel initialize(Context context, Looper looper, ChannelListener listener) {
        Channel channel = super.initialize(context, looper, listener);
        handler = new Handler(looper);
        if (info != null) {
            setConnectionInfo(channel, info);
        }
        return channel;
    }

    @Implementation
    protected void discoverPeers(Channel channel, final ActionListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onSuccess();
            }
        });
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(peers)));
    }

    @Implementation
    protected void requestPeers(Channel channel, final PeerListListener listener) {
        final WifiP2pDeviceList list = new WifiP2pDeviceList(peers);
        handler.post(new Runnable() {
            public void run() {
                listener.onPeersAvailable(list);
            }
        });
    }
}
