/*
 * Lists the device's network interfaces as IpInterface snapshots that callers then read by
 * position. gatherIfList must run before getIfCount or getIfByIndex, because the list is created
 * there, and each call rebuilds it.
 */
package com.vc.jnilib.data;

import com.vc.app.App;
import com.vc.utils.txt.FormatHelper;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;

public class IpInterfaceInfo {
	private static final String TAG = "IpInterfaceInfo";

	private List<IpInterface> m_interfaceList = null;

	public int gatherIfList() {
		if (null == m_interfaceList) {
			m_interfaceList = new ArrayList<IpInterface>();
		} else {
			m_interfaceList.clear();
		}
		try {
			Enumeration<NetworkInterface> interfaceEnum = NetworkInterface.getNetworkInterfaces();
			while (interfaceEnum.hasMoreElements()) {
				NetworkInterface currentInterface = interfaceEnum.nextElement();
				if (null != currentInterface) {
					m_interfaceList.add(new IpInterface(currentInterface));
				}
			}
			// Interfaces with no known index get the smallest indexes not already used, in list
			// order; with 1 and 2 taken, two unknown interfaces receive 0 and 3.
			boolean needsSupplement = false;
			HashSet<Integer> ilist = new HashSet<Integer>();
			for (IpInterface i : m_interfaceList) {
				int ifIndex = i.getIfIndex();
				if (ifIndex < 0) {
					needsSupplement = true;
				} else {
					ilist.add(ifIndex);
				}
			}
			if (needsSupplement) {
				int index = 0;
				for (IpInterface i : m_interfaceList) {
					if (i.getIfIndex() < 0) {
						while (ilist.contains(index)) {
							index++;
						}
						i.setIfIndex(index);
						index++;
					}
				}
			}
		} catch (SocketException e) {
			// The count returned afterwards covers only the interfaces added before the failure.
			System.out.println(" (error retrieving network interface list)");
		}
		return m_interfaceList.size();
	}

	/**
	 * Takes DNS servers from the app's network helper and encodes them as UTF-8 arrays.
	 */
	public byte[][] getDNSServersList() {
		return FormatHelper.toUTF8Array(App.getManagers().getAppLogic()
				.getCheckNetworkHelper().getDNSServersList());
	}

	/**
	 * An out-of-range position yields an empty placeholder instead of throwing.
	 */
	public IpInterface getIfByIndex(int _index) {
		if (_index < 0 || _index >= m_interfaceList.size()) {
			return new IpInterface();
		}
		return m_interfaceList.get(_index);
	}

	public int getIfCount() {
		return m_interfaceList.size();
	}

}
