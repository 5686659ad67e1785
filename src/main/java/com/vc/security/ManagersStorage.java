/*
 * Keeps one implementation per manager slot and switches each slot between a real and a fake
 * implementation as the app state changes. The EMgrs enum supplies both factories for every slot,
 * and shouldRunMgr decides which slots must run in a given state. updateState creates, configures,
 * stops, assigns and starts managers in a fixed order, while m_runningMgrs records which slots
 * currently hold real instances. Four holder objects expose the current instances grouped as
 * logic, data, hardware and utils; most of their getters pass a fake to wrongStateNotify before
 * returning it. The constructor fills every slot with a fake, so nothing runs until updateState is
 * given a state that needs managers.
 */
package com.vc.security;

import com.vc.app.App;
import com.vc.data.NotificationsStorage;
import com.vc.data.db.CallsHistoryDatabaseManager;
import com.vc.data.db.ChatHistoryDatabaseManager;
import com.vc.data.enums.AppState;
import com.vc.data.preference.PreferenceHolder;
import com.vc.hwlib.BatteryHelper;
import com.vc.hwlib.VibrationManager;
import com.vc.hwlib.audio.AudioHelper;
import com.vc.hwlib.video.VideoManager;
import com.vc.interfaces.IAudioManager;
import com.vc.interfaces.IBatteryHelper;
import com.vc.interfaces.ICallHistoryDatabaseManager;
import com.vc.interfaces.IChatHistoryDatabaseManager;
import com.vc.interfaces.ICheckNetworkHelper;
import com.vc.interfaces.ICodecHelper;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.interfaces.ILogcat;
import com.vc.interfaces.ILoginFormsStateHelper;
import com.vc.interfaces.IManagers;
import com.vc.interfaces.IManagersStorage;
import com.vc.interfaces.INotificationsStorage;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.interfaces.IVibrationManager;
import com.vc.interfaces.IVideoManager;
import com.vc.jnilib.JniDummy;
import com.vc.jnilib.JniMethods;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.ConferenceManager;
import com.vc.model.LoginFormsStateHelper;
import com.vc.model.NetworkStateHandler;
import com.vc.model.ServerConnectionStateHandler;
import com.vc.utils.log.LogcatHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ManagersStorage implements IManagersStorage {

    private static final boolean PRINT_LOG = false;

    public final static String TAG = "ManagersStorage";

    /**
     * One constant per manager slot, each with a factory for the real implementation and one for
     * the fake. updateState walks values() in declaration order. The real network and
     * server-connection handlers read App.getAppContext() when created, so they need the app
     * context at that point.
     */
    private enum EMgrs { // mgr configuration DB
        JNIMETHODS {
            @Override
            public final IManagers createManager() { return new JniMethods(); }
            @Override
            public final IManagers createManagerFake() { return new JniDummy(); }
        },
        CONFMGR {
            @Override
            public final IManagers createManager() { return new ConferenceManager(); }
            @Override
            public final IManagers createManagerFake() { return new ConferenceManagerFake(); }
        },
        CHKNET {
            @Override
            public final IManagers createManager() { return new NetworkStateHandler(App.getAppContext()); }
            @Override
            public final IManagers createManagerFake() {  return new CheckNetworkHelperFake(); }
        },
        SRVCONNSTATE {
            @Override
            public final IManagers createManager() { return new ServerConnectionStateHandler(App.getAppContext()); }
            @Override
            public final IManagers createManagerFake() { return new ConnectionChangesHandlerFake(); }
        },
        LOGINFORM {
            @Override
            public final IManagers createManager() { return new LoginFormsStateHelper(); }
            @Override
            public final IManagers createManagerFake() { return new LoginFormsStateHelperFake(); }
        },
        CODECMGR {
            @Override
            public final IManagers createManager() { return new CodecManager(); }
            @Override
            public final IManagers createManagerFake() { return new CodecManagerFake(); }
        },
        NOTIFSTORAGE {
            @Override
            public final IManagers createManager() { return new NotificationsStorage(); }
            @Override
            public final IManagers createManagerFake() { return new NotificationsStorageFake(); }
        },
        CALLHISTDB  {
            @Override
            public final IManagers createManager() { return new CallsHistoryDatabaseManager(); }
            @Override
            public final IManagers createManagerFake() { return new CallsHistoryDatabaseManagerFake(); }
        },
        CHATHISTDB  {
            @Override
            public final IManagers createManager() { return new ChatHistoryDatabaseManager(); }
            @Override
            public final IManagers createManagerFake() { return new ChatHistoryDatabaseManagerFake(); }
        },
        AUDIOMGR {
            @Override
            public final IManagers createManager() { return new AudioHelper(); }
            @Override
            public final IManagers createManagerFake() { return new AudioManagerFake(); }
        },
        VIBRATIONMGR {
            @Override
            public final IManagers createManager() { return new VibrationManager(); }
            @Override
            public final IManagers createManagerFake() { return new VibrationManagerFake(); }
        },
        VIDEOMGR {
            @Override
            public final IManagers createManager() { return new VideoManager(); }
            @Override
            public final IManagers createManagerFake() { return new VideoManagerFake(); }
        },
        LOGCATMGR {
            @Override
            public final IManagers createManager() { return new LogcatHelper(); }
            @Override
            public final IManagers createManagerFake() { return new LogcatHelperFake(); }
        },
        BATTERYMGR {
            @Override
            public final IManagers createManager() { return new BatteryHelper(); }
            @Override
            public final IManagers createManagerFake() { return new BatteryHelperFake(); }
        };

        /**
         * Builds a new real instance on each call. Its type must implement the interface that
         * setManagers casts this slot to, or the cast throws ClassCastException.
         */
        public abstract IManagers createManager();
        /**
         * Builds a new fake instance on each call. Like the real one, it must satisfy the cast in
         * setManagers for its slot.
         */
        public abstract IManagers createManagerFake();
    }

    /**
     * Current instance for each slot, real or fake. Only setManagers writes these fields, and
     * getManager and the holder getters read them; after construction none of them is null.
     */
    private ICheckNetworkHelper checkNetworkHelper;
    private JniMethodConvention jniMethods;
    private IConnectionChangesHandler serverConnectionStateHandler;
    private ILoginFormsStateHelper loginFormsStateHelper;
    private IConferenceManager conferenceManager;
    private ICodecHelper codecManager;

    private INotificationsStorage notificationsStorage;


    private ICallHistoryDatabaseManager callHistoryDatabaseManager;
    private IChatHistoryDatabaseManager chatHistoryDatabaseManager;
    private IAudioManager audioManager;
    private IVideoManager videoManager;
    private ILogcat logcatHelper;
    private IBatteryHelper batteryHelper;
    private IVibrationManager vibrationManager;

    /**
     * Hands out the one LogicManagersHolder created with this object, so callers that keep it
     * still see later swaps of the underlying fields.
     */
    @Override
    public IManagersStorage.LogicManagers getAppLogic() {
        return this.logicManagersHolder;
    }

    /**
     * Last state passed to updateState. It starts as SUSPENDED, which matches the constructor
     * filling every slot with a fake, since shouldRunMgr returns false for every slot in
     * SUSPENDED.
     */
    private AtomicReference<AppState> m_state = new AtomicReference<AppState>(AppState.SUSPENDED); // by default - SUSPENDED

    /**
     * Moves the slots to the set that shouldRunMgr requires for now; prev is not read. Example:
     * the first call with BGSLEEP creates only the CHKNET handler. A later call with NORMAL
     * creates the other 13 real managers and leaves CHKNET alone. Going back to BGSLEEP puts those
     * 13 into the fake map, stops their real instances and replaces them with fakes.
     */
    public final void updateState(AppState prev, AppState now) {

        // Holds the real managers built in this call, keyed by slot; they are configured, assigned
        // and started below.
        final Map<EMgrs, IManagers> created = new HashMap<>(); // new managers for run
        // Holds the fakes for slots that must stop. They are assigned only after the stop calls,
        // so getManager can still reach the real instances.
        final Map<EMgrs, IManagers> fake = new HashMap<>(); // managers for stop
        //  create all managers
        for (final EMgrs entry : EMgrs.values() /* ORDER */ ) {
            // A slot that is already running is skipped, so repeating a call with the same state
            // creates, stops and starts nothing.
            if (shouldRunMgr(now, entry)) {
                if (!isMgrRunning(entry)) // if not running - init
                    created.put(entry, entry.createManager());
            } else {
                // Only a slot that holds a real manager gets a fake. A slot that is already fake
                // and still must not run is left untouched.
                if (isMgrRunning(entry)) // if running and must be stopped - replace from running real manager by fake
                    fake.put(entry, entry.createManagerFake());
            }
        }

        //configure
        // all managers are configured before any changes are applied
        for (final IManagers m : created.values()) {
            // Every new manager is configured before any running manager is stopped. If
            // configureManager throws, the exception leaves the method before any stop or field
            // change, and the new instances are dropped.
            m.configureManager();
        }

        if (!fake.isEmpty()) {
            // stop fake contains list of managers for stop
            // run cancel operation in reverse order! (revers operations is a stop context)
            List<EMgrs> eList = new ArrayList<>(fake.keySet());
            // The keys come from a HashMap, so the list is in that map's iteration order before it
            // is reversed.
            Collections.reverse(eList);
            if (eList.size() > 0) {
                for (final EMgrs en : eList) {
                    // getManager still returns the real instance here, because the fakes are
                    // written into the fields only at the end of this method.
                    getManager(en).stopManager(); // stop real
                }
            }
            // all real managers stopped
        }

        // update
        setManagers(created); // update managers

        // The new instances are now in the fields, so a startManager below that reaches another
        // slot through the holder getters sees the new instances, not the fakes they replaced.
        m_runningMgrs.addAll(created.keySet());

        // created - managers for run
        for (final IManagers m : created.values()) {
            // Starting happens only after every new manager is configured and assigned, in the
            // HashMap's iteration order of created.
            m.startManager();
        }

        // The state is recorded once the new managers have started. Afterwards the stopped slots
        // get their fakes and leave m_runningMgrs, so a later state that needs them builds fresh
        // real instances.
        m_state.set(now); /// update global state

        // set to managers
        setManagers(fake); // update managers
        // all managers updated
        // remove now-fake
        m_runningMgrs.removeAll(fake.keySet());
    }


    /**
     * Membership in m_runningMgrs, not the type in the field, decides whether a slot counts as
     * running. The constructor's fakes are therefore not counted.
     */
    @SuppressWarnings("Incorrect comparing")

    private final boolean isMgrRunning(EMgrs mgr) {
        return m_runningMgrs.contains(mgr);
    }


    /**
     * Called by the holder getters with the fake instance they are about to return.
     */
    public static void wrongStateNotify(Object mgr) {
    }

    /**
     * Calls startManager on whatever instance each slot holds now, real or fake, in the
     * collection's iteration order.
     */
    private void runStartManagerList(final Collection<EMgrs> ids) {
        for (EMgrs e : ids) {
            getManager(e).startManager();
        }
    }

    /**
     * Calls stopManager on whatever instance each slot holds now, in the collection's iteration
     * order.
     */
    private void runStopManagerList(final Collection<EMgrs> ids) {
        for (EMgrs e : ids) {
            getManager(e).stopManager();
        }
    }

    /**
     * Maps a slot to its field. Every current constant has a case, so the throw after the switch
     * is reached only for a constant added to EMgrs without a case here.
     */
    private IManagers getManager(EMgrs ids) {
        switch (ids) {
            case CHKNET:
                return checkNetworkHelper;
            case JNIMETHODS:
                return this.jniMethods;
            case SRVCONNSTATE:
                return this.serverConnectionStateHandler;
            case LOGINFORM:
                return this.loginFormsStateHelper;
            case CONFMGR:
                return this.conferenceManager;
            case NOTIFSTORAGE:
                return this.notificationsStorage;
            case CODECMGR:
                return this.codecManager;
            case CALLHISTDB:
                return this.callHistoryDatabaseManager;
            case CHATHISTDB:
                return this.chatHistoryDatabaseManager;
            case AUDIOMGR:
                return this.audioManager;
            case VIDEOMGR:
                return this.videoManager;
            case VIBRATIONMGR:
                return this.vibrationManager;
            case BATTERYMGR:
                return this.batteryHelper;
            case LOGCATMGR:
                return this.logcatHelper;
        }
        throw new IllegalStateException("Unknown type");
    }

    /**
     * Writes each map value into the field for its key, casting to that field's interface. An
     * empty map changes nothing. Slots missing from the map keep their current instance, which is
     * how updateState replaces only the slots it changes.
     */
    private final void setManagers(Map<EMgrs, IManagers> managers) {
        for (Map.Entry<EMgrs, IManagers> entry : managers.entrySet()) {

            switch (entry.getKey()) {

                case CHKNET:
                    checkNetworkHelper = (ICheckNetworkHelper) entry.getValue();
                    break;
                case JNIMETHODS:
                    jniMethods = (JniMethodConvention) entry.getValue();
                    break;
                case SRVCONNSTATE:
                    serverConnectionStateHandler = (IConnectionChangesHandler) entry.getValue();
                    break;
                case LOGINFORM:
                    loginFormsStateHelper = (ILoginFormsStateHelper) entry.getValue();
                    break;
                case CONFMGR:
                    conferenceManager = (IConferenceManager) entry.getValue();
                    break;
                case NOTIFSTORAGE:
                    notificationsStorage = (INotificationsStorage) entry.getValue();
                    break;
                case CODECMGR:
                    codecManager = (ICodecHelper) entry.getValue();
                    break;
                case CALLHISTDB:
                    callHistoryDatabaseManager = (ICallHistoryDatabaseManager) entry.getValue();
                    break;
                case CHATHISTDB:
                    chatHistoryDatabaseManager = (IChatHistoryDatabaseManager) entry.getValue();
                    break;
                case AUDIOMGR:
                    audioManager = (IAudioManager) entry.getValue();
                    break;
                case VIDEOMGR:
                    videoManager = (IVideoManager) entry.getValue();
                    break;
                case LOGCATMGR:
                    logcatHelper = (ILogcat) entry.getValue();
                    break;
                case BATTERYMGR:
                    batteryHelper = (IBatteryHelper) entry.getValue();
                    break;
                case VIBRATIONMGR:
                    vibrationManager = (IVibrationManager) entry.getValue();
                    break;
                default:
                    throw new IllegalStateException("Unknown type in set");
            }
        }
    }


    /**
     * NORMAL runs every slot, BGSLEEP runs only CHKNET, and INIT, SUSPENDED, PUSH_ONLY and
     * CRASH_REPORT run none. Example: BGSLEEP with CONFMGR falls to the inner default, breaks, and
     * returns false. An AppState value not listed here throws IllegalStateException.
     */
    private final boolean shouldRunMgr(final AppState stateNow, EMgrs entry) {
        switch (stateNow) {
            // ON / OFF MANAGERS
            /** in normal state all managers run */
            case NORMAL:
                return true;

            case INIT:
                switch (entry) {
                    default:
                        break;
                }
                break;
            case SUSPENDED:
                switch (entry) {
                    default:
                        break;
                }
                break;

            case PUSH_ONLY:
                switch (entry) {
                    default:
                        break;
                }
                break;

            case BGSLEEP:
                switch (entry) {
                    case CHKNET:
                        return true;
                    default:
                        break;
                }
                break;

            case CRASH_REPORT:
                switch (entry) {
                    default:
                        break;
                }
                break;
            default:
                throw new IllegalStateException("Unknown app state " + stateNow);
        }
        return false;
    }

    /* *********************** holders *********************** */

    private static class ManagersHolderBase {
        /**
         * Shared by all four holders, so every fake a getter reports goes through the single
         * static wrongStateNotify hook.
         */
        protected void wrongState(Object mgr) {
            wrongStateNotify(mgr);
        }
    }

    /**
     * Inner class, so each getter reads the enclosing storage's current field at call time rather
     * than a copy.
     */
    private class LogicManagersHolder extends ManagersHolderBase implements IManagersStorage.LogicManagers {
        @Override
        public ICheckNetworkHelper getCheckNetworkHelper() {
            // No fake check here: in BGSLEEP this slot holds the real handler, while in other
            // non-NORMAL states the fake is returned without notice.
            return ManagersStorage.this.checkNetworkHelper;
        }

        @Override
        public JniMethodConvention getJniManager() {
            // Also returns without a fake check, so JniDummy is handed out silently until
            // JNIMETHODS is running.
            return jniMethods;
        }

        @Override
        public ILoginFormsStateHelper getLoginFormsStateHelper() {
            // The fake is reported but still returned, so callers receive a non-null object in
            // every state.
            if (ManagersStorage.this.loginFormsStateHelper instanceof LoginFormsStateHelperFake) wrongState(ManagersStorage.this.loginFormsStateHelper);
            return ManagersStorage.this.loginFormsStateHelper;
        }

        @Override
        public IConnectionChangesHandler getConnectionChangesHandler() {
            if (ManagersStorage.this.serverConnectionStateHandler instanceof ConnectionChangesHandlerFake) wrongState(ManagersStorage.this.serverConnectionStateHandler);
            return ManagersStorage.this.serverConnectionStateHandler;
        }

        @Override
        public IConferenceManager getConferenceManager() {
            if (ManagersStorage.this.conferenceManager instanceof ConferenceManagerFake) wrongState(ManagersStorage.this.conferenceManager);
            return ManagersStorage.this.conferenceManager;
        }

        @Override
        public ICodecHelper getCodecManager() {
            if (ManagersStorage.this.codecManager instanceof CodecManagerFake) wrongState(ManagersStorage.this.codecManager);
            return ManagersStorage.this.codecManager;
        }
    }

    /**
     * Public and final, created once when the storage is built, before the constructor body fills
     * the fields.
     */
    public final LogicManagersHolder logicManagersHolder = new LogicManagersHolder();

    private class DataManagersHolder extends ManagersHolderBase implements IManagersStorage.DataManagers {
        @Override
        public ICallHistoryDatabaseManager getCallDbManager() {
            if (ManagersStorage.this.callHistoryDatabaseManager instanceof CallsHistoryDatabaseManagerFake) wrongState(ManagersStorage.this.callHistoryDatabaseManager);
            return ManagersStorage.this.callHistoryDatabaseManager;
        }

        @Override
        public IChatHistoryDatabaseManager getChatDbManager() {
            if (ManagersStorage.this.chatHistoryDatabaseManager instanceof ChatHistoryDatabaseManagerFake) wrongState(ManagersStorage.this.chatHistoryDatabaseManager);
            return ManagersStorage.this.chatHistoryDatabaseManager;
        }

        @Override
        public INotificationsStorage getNotificationsStorage() {
            if (ManagersStorage.this.notificationsStorage instanceof NotificationsStorageFake) wrongState(ManagersStorage.this.notificationsStorage);
            return ManagersStorage.this.notificationsStorage;
        }

        /**
         * A real PreferenceHolder made once per holder. No EMgrs slot covers it, so updateState
         * never replaces it and it is available in every state.
         */
        private final PreferenceHolder mPreferenceHolder = new PreferenceHolder();

        @Override
        public IPreferenceHolder getPreferenceHolder() { return mPreferenceHolder; }
    }

    public final DataManagersHolder dataManagersHolder = new DataManagersHolder();

    @Override
    public IManagersStorage.DataManagers getData() {
        return dataManagersHolder;
    }

    private class HardwareManagersHolder extends ManagersHolderBase implements IManagersStorage.HardwareManagers {
        @Override
        public IAudioManager getAudio() {
            if (ManagersStorage.this.audioManager instanceof AudioManagerFake) wrongState(ManagersStorage.this.audioManager);
            return ManagersStorage.this.audioManager;
        }

        @Override
        public IBatteryHelper getBattery() {
            if (ManagersStorage.this.batteryHelper instanceof BatteryHelperFake) wrongState(ManagersStorage.this.batteryHelper);
            return ManagersStorage.this.batteryHelper;
        }

        @Override
        public IVibrationManager getVibrationManager() {
            if (ManagersStorage.this.vibrationManager instanceof VibrationManagerFake) wrongState(ManagersStorage.this.vibrationManager);
            return ManagersStorage.this.vibrationManager;
        }

        @Override
        public IVideoManager getVideo() {
            if (ManagersStorage.this.videoManager instanceof VideoManagerFake) wrongState(ManagersStorage.this.videoManager);
            return ManagersStorage.this.videoManager;
        }
        /**
         * Guards the sender pair so that repeated acquire or release calls each act only once
         * until the opposite call is made.
         */
        private final AtomicBoolean senderAcquire = new AtomicBoolean(false);
        /**
         * Counts outstanding receiver acquisitions. Rendering is acquired when the count goes from
         * 0 to 1 and released when it returns to 0.
         */
        private final AtomicInteger receiverAcquire = new AtomicInteger(0);

        @Override
        public void hardwareAcquireSender() {
            // Only the caller that flips false to true starts the conference and acquires capture;
            // a second acquire without a release does nothing. It reaches the conference manager
            // through App.getManagers(), not through this storage's own field.
            if (senderAcquire.compareAndSet(false, true)) {
                App.getManagers().getAppLogic().getConferenceManager().startConference();
                getAudio().hardwareAudioCaptureAcquire();
            }
        }

        @Override
        public void hardwareReleaseSender() {
            // A release without a matching acquire finds false and does nothing.
            if (senderAcquire.compareAndSet(true, false)) {
                getAudio().hardwareAudioCaptureReleaseSync();
            }
        }

        @Override
        public void hardwareReleaseReceiver() {
            // Example: two acquires take the count to 2. The first release brings it to 1 and does
            // nothing; the second brings it to 0 and releases rendering.
            int v = receiverAcquire.decrementAndGet();

            if (v == 0) {
                getAudio().hardwareAudioRenderReleaseSync();
            } else if (v <= 0) {
                // An extra release takes the count below zero, for example to -1. It is set back
                // to 0 only if no other thread changed it meanwhile, so the next acquire still
                // reaches 1 and acquires rendering.
                receiverAcquire.compareAndSet(v, 0);
            }
        }

        @Override
        public void hardwareAcquireReceiver() {
            // Only the call that brings the count to 1 acquires rendering. Later calls just count,
            // so each needs a matching release before rendering is freed.
            int i = receiverAcquire.incrementAndGet();
            if (i == 1) { // first set
                getAudio().hardwareAudioRenderAcquire();
            }
        }
    }

    /**
     * Created with the storage; the sender flag and receiver count therefore live as long as this
     * storage object.
     */
    public final HardwareManagersHolder hardwareManagersHolder = new HardwareManagersHolder();

    @Override
    public IManagersStorage.HardwareManagers getHardware() {
        return hardwareManagersHolder;
    }

    private class UtilsManagersHolder extends ManagersHolderBase implements IManagersStorage.UtilsManagers {
        @Override
        public ILogcat getLogcat() {
            if (ManagersStorage.this.logcatHelper instanceof LogcatHelperFake) wrongState(ManagersStorage.this.logcatHelper);
            return ManagersStorage.this.logcatHelper;
        }
    }

    /**
     * Created once with the storage, like the other holders.
     */
    public final UtilsManagersHolder utilsManagersHolder = new UtilsManagersHolder();

    @Override
    public IManagersStorage.UtilsManagers getUtils() {
        return utilsManagersHolder;
    }

// *******************   running   ******************
    // holders for running mgr

    private final HashSet<EMgrs> m_runningMgrs = new HashSet<>();

    /**
     * Field initialisers, including m_runningMgrs and the holders, run before this body. Filling
     * every slot with a fake means no getter returns null, and the empty running set makes the
     * first updateState create every real manager its state needs.
     */
    public ManagersStorage() {
        HashMap<EMgrs, IManagers> fake = new HashMap<>();
        for (final EMgrs entry : EMgrs.values()) {
            fake.put(entry, entry.createManagerFake());
        }

        setManagers(fake);
    }



}
