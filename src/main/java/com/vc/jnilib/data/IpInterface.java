/*
 * Takes a one-time snapshot of a network interface: its name, up and multicast state, an interface
 * index, a set of address strings and a coarse type code. The constructor reads everything from
 * the NetworkInterface, and later calls only read these fields. The exception is setIfIndex, which
 * IpInterfaceInfo uses to fill in an unknown index. The no-argument constructor yields an empty
 * placeholder with type other and index -1.
 */
package com.vc.jnilib.data;

import android.os.Build;
import android.util.Log;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Set;

public class IpInterface {

    public enum IfType {
        p2p(0), tunnel(1), broadcast(2), other(3);


        IfType(int rval) {
            value = rval;
        }

        /**
         * Maps a numeric code back to its type; an unknown code yields other.
         */
        public static IfType getType(int index) {
            for (IfType ift : IfType.values())
                if (ift.toInt() == index) return ift;
            return other;
        }

        public int toInt() {
            return value;
        }

        private int value;
    }

    private static final String TAG = "IpInterface";



    private IfType m_type = IfType.other;
    private boolean m_isUp = false;
    private String m_name;
    private Set<String> m_ipAddressList;
    private boolean m_canMulticast = false;
    private int m_ifIndex = -1;

    IpInterface() {
        m_ipAddressList = new HashSet<String>();
    }

    IpInterface(NetworkInterface _iface) {

        m_name = _iface.getName();
        boolean isLoopBack;
        try {
            m_canMulticast = _iface.supportsMulticast();
            m_isUp = _iface.isUp();
            isLoopBack = _iface.isLoopback();
        } catch (SocketException _e) {
            m_canMulticast = false;
            m_isUp = false;
            isLoopBack = false;
        }

        // Below KitKat the index stays -1 (unknown) until a link-local address or IpInterfaceInfo
        // supplies one.
        m_ifIndex = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? _iface.getIndex() : -1;

        m_ipAddressList = new HashSet<String>();

        for (InterfaceAddress ifAddr : _iface.getInterfaceAddresses()) {
            if (null == ifAddr) {
                continue;
            }
            InetAddress inetAddr = ifAddr.getAddress();
            // Checked before the null-address skip, so an entry without an address can still set
            // the type; only the first match applies, since the type must still be other.
            if (!isLoopBack && ifAddr.getBroadcast() != null && m_type == IfType.other) {
                /* this interface cannot be loopback and must have broadcast address to be of this type */
                m_type = IfType.broadcast;
            }

            if (null == inetAddr) {
                continue;
            }

            String hostAddress = inetAddr.getHostAddress();

            if (inetAddr instanceof Inet6Address) {
                // Drops any zone suffix; for link-local addresses a numeric one is appended again,
                // so text like fe80::1%wlan0 with scope id 3 becomes fe80::1%3.
                int percent = hostAddress.indexOf('%');
                if (percent > 0) {
                    hostAddress = hostAddress.substring(0, percent);
                }

                if (inetAddr.isLinkLocalAddress()) {
                    int scopeId = ((Inet6Address) inetAddr).getScopeId();
                    // A link-local scope id is taken as the interface index, replacing a different
                    // value from getIndex after logging it.
                    if (m_ifIndex >= 0) {
                        if (m_ifIndex != scopeId) {
                            Log.e(TAG, "Iface " + m_name
                                    + " index " + Integer.toString(m_ifIndex)
                                    + " ip " + hostAddress
                                    + " scopeId " + Integer.toString(scopeId));
                            m_ifIndex = scopeId;
                        }
                    } else {
                        m_ifIndex = scopeId;
                    }
                    hostAddress += '%' + Integer.toString(scopeId);
                }
            }

            m_ipAddressList.add(hostAddress);
        }

        // Point-to-point is only tested when no broadcast address was seen; a read failure leaves
        // the type as other.
        if (m_type == IfType.other) {
            try {
                if (_iface.isPointToPoint()) {
                    m_type = IfType.p2p;
                }
            } catch (SocketException e) {
            }
        }
    }

    public boolean canMulticast() {
        return m_canMulticast;
    }

    public int getIfIndex() {
        return m_ifIndex;
    }

    /**
     * Position follows the set's iteration order, which stays fixed because the set is not changed
     * after construction; an out-of-range position yields an empty string.
     */
    public String getIpAddress(int _index) {
        if (_index < 0 || _index >= m_ipAddressList.size()) {
            return new String();
        }
        return m_ipAddressList.toArray(new String[m_ipAddressList.size()])[_index];
    }

    public int getIpCount() {
        return m_ipAddressList.size();
    }

    public String getName() {
        return m_name;
    }

    public int getType() {
        return m_type.toInt();
    }

    public boolean isUp() {
        return m_isUp;
    }

    public void setIfIndex(int _ifIndex) {
        m_ifIndex = _ifIndex;
    }
}
