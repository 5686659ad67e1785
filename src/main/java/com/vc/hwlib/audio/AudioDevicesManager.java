/*
 * Owns an AudioDevicesList and guards it mostly with this manager's own lock. It reports
 * additions, replacements and removals to an IDevicesListEventListener and chooses devices for
 * callers. initDevicesList must run first: it builds the starting set in createDevicesList, which
 * a subclass may override along with setupComplementary. List and count queries see only devices
 * that are ready and valid for a direction, and getNextDevice walks them in selection order to
 * move from one device to the next. BetterDevice watches a running session for a higher-ranked
 * device, and getBestDevice returns it if it still qualifies.
 */
package com.vc.hwlib.audio;

import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDevice;
import com.vc.data.enums.HeadsetType;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class AudioDevicesManager {
    protected static final boolean PRINT_LOG = true;
    private static final String TAG = AudioDevicesManager.class.getSimpleName();

    /**
     * One getNextDevice request: a direction (0 for input, anything else for output), the id of
     * the current device to move past, and one flag. A negative id means start from the top of the
     * order.
     */
    public static class DeviceFilter {
        private final DeviceFilterFlags m_flag;
        public int next_after_dev_id;
        public final int direction;

        DeviceFilter(int direction) {
            this.direction = direction;
            this.next_after_dev_id = -1;
            this.m_flag = DeviceFilterFlags.NONE;
        }

        DeviceFilter(int direction, int after_dev) {
            this.direction = direction;
            this.next_after_dev_id = after_dev;
            this.m_flag = DeviceFilterFlags.NONE;
        }

        DeviceFilter(int direction, int after_dev, DeviceFilterFlags flag) {
            this.direction = direction;
            this.next_after_dev_id = after_dev;
            this.m_flag = flag;
        }

        public final boolean nonComplementary() {
            return m_flag == DeviceFilterFlags.NONCOMPLEMENTARY;
        }

        public final boolean sameEmbdSpeaker() {
            return m_flag == DeviceFilterFlags.SAME_EMBD_SPEAKER;
        }

        @Override
        public String toString() {
            return "direction:"+(direction == 0 ? "in" : "out")+" after id: "+next_after_dev_id+" flags: "+m_flag;
        }
    }

     /**
      * Tracks, for one direction, the device a session was using (m_currDevId) and a higher-ranked
      * candidate (m_bestDevId); -1 in either means none. As an inner class it resolves ids through
      * the enclosing manager's getDevice.
      */
     public class BetterDevice {
        private int m_currDevId = -1;
        private int m_bestDevId = -1;
        private final int m_direction;

        BetterDevice(int direction) {
            m_direction = direction;
        }

        public final void clear() {
            m_bestDevId = -1;
            m_currDevId = -1;
        }

        //returns true if it's possible find more plressed device
        public final boolean update(AudioSession aSession, AudioDeviceDescriptor newDevice) {
            boolean outputs = (m_direction == 1);
            // A missing session, or one whose device has invalid params for this direction, drops
            // all state and reports nothing better.
            if ((aSession == null) || aSession.device().getParams(outputs).isInvalid()) {
                m_bestDevId = -1;
                m_currDevId = -1;
                return false;
            }
            if (aSession.getDirection() != m_direction)
                throw new IllegalStateException("Wrong direction");

            if (aSession.device().getId() != m_currDevId)
                clear(); //current has changed, all previous candidate are meaningless
            // If the new device is the buffered best, it is judged again from scratch below
            // instead of being kept unchecked.
            if (m_bestDevId == newDevice.getId())
                m_bestDevId = -1;

            //validate buffered best candidate
            if (m_bestDevId >= 0) {
                AudioDeviceDescriptor bestDev = getDevice(m_bestDevId);
                AudioDeviceDescriptor.DevParams dp;
                // The buffered best is dropped if it has left the list, its params are invalid or
                // failed setup, or the new device outranks it. A best that survives means the new
                // device cannot improve on it, so false is returned.
                if ((bestDev == null) || (dp = bestDev.getParams(outputs)).isInvalid() ||
                        dp.isSetupFailed() || devBetter(newDevice, bestDev))
                    m_bestDevId = -1;
                if (m_bestDevId >= 0) //to avoid situation when best set to incorrect value
                    return false;
            }

            // aSession is non-null here, so this is true only when the session's own params are
            // invalid. In that case state is cleared and true is returned without any comparison.
            boolean probablyBetter = (aSession == null) || aSession.getParams().isInvalid(); //not started or invalid
            if (!probablyBetter) {
                AudioDeviceDescriptor aDevice = aSession.device();
                // Both ids are recorded only when the new device ranks strictly before the
                // session's device, which ties the candidate to that current device.
                probablyBetter = devBetter(newDevice, aDevice);
                if (probablyBetter) {
                    m_currDevId = aDevice.getId();
                    m_bestDevId = newDevice.getId();
                    if (PRINT_LOG)
                        Log.i(TAG, "Better device found: "+aSession.device().description + " -> "+newDevice);
                }
            } else {
                m_bestDevId = -1;
                m_currDevId = -1;
            }
            return probablyBetter;
        }

        private final boolean devBetter(AudioDeviceDescriptor branch, AudioDeviceDescriptor than) {
            boolean algo;
            // True when branch sorts strictly before than: input type codes for direction 0,
            // output codes otherwise. Equal rank gives false.
            if (m_direction == 0)
                algo = AudioDevicesList.SelectionOrderComparatorBase.compare(branch.getTypeIn().toInt(), than.getTypeIn().toInt()) < 0;
            else
                algo = AudioDevicesList.SelectionOrderComparatorBase.compare(branch.getTypeOut().toInt(), than.getTypeOut().toInt()) < 0;
            return algo;
        }

        public final AudioDeviceDescriptor getBestDevice(AudioSession session) {
            // A candidate is offered only while the session still uses the device it was found
            // against.
            if ((session != null) && (session.device().getId() == m_currDevId) && (m_bestDevId >= 0)) {
                AudioDeviceDescriptor currDev = session.device();
                AudioDeviceDescriptor newDevice = getDevice(m_bestDevId);
                if (newDevice == null) { //maybe find alternative, not yet
                    clear();
                    return null;
                }
                // No switch is offered if the session already uses the candidate, its params are
                // invalid or failed setup, or its current device now ranks before the candidate.
                if ((currDev.getId() == m_bestDevId) || session.getParams().isInvalid()
                        || session.getParams().isSetupFailed() || devBetter(currDev, newDevice))
                    return null;
                return newDevice;
            }
            return null;
        }
    }

    public static enum DeviceFilterFlags {NONE, SAME_EMBD_SPEAKER, NONCOMPLEMENTARY}

    public static AudioDevicesManager create(AudioManager audioManager, Handler handler,
                                             IDevicesListEventListener devlistEventListener, boolean monitor_headset) {
        AudioDevicesManager admgr = null;
        // From SDK level M upward the AudioDevicesManager23 subtype gets the audio manager,
        // handler and headset flag; below that, this base class uses only the listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            admgr = new AudioDevicesManager23(audioManager, handler, devlistEventListener, monitor_headset);
        else
            admgr = new AudioDevicesManager(devlistEventListener);
        return admgr;
    }

    public interface IDevicesListEventListener {
        /**
         * Called with (previous id or -1, new descriptor) after an add, (-1, null) when the list
         * is first built, and (removed id, null) for each removal.
         */
        void notifyDevlistObservers(int devId, AudioDeviceDescriptor newDevice);

        void applyDevListDifference(List<AudioDeviceDescriptor> addedDevices, List<AudioDeviceDescriptor> removedDevices);
    }

    private static final boolean CHANGE_VOLUME = false;

    private AudioDevicesList.ISearchBuilder filterValidAndDirection(int direction) {
        // Direction filter plus SearchValid(direction, true), so only ready devices with valid
        // params for that direction pass.
        AudioDevicesList.SearchAll sab = new AudioDevicesList.SearchAll();
        sab.add(AudioDevicesList.SearchDirection(direction)).add(new AudioDevicesList.SearchValid(direction, true));
        return sab;
    }

    protected final IDevicesListEventListener m_devListEventListener;
    private final AtomicInteger mVolume = new AtomicInteger(0);

    /**
     * Null until initDevicesList runs. getDevice(int), getDevicesList and removeDevice use it
     * without checking m_devListInitialised, so they need the list to be built first.
     */
    protected AudioDevicesList m_devList = null;
    protected boolean m_devListInitialised = false;

    /**
     * createDevicesList reads this to decide which wired device, if any, goes into the starting
     * list.
     */
    public final AtomicReference<HeadsetType> mWiredHeadset = new AtomicReference<>(HeadsetType.NONE);
    public final AtomicBoolean mFaceProximity = new AtomicBoolean(false);

    public AudioDevicesManager(IDevicesListEventListener listener) {
        m_devListEventListener = listener;
    }

    public void resetCheckState() {
        // Covers only ready, valid devices of both directions. getDevicesList returns a new list,
        // so appending the output devices to it leaves the manager's map untouched.
        List<AudioDeviceDescriptor> devlist = getDevicesList(0);
        devlist.addAll(getDevicesList(1));
        for (AudioDeviceDescriptor device : devlist)
            device.resetCheckedState();
    }

    public final AudioDeviceDescriptor addDevice(AudioDeviceDescriptor newDevice) {
        AudioDeviceDescriptor addedDevice = null;
        // Returns null and adds nothing while the list is not initialised. newDevice must have a
        // negative id, or AudioDevicesList.addDevice throws. The hook and the listener both run
        // while this lock is held.
        synchronized (this) {
            if (m_devListInitialised) {
                Pair<AudioDeviceDescriptor, AudioDeviceDescriptor> result = m_devList.addDevice(newDevice);
                if (result != null) {
                    AudioDeviceDescriptor newDev = result.first;
                    setupComplementary(m_devList, newDev);
                    AudioDeviceDescriptor oldDev = result.second;
                    // Stays -1 unless the map already held a descriptor under the newly assigned
                    // id.
                    int oldId = -1;
                    if(oldDev != null)
                        oldId = oldDev.getId();
                    addedDevice = newDev;
                    m_devListEventListener.notifyDevlistObservers(oldId, newDev);
                }
            }
        }
        return addedDevice;
    }

    /**
     * Empty hook, run under the lock right after a device is added and before observers hear of
     * it; subclasses can link the new device to its complementary one here.
     */
    protected void setupComplementary(AudioDevicesList list, AudioDeviceDescriptor dev) {}

    public synchronized AudioDeviceDescriptor getDevice(int devId) {
        return m_devList.getDevice(devId);
    }

    public final boolean isHeadsetPresent() {
        // Each SearchByType keeps its default validOnly, so a headset counts only when its output
        // params are valid. SearchAny succeeds on the first of the three types found.
        AudioDevicesList.ISearchBuilder isheadset = new AudioDevicesList.SearchAny();
        ((AudioDevicesList.SearchAny)isheadset).add(new AudioDevicesList.SearchByType(AudioOutDevice.BLUETOOTH_HEADSET))
        .add(new AudioDevicesList.SearchByType(AudioOutDevice.WIRED_HEADSET))
        .add(new AudioDevicesList.SearchByType(AudioOutDevice.TYPE_USB_HEADSET));
        return getDevice(isheadset) != null;
    }

    public AudioDeviceDescriptor getDevice(AudioInDeviceType type) {
        // First device of that input type, in map order, whose input params are valid; null before
        // initialisation.
        final AudioDevicesList.SearchByType req = new AudioDevicesList.SearchByType(type);
        return getDevice(req);
    }

    public AudioDeviceDescriptor getDevice(AudioOutDevice type) {
        final AudioDevicesList.SearchByType req = new AudioDevicesList.SearchByType(type);
        return getDevice(req);
    }

    public synchronized AudioDeviceDescriptor getDevice(AudioDevicesList.ISearchBuilder request) {
        return m_devListInitialised ? m_devList.lookupFirst(request) : null;
    }

    public synchronized AudioDeviceDescriptor getDeviceByUuid(String uuid) {
        return getDevice(new AudioDevicesList.SearchByUuid(uuid));
    }

    public List<AudioDeviceDescriptor> getDevicesList(int direction) {
        // The result is unsorted; getNextDevice sorts its own copy.
        AudioDevicesList.ISearchBuilder request = filterValidAndDirection(direction);
        List<AudioDeviceDescriptor> list;
        synchronized (this) {
            list = m_devList.lookupDevices(request);
        }
        return list;
    }

    //get next device by order
    public AudioDeviceDescriptor getNextDevice(DeviceFilter filter) {
        Log.i(TAG, "adm.getNextDevice() : "+filter);
        AudioDeviceDescriptor next = null;
        List<AudioDeviceDescriptor> devList = getDevicesList(filter.direction);
        if ((devList != null) && !devList.isEmpty()) {
            // After sorting, a device's position in devList is its place in the cycling order,
            // with headsets first.
            Collections.sort(devList, AudioDevicesList.SelectionOrder(filter.direction));
            int after_current_device_id = filter.next_after_dev_id;
            boolean sameEmbdSpeaker = filter.sameEmbdSpeaker();
            boolean nonCC = filter.nonComplementary();
            AudioDeviceDescriptor foundCurrent = null;
            AudioDeviceDescriptor embdSpeaker = null;
            boolean alt = false;
            // With no current device, the first device in order is taken; with NONCOMPLEMENTARY it
            // is the first one without a complementary device. If all of them have one, next stays
            // null and the wrap-around below finds nothing either.
            if (after_current_device_id < 0) {
                for (AudioDeviceDescriptor dev : devList) {
                    if (!nonCC || !dev.hasComplementary()) {
                        next = dev;
                        break;
                    }
                }
                if ((next == null) && !nonCC)
                    next = devList.get(0);
            } else
                for (AudioDeviceDescriptor dev : devList) {
                    // embdSpeaker holds the last SPEAKERPHONE seen so far, so it equals
                    // foundCurrent only when the current device is that speakerphone.
                    if (sameEmbdSpeaker && (dev.getTypeOut() == AudioOutDevice.SPEAKERPHONE))
                        embdSpeaker = dev; //find embdspeaker, if spec is needed
                    if (foundCurrent == null) {
                        if (after_current_device_id == dev.getId())
                            foundCurrent = dev;
                    } else if (nonCC) {
                        if (!dev.hasComplementary()) {
                            next = dev;
                            break;
                        }
                    } else if (!alt && sameEmbdSpeaker && (dev.getTypeOut() == AudioOutDevice.QUIET_SPEAKER) && (embdSpeaker != null) && (embdSpeaker == foundCurrent)) {
                        // With SAME_EMBD_SPEAKER and the speakerphone as current, the first
                        // QUIET_SPEAKER after it is skipped once and the following device is taken
                        // instead.
                        alt = true;
                    } else {
                        next = dev;
                        break;
                    }
                }
            // Reached when the current device is last in order, is not in the list, or every later
            // candidate was skipped.
            if (next == null) {
                if (nonCC) {
                    //wrap around: first non-complementary device before the current one
                    for (AudioDeviceDescriptor dev : devList) {
                        if (after_current_device_id == dev.getId())
                            break;
                        if (!dev.hasComplementary()) {
                            next = dev;
                            break;
                        }
                    }
                } else {
                    // Without NONCOMPLEMENTARY the walk wraps to the head of the order. It returns
                    // null rather than the current device itself, as happens when that device is
                    // the only one.
                    next = devList.get(0);
                    if (next.getId() == after_current_device_id)
                        next = null;
                }
            }

        }
        if (next == null)
            Log.i(TAG, "No devices for "  + (filter.direction == 1 ? "out" : "in") + ", next dev_id " + filter.next_after_dev_id);
         return next;
    }

    /**
     * Looks up a device of the same input type (prev_direction 0) or output type (any other value)
     * as prev, which may be prev itself if it is still listed. Returns null for a null prev or a
     * NONEXISTENT type.
     */
    public AudioDeviceDescriptor getSimilarDevice(int prev_direction, AudioDeviceDescriptor prev) {
        AudioDeviceDescriptor next = null;
        if (prev != null) {
            if (prev_direction == 0) {
                AudioInDeviceType in = prev.getTypeIn();
                if (in != AudioInDeviceType.NONEXISTENT)
                    next = getDevice(in);
            } else {
                AudioOutDevice out = prev.getTypeOut();
                if (out != AudioOutDevice.NONEXISTENT)
                    next = getDevice(out);
            }
        }
        return next;
    }

    public int getValidDevicesCount(int direction) {
        // Counts ready, valid devices of the direction; returns 0 before initialisation.
        AudioDevicesList.ISearchBuilder filter = filterValidAndDirection(direction);
        int retval = 0;
        synchronized (this) {
            if (m_devListInitialised)
                retval = m_devList.getCount(filter);
        }
        return retval;
    }

    public synchronized boolean initDevicesList() {
        // The list is built only once; later calls return false and change nothing. Observers get
        // (-1, null) only after the list is marked initialised.
        boolean needUpdate = m_devList == null || !m_devListInitialised;
        if (!needUpdate)
            return false;

        m_devList = createDevicesList();
        Log.i(TAG, m_devList.toString());
        m_devListInitialised = true;
        m_devListEventListener.notifyDevlistObservers(-1, null);
        return true;
    }

    protected AudioDevicesList createDevicesList() {
        // The quiet speaker, speakerphone and built-in mic are always added. HEADSET adds one
        // descriptor carrying both wired-headset input and output types, HEADPHONES adds an output
        // only, and any other mWiredHeadset value adds nothing.
        AudioDevicesList dl = new AudioDevicesList();
        //create playback devices
        dl.addDevice(new AudioDeviceDescriptor(AudioOutDevice.QUIET_SPEAKER));
        dl.addDevice(new AudioDeviceDescriptor(AudioOutDevice.SPEAKERPHONE));
        //create record devices
        dl.addDevice(new AudioDeviceDescriptor(AudioInDeviceType.TYPE_BUILTIN_MIC));
        AudioDeviceDescriptor desc;
        switch (mWiredHeadset.get()) {
            case HEADSET:
                desc = new AudioDeviceDescriptor(AudioInDeviceType.WIRED_HEADSET, AudioOutDevice.WIRED_HEADSET);
                dl.addDevice(desc);
                break;
            case HEADPHONES:
                desc = new AudioDeviceDescriptor(AudioOutDevice.WIRED_HEADPHONES);
                dl.addDevice(desc);
                break;
        }
        return dl;
    }

    public AudioDeviceDescriptor getWiredDevice() {
        // Prefers a valid wired-headset output and falls back to wired headphones.
        AudioDeviceDescriptor dev = getDevice(AudioOutDevice.WIRED_HEADSET);
        if (dev == null)
            dev = getDevice(AudioOutDevice.WIRED_HEADPHONES);
        return dev;
    }

    public synchronized boolean removeDevice(int id) {
        // A complementary device with a different id is removed first and notified on its own. The
        // return value reports only whether the given id was removed, so it is false for an
        // unknown id.
        AudioDeviceDescriptor device = m_devList.getDevice(id);
        if (device != null) {
            AudioDeviceDescriptor complementary = device.getComplementary();
            if (complementary != null) {
                int compl_id = complementary.getId();
                if (compl_id != id) {
                    if (m_devList.removeDevice(compl_id))
                        m_devListEventListener.notifyDevlistObservers(compl_id, null);
                }
            }
            if (m_devList.removeDevice(id)) {
                m_devListEventListener.notifyDevlistObservers(id, null);
                return true;
            }
        }
        return false;
    }

    private void setStreamVolume(AudioManager am, int stream, int index, int flags) {}

    private void saveVolume(AudioManager am, int stream) {}

    private void restoreVolume(AudioManager am, int stream) {}

}
