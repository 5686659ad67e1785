/*
 * Keeps audio device descriptors in a map keyed by ids it assigns itself, and answers queries
 * through ISearchBuilder predicates that callers can nest. addDevice gives a descriptor whose id
 * is still negative a fresh id from an atomic counter. getCount, lookupDevices and lookupFirst
 * then filter the map's values by direction, type, UUID, validity, or an any/all combination of
 * these. The selection-order comparators rank devices by type codes as AudioDeviceConstants
 * classifies them, so sorting a lookup result puts headsets first.
 */
package com.vc.hwlib.audio;

import android.util.Pair;

import com.vc.data.AudioDeviceConstants;
import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDevice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioDevicesList {
    private static final String TAG = "AudioDevicesList";

    /**
     * Plain HashMap from assigned id to descriptor, so every lookup below walks the values in an
     * unspecified order, not by id or insertion.
     */
    private HashMap<Integer, AudioDeviceDescriptor> m_devList = new HashMap<>();
    //atomic due potencially idicates device connection/disconnection from different threads
    private AtomicInteger m_seqNumber = new AtomicInteger(0);

    /**
     * Predicate over one descriptor; the implementations below can be nested inside SearchAny and
     * SearchAll to build compound queries.
     */
    public interface ISearchBuilder {
        boolean match(AudioDeviceDescriptor device);
    }

    public AudioDevicesList() {}

    /**
     * Direction 1 selects outputs; every other value, including 0, selects inputs.
     */
    public static ISearchBuilder SearchDirection(int direction) {
        return direction == 1 ? new SearchAllOutput() : new SearchAllInput();
    }
    /**
     * Same direction rule as SearchDirection: 1 ranks by output type, anything else by input type.
     */
    public static Comparator<AudioDeviceDescriptor> SelectionOrder(int direction) {
        return direction == 1 ? new SelectionOrderComparatorOut() : new SelectionOrderComparatorIn();
    }

    //thread safe
    //restarts from 0 on overflow and skips ids that are still in use
    private int getUniqId() {
        // A negative draw means the counter wrapped past Integer.MAX_VALUE. That value is never
        // returned: compare-and-set puts the counter back to 0, and it fails without harm if
        // another caller already moved it, then the loop draws again. For example, after MAX_VALUE
        // is handed out the next draw is MIN_VALUE, the counter resets, and 0 is returned unless
        // the map still holds 0.
        int next_id;
        do
            next_id = m_seqNumber.getAndIncrement();
        while (((next_id < 0) && !m_seqNumber.compareAndSet(next_id, 0)) || (next_id < 0)
                || (null != m_devList.get(next_id)));
        return next_id;
    }

    /**
     * Only descriptors with a negative id are accepted; any other id throws, so the same object
     * cannot be registered twice. The pair's first element is the same descriptor now carrying its
     * id; the second is whatever the map held under that id before, or null.
     */
    public Pair<AudioDeviceDescriptor, AudioDeviceDescriptor> addDevice(AudioDeviceDescriptor dev) {
        if (dev.getId() < 0) {
            int id = getUniqId();
            dev.setId(id);
            return new Pair<>(dev, m_devList.put(id, dev));
        }
        throw new IllegalStateException("Device isn't new " + dev);
    }

    public AudioDeviceDescriptor getDevice(int devId) {
        return m_devList.get(devId);
    }

    public int getCount(ISearchBuilder builder) {
        int count = 0;
        for(AudioDeviceDescriptor device: m_devList.values())
            if (builder.match(device))
                ++count;
        return count;
    }

    /**
     * Builds a new list on every call, so callers may sort or extend it without touching the map.
     */
    public List<AudioDeviceDescriptor> lookupDevices(ISearchBuilder builder) {
        List<AudioDeviceDescriptor> list = new ArrayList<>();
        for(AudioDeviceDescriptor device: m_devList.values())
            if (builder.match(device))
                list.add(device);
        return list;
    }

    /**
     * The first match in HashMap iteration order, which is arbitrary; null when nothing matches.
     */
    public AudioDeviceDescriptor lookupFirst(ISearchBuilder builder) {
        for(AudioDeviceDescriptor device: m_devList.values())
            if (builder.match(device))
               return device;
        return null;
    }

    public static class SearchAllOutput implements ISearchBuilder {
        @Override
        public boolean match(AudioDeviceDescriptor device) {
            return device.isOutput();
        }
    }

    public static class SearchAllInput implements ISearchBuilder {
        @Override
        public boolean match(AudioDeviceDescriptor device) {
            return device.isInput();
        }
    }

    /**
     * Checks the input type, the output type, or both; NONEXISTENT on a side means that side is
     * not checked. While m_validOnly keeps its default of true, the checked side's params must
     * also be valid.
     */
    public static class SearchByType implements ISearchBuilder {
        private final AudioInDeviceType m_typeIn;
        private final AudioOutDevice m_typeOut;
        private boolean m_validOnly = true;

        SearchByType(AudioInDeviceType type) {
            m_typeIn = type;
            m_typeOut = AudioOutDevice.NONEXISTENT;
        }
        SearchByType(AudioOutDevice type) {
            m_typeIn = AudioInDeviceType.NONEXISTENT;
            m_typeOut = type;
        }
        SearchByType(AudioInDeviceType typeIn, AudioOutDevice typeOut) {
            m_typeIn = typeIn;
            m_typeOut = typeOut;
        }

        @Override
        public boolean match(AudioDeviceDescriptor device) {
            // If both sides are NONEXISTENT the result stays false, so such a search matches
            // nothing. If both are set, a failed input check returns at once and the output check
            // decides the rest.
            boolean algo = false;
            if (m_typeIn != AudioInDeviceType.NONEXISTENT) {
                algo = (m_typeIn == device.getTypeIn())
                && (!m_validOnly || !device.getInParams().isInvalid());
                if (!algo)
                    return false;
            }
            if (m_typeOut != AudioOutDevice.NONEXISTENT) {
                algo = (m_typeOut == device.getTypeOut())
                && (!m_validOnly || !device.getOutParams().isInvalid());
            }
            return algo;
        }

        public void setValidOnly(boolean val) {
            m_validOnly = val;
        }
    }

    public static class SearchByUuid implements ISearchBuilder {
        final String m_uuid;
        SearchByUuid(String uuid) {
            m_uuid = uuid;
        }

        @Override
        public boolean match(AudioDeviceDescriptor device) {
            // Compares the given string with the textual form of the device's UUID.
            return m_uuid.equals(device.getUUID().toString());
        }
    }

    public static class SearchValid implements ISearchBuilder {
        private int m_direction;
        private boolean m_valid;
        SearchValid(int direction, boolean valid) {
            m_direction = direction;
            m_valid = valid;
        }

        @Override
        public boolean match(AudioDeviceDescriptor device) {
            if (device.isReady()) {
                // With m_valid true this matches ready devices whose params for the direction are
                // valid; with false it matches ready devices whose params are invalid. Direction 1
                // picks the output params. A device that is not ready never matches.
                return m_valid != device.getParams(1 == m_direction).isInvalid();
            }
            return false;
        }
    }

    public static abstract class SearchMultipleBase {
        protected ArrayList<ISearchBuilder> m_list = new ArrayList<>();
        /**
         * Returns this so adds can be chained, as isHeadsetPresent does.
         */
        public SearchMultipleBase add(ISearchBuilder device) {
            m_list.add(device);
            return this;
        }
    }

    public static class SearchAny extends SearchMultipleBase implements ISearchBuilder {
        @Override
        public boolean match(AudioDeviceDescriptor device) {
            // Stops at the first matching predicate; an empty SearchAny matches nothing.
            for(ISearchBuilder sb : m_list) {
                if (sb.match(device))
                    return true;
            }
            return false;
        }
    }

    public static class SearchAll extends SearchMultipleBase implements ISearchBuilder {
        @Override
        public boolean match(AudioDeviceDescriptor device) {
            // Stops at the first failing predicate; an empty SearchAll matches every device.
            for(ISearchBuilder sb : m_list) {
                if (!sb.match(device))
                    return false;
            }
            return true;
        }
    }


    public void removeDevice(AudioDeviceDescriptor dev) {
        // The removal result is discarded.
        removeDevice(dev.getId());
    }

    public boolean removeDevice(int devId) {
        AudioDeviceDescriptor removed = m_devList.remove(devId);
        // False when no descriptor was stored under that id.
        return  removed != null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Devices list size = ").append(m_devList.size()).append('\n');
        for (AudioDeviceDescriptor dev: m_devList.values()) {
            sb.append(dev.toString()).append('\n');
        }
        return sb.toString();
    }

    //additional order
    public static class SelectionOrderComparatorOut extends SelectionOrderComparatorBase {
        @Override
        protected int getType(AudioDeviceDescriptor dev) {
            return dev.getTypeOut().toInt();
        }
    }

    public static class SelectionOrderComparatorIn extends SelectionOrderComparatorBase {
        @Override
        protected int getType(AudioDeviceDescriptor dev) {
            return dev.getTypeIn().toInt();
        }
    }

    //additional order
    public static abstract class SelectionOrderComparatorBase implements Comparator<AudioDeviceDescriptor> {
        /**
         * A negative result means typeOne sorts first. The keys are tried in order: headset before
         * non-headset, then wired before non-wired. Among wired types, non-USB comes before USB,
         * then ascending type code. Among non-wired types, Bluetooth comes before the rest, and
         * for non-Bluetooth types embedded comes before non-embedded, then descending type code.
         */
        public static int compare(final int typeOne, final int typeTwo) {
            //headset embedded
            boolean aHS = AudioDeviceConstants.isHeadset(typeOne);
            boolean bHS = AudioDeviceConstants.isHeadset(typeTwo);
            if (aHS != bHS)
                return aHS == true ? -1 : 1;
            //headset - wired
            boolean aW = AudioDeviceConstants.isWired(typeOne);
            boolean bW = AudioDeviceConstants.isWired(typeTwo);
            if (aW != bW)
                return aW == true ? -1 : 1;
            if (aW) {//wired
                //wired usb
                boolean aUsb = AudioDeviceConstants.isUsb(typeOne);
                boolean bUsb = AudioDeviceConstants.isUsb(typeTwo);
                if (aUsb != bUsb)
                    return aUsb == true ? 1 : -1;
                // Wired tie-break is ascending: for types 3 and 5, 3 - 5 = -2, so 3 sorts first.
                return typeOne - typeTwo;
            } else { //not wired
                boolean aBT = AudioDeviceConstants.isBlueTooth(typeOne);
                boolean bBT = AudioDeviceConstants.isBlueTooth(typeTwo);
                if (aBT != bBT)
                    return aBT == true ? -1 : 1;
                if (!aBT)  { //non bluetooth second order
                    boolean aEmb = AudioDeviceConstants.isEmbedded(typeOne);
                    boolean bEmb = AudioDeviceConstants.isEmbedded(typeTwo);
                    if (aEmb != bEmb)
                        return aEmb == true ? -1 : 1;
                }
                // Non-wired tie-break is descending: for types 3 and 5, 5 - 3 = 2, so 5 sorts
                // first.
                return typeTwo - typeOne;
            }
        }

        /**
         * Maps a descriptor to the type code that the static compare ranks; the subclasses pick
         * the output or the input type.
         */
        protected abstract int getType(AudioDeviceDescriptor dev);

        public int compare(AudioDeviceDescriptor devOne, AudioDeviceDescriptor devTwo) {
            return compare(getType(devOne), getType(devTwo));
        }
    }

}
