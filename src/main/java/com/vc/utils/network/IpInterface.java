/*
 * Takes a snapshot of one java.net.NetworkInterface: its name, up and multicast flags, index, kind
 * and the set of its address strings. All of these are read in the constructor and then exposed
 * through getters, and setIfIndex is the only mutator. The kind is broadcast when a non-loopback
 * interface has any address with a broadcast address, else p2p when the interface is
 * point-to-point, else other. IPv6 link-local addresses carry their numeric scope id, which also
 * becomes the interface index.
 */
package com.vc.utils.network;

import android.os.Build;
import android.util.Log;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IpInterface {
  private static final String TAG = "IpInterface";

  public enum IfType {
    p2p(0),
    tunnel(1),
    broadcast(2),
    other(3);

    private int value;

    IfType(int value) {
      this.value = value;
    }

    /**
     * Maps a stored number back to its kind; unknown values such as 7 fall back to other.
     */
    public static IfType getType(int value) {
      for (IfType ifType : values()) {
        if (ifType.toInt() == value) {
          return ifType;
        }
      }

      return IfType.other;
    }

    public int toInt() {
      return value;
    }
  }

  private String m_name;
  private boolean m_canMulticast;
  private int m_ifIndex;
  private IfType m_type;
  private Set<String> m_ipAddressList;
  private boolean m_isUp;

  IpInterface() {
    m_canMulticast = false;
    m_ifIndex = -1;
    m_type = IfType.other;
    m_isUp = false;
    m_ipAddressList = new HashSet<>();
  }

  IpInterface(NetworkInterface iface) {
    m_canMulticast = false;
    m_ifIndex = -1;
    m_type = IfType.other;
    m_isUp = false;

    m_name = iface.getName();
    boolean isLoopback = false;
    try {
      m_canMulticast = iface.supportsMulticast();
      m_isUp = iface.isUp();
      isLoopback = iface.isLoopback();
    } catch (SocketException e) {
      m_canMulticast = false;
      m_isUp = false;
      isLoopback = false;
    }

    // NetworkInterface.getIndex is used only from KitKat on; older releases keep -1 unless a
    // link-local scope id supplies the index below.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      m_ifIndex = iface.getIndex();
    } else {
      m_ifIndex = -1;
    }

    m_ipAddressList = new HashSet<>();
    List<InterfaceAddress> ifAddrList = iface.getInterfaceAddresses();
    for (InterfaceAddress ifAddr : ifAddrList) {
      if (ifAddr == null) {
        continue;
      }

      InetAddress addr = ifAddr.getAddress();

      // This check runs before the null-address skip, so an entry without an address can still
      // mark the interface as broadcast; once the kind is set it stays unchanged.
      if (! isLoopback &&
              ifAddr.getBroadcast() != null &&
              m_type == IfType.other) {
        m_type = IfType.broadcast;
      }

      if (addr == null) {
        continue;
      }

      String ip = addr.getHostAddress();
      if (addr instanceof Inet6Address) {
        // Strips any textual scope suffix, and for link-local addresses appends the numeric scope
        // id instead, so fe80::1%wlan0 with scope id 3 becomes fe80::1%3. An index that differs
        // from the scope id is logged and replaced by it.
        int scopePos = ip.indexOf('%');
        if (scopePos > 0) {
          ip = ip.substring(0, scopePos);
        }
        if (addr.isLinkLocalAddress()) {
          int scopeId = ((Inet6Address) addr).getScopeId();
          if (m_ifIndex >= 0) {
            if (m_ifIndex != scopeId) {
              Log.e(TAG, "Iface " + m_name + " index " + Integer.toString(m_ifIndex) + " ip " + ip + " scopeId " + Integer.toString(scopeId));
              m_ifIndex = scopeId;
            }
          } else {
            m_ifIndex = scopeId;
          }
          ip = new StringBuilder(ip).append('%').append(scopeId).toString();
        }
      }

      m_ipAddressList.add(ip);
    }

    if (m_type == IfType.other) {
      try {
        if (iface.isPointToPoint()) {
          m_type = IfType.p2p;
        }
      } catch (SocketException igr) {
        // do nothing - m_type will be recognized as IfType.other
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
   * Indexes the set's iteration order, which is not insertion order; an out-of-range index gives
   * an empty string, and duplicate addresses count only once in getIpCount.
   */
  public String getIpAddress(int index) {
    if (index < 0 || index >= m_ipAddressList.size()) {
      return new String();
    }
    return m_ipAddressList.toArray(new String[m_ipAddressList.size()])[index];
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

  public void setIfIndex(int newIfIndex) {
    m_ifIndex = newIfIndex;
  }
}
