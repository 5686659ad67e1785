/*
 * Keeps a list of audio input and output devices in step with the system through an
 * AudioDeviceCallback that is registered when the object is built. Until the base class reports
 * the list as initialised, every add or remove event calls initDevicesList, which builds the list
 * through createDevicesList. After that, addDevices and removeDevices compare each event against a
 * snapshot of the list and pass only the changed descriptors to the listener's
 * applyDevListDifference. Reads of m_devList and listener calls are synchronized on this object.
 * getSimilarDevice and setupComplementary match descriptors by direction and device type.
 */
package com.vc.hwlib.audio;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.vc.data.AudioDeviceConstants;
import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDevice;

import java.util.ArrayList;
import java.util.List;

@RequiresApi
public class AudioDevicesManager23 extends AudioDevicesManager  {
    /**
     * The tag is the base class's simple name, so log lines from this class carry the
     * AudioDevicesManager tag.
     */
    private final static String TAG = AudioDevicesManager.class.getSimpleName();
    private AudioManager mAudioManager;
    /**
     * When true, createDevicesList marks devices that AudioDeviceConstants.usableInPhone rejects
     * as not ready.
     */
    private final boolean m_autoSwitchDevices;
    /**
     * Kept in a field so that finalize can unregister the same callback object that the
     * constructor registered.
     */
    private AudioDeviceCallback m_devListChangeListener = new AudioDevivesListListener();

    public AudioDevicesManager23(AudioManager audmngr, Handler handler, IDevicesListEventListener devListEventListener,boolean autoSwitchDevices) {
        super(devListEventListener);
        mAudioManager = audmngr;
        // The handler sets the thread on which the callbacks arrive.
        audmngr.registerAudioDeviceCallback(m_devListChangeListener, handler);
        m_autoSwitchDevices = autoSwitchDevices;
    }

    private void addDevices(AudioDeviceInfo[] addedDevices) {
        List<AudioDeviceDescriptor> ahead = new ArrayList<AudioDeviceDescriptor>();
        List<AudioDeviceDescriptor>  before;
        synchronized (this) {
             // Copies the list under the lock, so the loop below logs and builds descriptors
             // without holding it.
             before = m_devList.lookupDevices(new AudioDevicesList.SearchAll());
        }


        for (AudioDeviceInfo dev : addedDevices) {
            Log.i(TAG, "Add device (system): id:" + dev.getId() + " type:" + dev.getType()+" name: "+dev.getProductName());

            // getDevice matches by id, type and direction flags, so a device the system announces
            // again is not added twice.
            if (before != null && getDevice(before, dev) != null) continue;  //already existent
            AudioDeviceDescriptor newAD = new AudioDeviceDescriptor(dev);
            // Devices that the descriptor maps to neither an input nor an output type are dropped.
            if (newAD.getTypeOut() == AudioOutDevice.NONEXISTENT && newAD.getTypeIn() == AudioInDeviceType.NONEXISTENT)
                continue; //unknown device

            // brokenDevice currently returns false for every type, so this branch does not run.
            if (brokenDevice(newAD.getTypeIn())) {
                //place it in ignored list
                newAD.setReady(false);
            }

            ahead.add(newAD);
        }

        // The whole batch goes to the listener in one call, with null for the removals.
        if (!ahead.isEmpty()) {
            synchronized (this) {
                m_devListEventListener.applyDevListDifference(ahead, null);
            }
        }
    }

    private final boolean brokenDevice(AudioInDeviceType type) {
        switch (type) {
            default:    return false; // no device type is currently treated as broken
        }
    }

    /**
     * Two infos are equal when they are the same object, or when both are non-null and agree on
     * id, type, source flag and sink flag.
     */
    private static boolean equalADInfo(AudioDeviceInfo ad1, AudioDeviceInfo ad2) {
        if( ad1 == ad2) return true;

        if(ad1 == null || ad2 == null) return false;

        if( ad1.getId() != ad2.getId() ) return false;
        if( ad1.getType() != ad2.getType() ) return false;
        if( ad1.isSource() != ad2.isSource() ) return false;
        if( ad1.isSink() != ad2.isSink() ) return false;

        return true;
    }

    /**
     * A source is compared with candidates' input parameters and a sink with their output
     * parameters, so a device that is both can match on either side. Returns the first match in
     * list order, or null.
     */
    private static AudioDeviceDescriptor getDevice(List<AudioDeviceDescriptor> list, AudioDeviceInfo qu) {
        boolean qu_IsSrc = qu.isSource();
        boolean qu_IsSnk = qu.isSink();
        for (AudioDeviceDescriptor cand : list) {
            if (qu_IsSrc && cand.isInput()
                    && equalADInfo(qu, cand.getInParams().getSysParams()))
                return cand;

            if (qu_IsSnk && cand.isOutput()
                    && equalADInfo(qu, cand.getOutParams().getSysParams()))
                return cand;
        }

        return null;
    }

