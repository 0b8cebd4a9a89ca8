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
 * A stand-in for the Wi-Fi Direct peer search of WifiP2pManager: Robolectric's shadow, which lacks
 * them, plus discoverPeers and requestPeers. connect() joins this device to a peer's group as the
 * framework would: a sticky connection broadcast, the group owner address as the connection info
 * of channels made afterwards, and the peer, connected, in every peer list; discoverPeers
 * announces that list as changed.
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
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network));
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
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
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