    /**
     * Only devices found in the snapshot are reported, as one batch with null for the additions.
     */
    private void removeDevices(AudioDeviceInfo[] removedDevices) {
        List<AudioDeviceDescriptor> before;
        synchronized (this) {
            before = m_devList.lookupDevices(new AudioDevicesList.SearchAll());
        }

        // With nothing known, there is nothing that could be removed.
        if (before == null || before.isEmpty()) {
            Log.i(TAG, "List is empty in removeDevices()");
            return;
        }

        List<AudioDeviceDescriptor> ahead = new ArrayList<AudioDeviceDescriptor>();
        for (AudioDeviceInfo dev : removedDevices) {
            Log.i(TAG, "Remove device (system): id:" + dev.getId() + " type:" + dev.getType() + " name: "+dev.getProductName());

            AudioDeviceDescriptor oldAD = getDevice(before, dev);
            if (oldAD != null) // skip devices that are not in the list
                ahead.add(oldAD);
        }

        if (!ahead.isEmpty()) {
            synchronized (this) {
                m_devListEventListener.applyDevListDifference(null, ahead);
            }
        }
    }

    @Override
    protected AudioDevicesList createDevicesList() {
        // Built fresh from every input and output that AudioManager reports at this moment.
        AudioDevicesList newDevList = new AudioDevicesList();

        for (AudioDeviceInfo dev : mAudioManager.getDevices(AudioManager.GET_DEVICES_INPUTS
                | AudioManager.GET_DEVICES_OUTPUTS)) {
            AudioDeviceDescriptor dD = new AudioDeviceDescriptor(dev);
            if (dD.getTypeOut() == AudioOutDevice.NONEXISTENT
                    && dD.getTypeIn() == AudioInDeviceType.NONEXISTENT) {
                Log.i(TAG, "Unknown device type " + dev.getType() + " dev " + dev.toString());
                continue;
            }

            newDevList.addDevice(dD);

            // Runs after addDevice, so a device can only find partners added before it. The later
            // device of a pair sets the link on both sides.
            setupComplementary(newDevList, dD); // link the matching input/output device

            // unusable at phone device => ignore
            boolean ignoreDevice = false;
            if (m_autoSwitchDevices) {
                // The usability check uses the output type code for an output descriptor and the
                // input type code otherwise.
                if (!AudioDeviceConstants.usableInPhone(dD.isOutput() ? dD.getTypeOut().toInt() : dD.getTypeIn().toInt()))
                    ignoreDevice = true;
            }

            if (!ignoreDevice && brokenDevice(dD.getTypeIn()))
                ignoreDevice = true;

            // Ignored devices stay in the list but are marked as not ready.
            if (ignoreDevice)
                dD.setReady(false);
        }

        return newDevList;
    }

    @Override
    protected void finalize() {
        mAudioManager.unregisterAudioDeviceCallback(m_devListChangeListener);
    }

    @Override
    public AudioDeviceDescriptor getSimilarDevice(int direction, AudioDeviceDescriptor baseOn) {
        if (baseOn == null)
            return null;

        AudioDevicesList.SearchAll prms = new AudioDevicesList.SearchAll();
        prms.add(AudioDevicesList.SearchDirection(direction));

        // direction 0 is input
        if (0 == direction) {
            AudioInDeviceType fndByTp = baseOn.getTypeIn();
            if (fndByTp == AudioInDeviceType.NONEXISTENT)
                return null;

            prms.add(new AudioDevicesList.SearchByType(fndByTp));
        } else {
            AudioOutDevice fndByTp = baseOn.getTypeOut();
            if (fndByTp == AudioOutDevice.NONEXISTENT)
                return null;

            prms.add(new AudioDevicesList.SearchByType(fndByTp));
        }

        List<AudioDeviceDescriptor> allFound;
        synchronized (this) {
            allFound = m_devList.lookupDevices(prms);
        }

        for (AudioDeviceDescriptor iD : allFound) {
            AudioDeviceInfo baseParams, thatParams;
            if (0 == direction) {
                baseParams = baseOn.getInParams().getSysParams();
                thatParams = iD.getInParams().getSysParams();
            } else {
                baseParams = baseOn.getOutParams().getSysParams();
                thatParams = iD.getOutParams().getSysParams();
            }

            // If either descriptor lacks system parameters, the type match alone is enough.
            // Otherwise the two infos must be equal. The first candidate that passes is returned.
            if( baseParams != null && thatParams != null && ! equalADInfo(baseParams, thatParams))
                continue;

            return iD;
        }

        return null;
    }

    @Override
    protected void setupComplementary(AudioDevicesList newDevList, AudioDeviceDescriptor d) {
        AudioDevicesList.SearchByType c;
        AudioDeviceDescriptor other = null;

        if (d.isOutput()) {
            AudioInDeviceType compl = d.getTypeOut().getInputDevice();
            if (compl != AudioInDeviceType.NONEXISTENT) {
                c = new AudioDevicesList.SearchByType(compl);
                other = newDevList.lookupFirst(c);
            }
        } else if (d.isInput()) {
            AudioOutDevice compl = d.getTypeIn().getOutputDevice();
            if (compl != AudioOutDevice.NONEXISTENT) {
                c = new AudioDevicesList.SearchByType(compl);
                other = newDevList.lookupFirst(c);
            }
        } else throw new IllegalStateException("Unknown dev type " + d);

        if (other != null) {
            other.setComplementary(d);
            d.setComplementary(other);
        }
    }

    /**
     * Any event that arrives before the list is initialised triggers a full rebuild instead of an
     * incremental change.
     */
    private class AudioDevivesListListener extends AudioDeviceCallback {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            if (!m_devListInitialised)
                initDevicesList();
            else
                addDevices(addedDevices);
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            if (!m_devListInitialised)
                initDevicesList();
            else
                removeDevices(removedDevices);
        }
    }

}
