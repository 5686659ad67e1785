/*
 * Wraps a SharedPreferences store with typed getters and setters for app settings and per-user
 * state, resolving most keys from string resources through the held Context. Each instance is
 * bound to one store, chosen by its constructor, and keeps a single Editor that most writes go
 * through. Those writes end in commit, which persists synchronously, or apply, which persists in
 * the background, and either one also persists anything else already staged on that shared editor.
 * List-valued settings are stored as JSON array strings and rebuilt into ArrayLists on read, and
 * server-login pairs are kept as a JSON array of objects. List-preference choices are held as
 * numeric strings and turned into enums by parsing, or into labels by matching aligned resource
 * arrays, while the two static theme methods bypass instances and always use the app's default
 * store.
 */
package com.vc.data.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.enums.AllowedVideoRecordingType;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.ContactClickActionType;
import com.vc.data.enums.PreferredCoderType;
import com.vc.hwlib.audio.AudioSettings;
import com.vc.utils.PackageHelper;
import com.vc.utils.txt.FormatHelper;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesManager {

    private static final boolean PRINT_LOG = false;
    /**
     * Log tag, used by setPreferredCallType.
     */
    private static final String TAG = "PreferencesManager";

    /**
     * Literal key rather than a resource string, read and written only by the static theme methods
     * on the default store.
     */
    private static final String PREF_KEY_CURRENT_APP_THEME = "app_theme";

    /**
     * Used to turn resource ids into preference keys and to load string arrays; it is kept exactly
     * as passed to the constructor.
     */
    protected final Context mContext;
    /**
     * The store that every getter of this instance reads; it is fixed at construction.
     */
    protected final SharedPreferences mCustomPreferences;
    /**
     * One editor created up front and shared by most writers, so a change staged by one method is
     * persisted by whichever method next calls commit or apply on it.
     */
    protected final SharedPreferences.Editor mSettingsEditor;

    /**
     * Binds to the app-wide default store, fetched through the application context of the given
     * context; edit() is called without commit here, which the lint suppression covers.
     */
    @SuppressLint("CommitPrefEdits")
    public PreferencesManager(final Context context) {
        mContext = context;
        mCustomPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        mSettingsEditor = mCustomPreferences.edit();
    }

    /**
     * Wraps a store the caller already holds; sPref must not be null because edit() is called on
     * it immediately.
     */
    @SuppressLint("CommitPrefEdits")
    public PreferencesManager(final Context context, SharedPreferences sPref) {
        mContext = context;
        mCustomPreferences = sPref;
        mSettingsEditor = mCustomPreferences.edit();
    }

    /**
     * Opens a named store with the given Context mode, so these settings can be kept apart from
     * the default store.
     */
    @SuppressLint("CommitPrefEdits")
    public PreferencesManager(final Context context, String sharedPreferencesName, int mode) {
        mContext = context;
        mCustomPreferences = context.getSharedPreferences(sharedPreferencesName, mode);
        mSettingsEditor = mCustomPreferences.edit();
    }

    /**
     * Writes the theme flag through a fresh editor with apply, so the write is asynchronous and
     * does not touch any instance's shared editor.
     */
    public static void changeAppTheme(boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_CURRENT_APP_THEME, value).apply();
    }

    /**
     * Reads the key written by changeAppTheme; it is true when never set, so a fresh install
     * reports the default theme.
     */
    public static boolean isDefaultAppTheme() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        return pref.getBoolean(PREF_KEY_CURRENT_APP_THEME,true);
    }

    /**
     * @return count of calls
     */
    public int getSavedCallsCount() {
        // Zero when nothing has been stored yet.
        return mCustomPreferences.getInt(mContext.getString(R.string.profile_pic_saved_calls_count), 0);
    }

    public void saveCallsCount(int count) {
        // commit writes synchronously on the calling thread; its boolean success result is ignored
        // here and in the other setters.
        mSettingsEditor.putInt(mContext.getString(R.string.profile_pic_saved_calls_count), count).commit();
    }

    public boolean hasProfileImageAlreadySet() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.profile_pic_has_already_set), false);
    }

    public void profileImageHasSet(boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.profile_pic_has_already_set), value).commit();
    }

    /**
     * Both list filters default to true, so they start on the unfiltered view until a put method
     * stores false.
     */
    public boolean isCallHistoryFilterAll() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_call_history_filter_all), true);
    }

    public boolean isAddressBookFilterAll() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_address_book_filter_all), true);
    }

    public void putCallHistoryFilterAll(boolean isCallHistoryFilterAll) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_call_history_filter_all), isCallHistoryFilterAll).commit();
    }

    public void putAddressBookFilterAll(boolean isAddressBookFilterAll) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_address_book_filter_all), isAddressBookFilterAll).commit();
    }

    /**
     * This flag is only stored and read through this pair; updatePreferences does not set it.
     */
    public void putAppVersionChanged(boolean isChanged) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_version_app_changed), isChanged).commit();
    }

    public boolean isAppVersionChanged() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_version_app_changed), false);
    }

    public boolean isAppSuspended() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_app_suspended), false);
    }

    public void setAppSuspended(boolean isSuspended) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_app_suspended), isSuspended).commit();
    }

    public boolean isNeedQuit() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_need_quit), false);
    }

    public void putNeedQuit(boolean isNeedQuit) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_need_quit), isNeedQuit).commit();
    }

    public boolean isSocialShareDone() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_social_share_done), false);
    }

    public void putSocialShareDone(boolean isSocialShareDone) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_social_share_done), isSocialShareDone).commit();
    }

    public boolean isRateUsPositive() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_positive_rate_us), false);
    }

    public void setRateUsPositive(boolean isRateUsPositive) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_positive_rate_us), isRateUsPositive).commit();
    }

    public String getLogin() {
        // Returns an empty string, not null, when no login is stored.
        return mCustomPreferences.getString(mContext.getString(R.string.pref_login), "");
    }

    public String getFullLogin() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_full_login), "");
    }

    /**
     * Stores the login under two keys in one commit; the second copy is not removed by clearLogin,
     * so getLastSuccessfulLogin still returns it afterwards.
     */
    public void putLogin(String login) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_login), login);
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_successful_login), login);
        mSettingsEditor.commit();
    }

    /**
     * Removes the login and full login in one commit, but leaves the last successful login and the
     * per-login flags written by putFullLogin.
     */
    public void clearLogin() {
        mSettingsEditor.remove(mContext.getString(R.string.pref_login));
        mSettingsEditor.remove(mContext.getString(R.string.pref_full_login));
        mSettingsEditor.commit();
    }

    public int getLogoutCause() {
        // Returns -1 when no cause has been stored.
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_logout_error), -1);
    }

    public void putLogoutCause(int cause) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_logout_error), cause).commit();
    }

    public void putIsNearByUsed(boolean use) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cb_key_use_google_nearby), use).commit();
    }

    public boolean isNearByUsed() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_use_google_nearby), false);
    }

    public void putPeerIdForCall(String peerId) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_peer_id_for_call_from_push), peerId).commit();
    }

    public String getPeerIdForCall() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_peer_id_for_call_from_push), "");
    }

    /**
     * True until putNeedAddAccount runs; that setter takes no argument and always stores false, so
     * this class only ever moves the flag one way.
     */
    public boolean getNeedAddAccount() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_need_add_account), true);
    }

    public void putNeedAddAccount() {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_need_add_account), false).commit();
    }

    public String getExternalConferenceId() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_external_conference_id), "");
    }

    public void putExternalConferenceId(String externalConferenceId) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_external_conference_id), externalConferenceId).commit();
    }

    public void putIsEmailLogin(String login) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_email_login), login).commit();
    }

    public String isEmailLogin() {
        // Returns the string written by putIsEmailLogin, or an empty string if none was written.
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_email_login), "");
    }

    public String getPreviousLaunchVersionName() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_previous_launch_version_name), "");
    }

    public String getUUID() {
        // Null rather than empty when unset, so callers can tell that putUUID has not stored a
        // value yet.
        return mCustomPreferences.getString(mContext.getString(R.string.pref_uuid), null);
    }

    public boolean isPublicConference() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_public_conference), false);
    }

    public void putPublicConference(boolean isPublic) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_public_conference), isPublic).commit();
    }

    public String getAntibandingParam() {
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_antibanding_setting), "3");
    }

    public boolean isUseCustomBandwidth() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_enabling_bandwidth_settings), false);
    }

    public void putUseCustomBandwidth(boolean use) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cb_key_enabling_bandwidth_settings), use).commit();
    }

    public int getCurrentInputBandwidth() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pr_seekbar_key_input), 10240);
    }

    public int getCurrentOutputBandwidth() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pr_seekbar_key_output), 10240);
    }

    public boolean isIgnoreNetworkStates() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_ignore_network_states), false);
    }

    public boolean isIgnoreProximitySensor() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_custom_use_proximity_sensor), false);
    }

    public int getEDPValue(int valueCode, int defaultCode, int defaultValue) {
        // valueCode names the key and defaultCode a resource string used when the key is absent,
        // and the resulting text is parsed as an int.
        final String val = mCustomPreferences.getString(mContext.getString(valueCode), mContext.getString(defaultCode));
        // Returned only when parsing fails; for example a stored "abc" yields defaultValue, while
        // an absent key whose default resource is "5" yields 5.
        int res = defaultValue;
        try {
            res = Integer.parseInt(val);
        } catch (NumberFormatException nfe) {
        }

        return res;
    }

    /**
     * Maps the stored click-action value to its label by finding its index in the values array and
     * taking the entry at the same index. The two resource arrays must stay aligned, with entries
     * at least as long as values, and an unmatched value returns an empty string.
     */
    public String getListContactListClickActionText() {
        String res = "";
        final String val = getCurrentContactsListClickAction();
        final String[] values = mContext.getResources().getStringArray(R.array.arr_contact_list_click_action_values);
        final String[] entries = mContext.getResources().getStringArray(R.array.arr_contact_list_click_action_text);
        final int len = values.length;
        for (int i = 0; i < len; i++) {
            if (values[i].equals(val)) {
                res = entries[i];
                break;
            }
        }
        return res;
    }

    public String getAudioEngineType() {
        // When unset, it defaults to the opensl engine's integer code written as a string.
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_audio_engine_type), Integer.toString(AudioEngineType.opensl.toInt()));
    }

    /**
     * Parses the stored string, using -1 when it is not a number, and lets AudioEngineType.getType
     * map the code. A stub result is replaced by AudioSettings' default engine, so this method
     * never returns stub.
     */
    public AudioEngineType getAudioEngineTypeEnumValue() {
        int val = -1;
        try {
            val = Integer.valueOf(getAudioEngineType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AudioEngineType res = AudioEngineType.getType(val);
        if (res == AudioEngineType.stub) {
            res = AudioSettings.getDefaultEngineType();
        }
        return res;
    }

    public boolean isIgnoreNetworkFromSettings() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_ignore_network_state), false);
    }

    /**
     * Generic form of the index-matching lookup that finds selectedValue among the keys and
     * returns the entry at that index, or an empty string. Since each key is compared to a String
     * with equals, only String keys can match, and a matched entry that is not a String throws
     * ClassCastException.
     */
    public <T> String getPrefListSummaryText(T[] listKeyValues, T[] listEnries, String selectedValue) {
        String result = "";

        final int keysLen = listKeyValues.length;
        for (int i = 0; i < keysLen; i++) {
            if (listKeyValues[i].equals(selectedValue)) {
                result = (String) listEnries[i];
                break;
            }
        }

        return result;
    }

    public void putLitContactAction(ListPreference lp) {
        mSettingsEditor.putString(lp.getKey(), lp.getValue());
    }

    public boolean isSyncContacts() {
        // Contact sync is on unless it has been explicitly stored as false.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_contacts_sync), true);
    }

    public boolean isUseCameraSetDisplayOrientation() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_use_camera_set_display_orientation), true);
    }

    public int getCallDurationforRating() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_call_duration_for_rating), 0);
    }

    /**
     * True until firstLaunchOccurred stores false.
     */
    public boolean isFirstAppLaunch() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_first_app_launch), true);
    }

    public void setCallDurationForRating(int value) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_call_duration_for_rating), value).commit();
    }

    public void firstLaunchOccurred() {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_first_app_launch), false).commit();
    }

    public long getLastCallStartTime() {
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_last_call_start_time), 0);
    }

    public void putLastCallStartTime(long time) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_last_call_start_time), time).commit();
    }

    public String getServerIp() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_server_ip), "");
    }

    public void putServerIp(String ip) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_server_ip), ip).commit();
    }

    public int getLastServerConnectionError() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_server_error), 0);
    }

    public void putLastServerConnectionError(int err) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_server_error), err).commit();
    }

    public String isUseCardBoard() {
        // Reads the setting as a string, falling back to the resource default when it is absent.
        String result;
        try {
            result = mCustomPreferences.getString(mContext.getString(R.string.pr_cb_key_use_cardboard), mContext.getString(R.string.video_type_default));
        } catch (ClassCastException cce) {
            mSettingsEditor.remove(mContext.getString(R.string.pr_cb_key_use_cardboard));
            mSettingsEditor.commit();
            result = "0";
        }
        return result;
    }

    public boolean isLastReceiveWithVideo() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_last_receive_with_video), true);
    }

    public void putLastReceiveWithVideo(boolean val) {
        // apply updates the in-memory store at once and writes to disk in the background, so the
        // caller does not block.
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cb_key_last_receive_with_video), val).apply();
    }

    public boolean isSaveMicrophoneAudio() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_save_microphone_audio_to_file), false);
    }

    public boolean isSaveReceivedAudio() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_save_received_audio_to_file), false);
    }

    public boolean isNoBackup() {
        // Defaults to true when unset; putBackupFlag writes the same key.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_backup_flag), true);
    }

    public void putBackupFlag(boolean value) {
        // Staged and then committed in two steps; the commit also persists anything else pending
        // on the shared editor.
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_backup_flag), value);
        mSettingsEditor.commit();
    }

    /**
     * Appends a non-empty server to the stored JSON list only if it is absent, then rewrites the
     * whole list in one commit. Null, empty and already present servers return without writing;
     * for example adding "b" to ["a"] stores ["a","b"], and adding "a" again changes nothing.
     */
    public void addToServersArray(String server) {
        if (server == null || server.length() == 0) {
            return;
        }

        ArrayList<String> res = getServersArray();

        if (!res.contains(server)) {
            res.add(server);
        } else {
            return;
        }

        // Rebuilt from the list so that the stored text is a JSON array of strings.
        JSONArray jArray = new JSONArray();

        for (int i = 0; i < res.size(); i++) {
            jArray.put(res.get(i));
        }

        mSettingsEditor.putString(mContext.getString(R.string.pref_servers_arr), jArray.toString());
        mSettingsEditor.commit();
    }

    public ArrayList<String> getServersArray() {
        ArrayList<String> res = new ArrayList<>();
        JSONArray jArray;
        // An absent key parses as "[]" and yields an empty list, and unparsable text is logged and
        // also yields an empty list, so callers never receive null.
        String arr = mCustomPreferences.getString(mContext.getString(R.string.pref_servers_arr), "[]");
        try {
            jArray = new JSONArray(arr);
            res = getArrayListFromJSONArray(jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Mirror of addToServersArray that removes the server if present and rewrites the list. When
     * the list was built only through addToServersArray it holds no duplicates, so removing the
     * first occurrence removes the server entirely.
     */
    public void deleteFromServersArray(String server) {
        if (server == null || server.length() == 0) {
            return;
        }

        ArrayList<String> res = getServersArray();

        if (!res.contains(server)) {
            return;
        } else {
            res.remove(server);
        }

        JSONArray jArray = new JSONArray();

        for (int i = 0; i < res.size(); i++) {
            jArray.put(res.get(i));
        }

        mSettingsEditor.putString(mContext.getString(R.string.pref_servers_arr), jArray.toString());
        mSettingsEditor.commit();
    }

    /**
     * Keeps one object with "server" and "login" fields per server. If an entry for the server
     * exists, its login is replaced in place and the list saved; otherwise a new object is
     * appended and saved, and a null or empty server is ignored.
     */
    public void addToServersLoginsArray(String server, String login) {
        if (server == null || server.length() == 0) {
            return;
        }

        ArrayList<JSONObject> res = getServersLogins();

        try {
            for (int i = 0; i < res.size(); i++) {
                JSONObject jo = res.get(i);
                if (jo.getString("server").equals(server)) {
                    jo.put("login", login);
                    // ArrayList.toString wraps each object's JSON text in brackets separated by
                    // commas, which getServersLogins parses back as a JSON array.
                    mSettingsEditor.putString(mContext.getString(R.string.pref_servers_logins_arr), res.toString());
                    mSettingsEditor.commit();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject email = new JSONObject();
            email.put("server", server);
            email.put("login", login);
            res.add(email);
            mSettingsEditor.putString(mContext.getString(R.string.pref_servers_logins_arr), res.toString());
            mSettingsEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the login of the first entry whose server matches, or an empty string when there is
     * no match or an entry cannot be read.
     */
    public String getServerLogin(String server) {
        ArrayList<JSONObject> res = getServersLogins();

        try {
            for (int i = 0; i < res.size(); i++) {
                JSONObject jo = res.get(i);
                if (jo.getString("server").equals(server)) {
                    return jo.getString("login");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Uses the full login text itself as the key of a first-login flag, storing true if that key
     * did not yet exist and false otherwise, and saves the full login in the same commit. For
     * example the first call with "a@b" stores a@b=true, and a later call stores a@b=false, which
     * isFirstLogin then reports.
     */
    public void putFullLogin(String fullLogin) {
        boolean isFirst = !mCustomPreferences.contains(fullLogin);
        mSettingsEditor.putBoolean(fullLogin, isFirst);

        mSettingsEditor.putString(mContext.getString(R.string.pref_full_login), fullLogin);

        mSettingsEditor.commit();
    }

    public boolean isFirstLogin(String login) {
        // Reads the flag keyed by the login text that putFullLogin or putIsFirstLogin wrote; an
        // unknown login counts as a first login.
        return mCustomPreferences.getBoolean(login, true);
    }

    public void putIsFirstLogin(String login, boolean isFirst) {
        mSettingsEditor.putBoolean(login, isFirst).commit();
    }

    public String getLastDeepLink() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_deeplink), "");
    }

    public void putLastDeepLink(String link) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_deeplink), link).commit();
    }

    public boolean isAutoReplyCall() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_auto_receive_calls), false);
    }

    public boolean isBlockUnknownSourceCall() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_receive_calls_only_from_my_contacts), false);
    }

    public boolean isBlockUnknownSourceMsg() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_receive_msgs_only_from_my_contacts), false);
    }

    public void putLastSocialShareShowTime(long time) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_last_social_share_show_time), time).commit();
    }

    public long getLastSocialShareShowTime() {
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_last_social_share_show_time), 0);
    }

    public boolean getDirectConnectionState() {
        // Defaults to false; hasDirectConnectionSupressState tells whether a value was actually
        // stored or this is only the default.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pb_cb_key_suppress_direct_connection), false);
    }

    public boolean hasDirectConnectionSupressState() {
        // Uses contains, so a stored true or false both count as present.
        return mCustomPreferences.contains(mContext.getString(R.string.pb_cb_key_suppress_direct_connection));
    }

    public boolean isSaveSystemLog() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_save_system_logs), false);
    }

    public void putSaveSystemLog(boolean save) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cb_key_save_system_logs), save).commit();
    }

    public void putFacebookUserId(String id) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_facebook_id), id).commit();
    }

    public String getFacebookUserId() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_facebook_id), "");
    }

    public void putInvitationFBFriends(boolean visible) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_need_invite_fb_friends), false).apply();
        mSettingsEditor.commit();
    }

    public boolean isNeedInviteFBFriends() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_need_invite_fb_friends), true);
    }

    public String getLastPerformConnectionServer() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_perform_connection_server), "");
    }

    public void putLastPerformConnectionServer(String server) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_perform_connection_server), server).commit();
    }

    public int getSpecifiedExternalCameraTurnAngle() {
        // All three turn-angle getters return this same fallback when no angle has been specified.
        return mCustomPreferences.getInt(mContext.getString(R.string.pr_external_camera_turn_angle_custom), 555);
    }

    public void specifyExternalCameraTurnAngle(int angle) {
        // apply makes the new angle visible to reads through the same store at once, even before
        // it reaches disk.
        mSettingsEditor.putInt(mContext.getString(R.string.pr_external_camera_turn_angle_custom), angle).apply();
    }

    public int getCameraApiVersion() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_camera_api_version), 0);
    }

    public void setCameraApiVersion(int cameraApi) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_camera_api_version), cameraApi).apply();
    }

    public int getSpecifiedBuiltInCamera1TurnAngle() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pr_built_in_camera_1_turn_angle_custom), 555);
    }

    public int getSpecifiedBuiltInCamera2TurnAngle() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pr_built_in_camera_2_turn_angle_custom), 555);
    }

    public void specifyBuiltInCamera1TurnAngle(int angle) {
        mSettingsEditor.putInt(mContext.getString(R.string.pr_built_in_camera_1_turn_angle_custom), angle).apply();
    }

    public void specifyBuiltInCamera2TurnAngle(int angle) {
        mSettingsEditor.putInt(mContext.getString(R.string.pr_built_in_camera_2_turn_angle_custom), angle).apply();
    }

    public boolean isVideoSettingsInTestMode() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_custom_video_settings), false);
    }

    public boolean isUseHardwareEncoded_H264() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_encoded_h264), false);
    }

    public void putUseHardwareEncoded_H264(boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_encoded_h264), value).apply();
    }

    public boolean isUseHardwareEncoded_VP8() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_encoded_VP8), false);
    }

    public void putUseHardwareEncoded_VP8(boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_encoded_VP8), value).apply();
    }

    public boolean isUseHardwareDecoded_H264() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_decoded_h264), false);
    }

    public void putUseHardwareDecoded_H264(boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_decoded_h264), value).apply();
    }

    public boolean isUseHardwareDecoded_VP8() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_decoded_VP8), false);
    }

    public void putUseHardwareDecoded_VP8(boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_decoded_VP8), value).apply();
    }

    public boolean isSavedLastGoogleAccount() {
        // False when the stored account is null or empty; the getter runs twice, reading the store
        // each time.
        return !(getLastGoogleAccount() == null || getLastGoogleAccount().equals(""));
    }

    public String getLastGoogleAccount() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_google_acc), "");
    }

    public void putLastGoogleAccount(String googleAccount) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_google_acc), googleAccount).commit();
    }

    public String getCustomServer() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_custom_server), "");
    }

    public void putCustomServer(String customServer) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_custom_server), customServer).commit();
    }

    public boolean isAfterlogin() {
        // Defaults to true until putIsAfterLogin stores another value.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_permissions_after_login), true);
    }

    public void putIsAfterLogin(boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_permissions_after_login), value).apply();
    }

    public void putLastPeerRejectedCallTime(long currentTimeMillis) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_last_peer_rejected_call_time), currentTimeMillis).commit();
    }

    public long getLastPeerRejectedCallTime() {
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_last_peer_rejected_call_time), 0);
    }

    public void noCameraNotificationHasShown(boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_no_camera_activity_has_shown), value).apply();
    }

    public boolean hasNoCameraNotificationAlreadyShown() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_no_camera_activity_has_shown), false);
    }

    public void showAppStatusByDefault(boolean value) {
        // This key defaults to true and is separate from the key behind putShowAppStatusFlag and
        // isShowAppStatus, which defaults to false.
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cb_key_require_notifications_status), value).commit();
    }

    public boolean isNeedToShowAppStatusByDefault() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_require_notifications_status), true);
    }

    public void putShowAppStatusFlag(boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cb_key_show_notifications_status), value).commit();
    }

    public boolean isShowAppStatus() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_show_notifications_status), false);
    }

    public boolean isDefaultCodecValuesConfigured() {
        // False until markThatDefaultCodecValuesAdded runs; that method always writes true.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_encoders_default_value), false);
    }

    public void markThatDefaultCodecValuesAdded() {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_encoders_default_value), true).commit();
    }

    private String getCurrentContactsListClickAction() {
        // Raw stored click action with a resource default string; both the enum reader and the
        // label lookup start from this value.
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_contact_list_click_action), mContext.getString(R.string.pr_list_defaultv_contact_list_click_action));
    }

    /**
     * Parses the stored string and maps codes 0 to 3 to MENU, CALL, CHAT and PROFILE. Any other
     * code, including -1 after a parse failure, gives MENU; for example "2" maps to CHAT and "9"
     * to MENU.
     */
    public ContactClickActionType getCurrentContactsListClickActionEnumVal() {
        int val = -1;
        try {
            val = Integer.valueOf(getCurrentContactsListClickAction());
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (val) {
            case 0:
                return ContactClickActionType.MENU;
            case 1:
                return ContactClickActionType.CALL;
            case 2:
                return ContactClickActionType.CHAT;
            case 3:
                return ContactClickActionType.PROFILE;
        }
        return ContactClickActionType.MENU;
    }

    /**
     * Parses the stored JSON array of server-login objects into a list, and an absent key gives an
     * empty list. An element that is not an object, or any parse error, stops the loop and returns
     * the elements read so far.
     */
    private ArrayList<JSONObject> getServersLogins() {

        ArrayList<JSONObject> res = new ArrayList<>();

        JSONArray jArray;
        String arr = mCustomPreferences.getString(mContext.getString(R.string.pref_servers_logins_arr), "[]");

        try {
            jArray = new JSONArray(arr);

            int cnt = jArray.length();

            for (int i = 0; i < cnt; i++) {
                res.add((JSONObject) jArray.get(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Converts each element with toString, so numbers or nested values come back as their text; an
     * error is logged and the elements collected so far are returned.
     */
    private ArrayList<String> getArrayListFromJSONArray(JSONArray jArray) {

        ArrayList<String> res = new ArrayList<>();

        try {
            int cnt = jArray.length();

            for (int i = 0; i < cnt; i++) {
                res.add(jArray.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Parses a JSON array string into strings; malformed text is logged and yields an empty list.
     */
    private ArrayList<String> getArrayListFromJSONArrayString(String arr) {

        ArrayList<String> res = new ArrayList<>();

        try {
            JSONArray jA = new JSONArray(arr);
            res = getArrayListFromJSONArray(jA);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    private ArrayList<String> getUsedGoogleAccounts() {
        // An absent key parses as an empty list.
        String arr = mCustomPreferences.getString(mContext.getString(R.string.pref_used_google_accounts), "[]");
        return getArrayListFromJSONArrayString(arr);
    }

    /**
     * Adds a non-empty account only once, then rewrites the whole array with commit; duplicates,
     * null and empty strings return without writing.
     */
    public void putUsedGoogleAccount(String googleAccount) {
        if (googleAccount == null || googleAccount.length() == 0)
            return;

        ArrayList<String> res = getUsedGoogleAccounts();

        if (!res.contains(googleAccount)) {
            res.add(googleAccount);
        } else {
            return;
        }

        JSONArray resA = new JSONArray();
        for (int i = 0, s = res.size(); i < s; i++) {
            resA.put(res.get(i));
        }

        mSettingsEditor.putString(mContext.getString(R.string.pref_used_google_accounts), resA.toString()).commit();
    }

    public boolean isUsedGoogleAccount(String googleAccount) {
        // Reads and parses the stored list on every call.
        return getUsedGoogleAccounts().contains(googleAccount);
    }

    /**
     * Only the presence of the key "invite_" + login matters, not its value; for login "bob" the
     * key is "invite_bob", and the put method stores true only to create it.
     */
    public boolean isInviteShownForLogin(String login) {
        return mCustomPreferences.contains("invite_" + login);
    }

    public void putInviteShownForLogin(String login) {
        mSettingsEditor.putBoolean("invite_" + login, true).apply();
    }

    /**
     * Same presence check as the invite flag, under the "profile_" + login key.
     */
    public boolean isProfileShownForLogin(String login) {
        return mCustomPreferences.contains("profile_" + login);
    }

    public void putProfileShownForLogin(String login) {
        mSettingsEditor.putBoolean("profile_" + login, true).apply();
    }

    public void putShowSearchInAb(boolean isShow) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_show_search_in_ab), isShow).commit();
    }

    public boolean isShowSearchInAb() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_show_search_in_ab), false);
    }

    public boolean isUseFakePropertyValues() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_use_server_fake_property_values), false);
    }

    public void putUseFakePropertyValues(boolean use) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_use_server_fake_property_values), use).commit();
    }

    /**
     * Rebuilds the map from a stored JSON object. The empty-string default is not valid JSON, so
     * an unset key logs a JSONException and returns an empty map, and values are read with
     * getString, so non-string values come back as text.
     */
    public HashMap<String, String> getServerPropertyFakeValues() {
        String rawStr = mCustomPreferences.getString(mContext.getString(R.string.pref_server_fake_property_values), "");
        HashMap<String, String> result = new HashMap<>();

        try {
            JSONObject jo = new JSONObject(rawStr);
            for (Iterator<String> keys = jo.keys(); keys.hasNext(); ) {
                String k = keys.next();
                result.put(k, jo.getString(k));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void putServerPropertyFakeValues(HashMap<String, String> values) {
        // Serializes the whole map as one JSON object string and replaces the stored set in one
        // commit rather than merging with it.
        JSONObject sourceObj = new JSONObject(values);
        mSettingsEditor.putString(mContext.getString(R.string.pref_server_fake_property_values), sourceObj.toString()).commit();
    }

    public String getLastSuccessfulLogin() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_successful_login), "");
    }

    private String getPreferredDecoder() {
        // Stored decoder choice as a numeric string, with a resource default.
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_andvanced_video_decoder), mContext.getString(R.string.pr_list_default_video_decoder));
    }

    /**
     * Code 1 gives VP8, while 0, any other code and a parse failure all give H264.
     */
    public PreferredCoderType getPreferredDecoderEnumValue() {
        int type = -1;
        try {
            type = Integer.valueOf(getPreferredDecoder());
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (type) {
            case 0:
                return PreferredCoderType.H264;
            case 1:
                return PreferredCoderType.VP8;
        }

        return PreferredCoderType.H264;
    }

    private String getPreferredEncoder() {
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_andvanced_video_encoder), mContext.getString(R.string.pr_list_default_video_encoder));
    }

    /**
     * A parse failure returns 0 here, and any stored integer is passed through unchanged, unlike
     * the enum reader below.
     */
    public int getPreferredEncoderIntValue() {
        int type = 0;
        try {
            type = Integer.valueOf(getPreferredEncoder());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Same mapping as the decoder reader: 1 gives VP8, and everything else, including a parse
     * failure, gives H264.
     */
    public PreferredCoderType getPreferredEncodedEnumValue() {
        int type = -1;
        try {
            type = Integer.valueOf(getPreferredEncoder());
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (type) {
            case 0:
                return PreferredCoderType.H264;
            case 1:
                return PreferredCoderType.VP8;
        }

        return PreferredCoderType.H264;
    }

    /**
     * Codes 0 to 3 map to NEVER, BY_REQUEST, ALWAYS and ONLY_FROM_MY_CONTACTS; any other code or a
     * parse failure gives BY_REQUEST, not NEVER.
     */
    public AllowedVideoRecordingType getAllowVideoRecordingPolicyEnumVal() {
        int val = -1;
        try {
            val = Integer.valueOf(getAllowVideoRecording());
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (val) {
            case 0:
                return AllowedVideoRecordingType.NEVER;
            case 1:
                return AllowedVideoRecordingType.BY_REQUEST;
            case 2:
                return AllowedVideoRecordingType.ALWAYS;
            case 3:
                return AllowedVideoRecordingType.ONLY_FROM_MY_CONTACTS;
        }
        return AllowedVideoRecordingType.BY_REQUEST;
    }

    /**
     * Same index-matching lookup as the contact click-action label, over the recording-policy
     * arrays; it returns an empty string when no value matches.
     */
    public String getAllowVideoRecordingText() {
        String result = "";
        final String val = getAllowVideoRecording();
        final String[] values = mContext.getResources().getStringArray(R.array.arr_allow_video_recording_policy_values);
        final String[] entries = mContext.getResources().getStringArray(R.array.arr_allow_video_recording_policy_text);
        final int len = values.length;
        for (int i = 0; i < len; i++) {
            if (values[i].equals(val)) {
                result = entries[i];
                break;
            }
        }
        return result;
    }

    public int getLastVideoCodecBenchmarkFps() {
        // Returns -1 when no benchmark result has been stored.
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_video_codec_benchmark_last_fps), -1);
    }

    public void putLastVideoCodecBenchmarkFps(int lastFPS) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_video_codec_benchmark_last_fps), lastFPS).commit();
    }

    public long getVideoCodecBenchmarkRunTime() {
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_video_codec_benchmark_run_time), 0);
    }

    public void putVideoCodecBenchmarkRunTime(long time) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_video_codec_benchmark_run_time), time).commit();
    }

    public int getLastAddressBookTab() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_last_address_book_tab), 0);
    }

    public void putLastAddressBookTab(int tab) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_last_address_book_tab), tab).apply();
    }

    public int getAddressBookScrollPositionIndex() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_address_book_scroll_index), 0);
    }

    public int getAddressBookScrollPositionTop() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_address_book_scroll_top), 0);
    }

    /**
     * Both parts of the list position go out in one commit, so the index and the top offset are
     * always saved together.
     */
    public void putAddressBookScrollPosition(int index, int top) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_address_book_scroll_index), index);
        mSettingsEditor.putInt(mContext.getString(R.string.pref_address_book_scroll_top), top);
        mSettingsEditor.commit();
    }

    public int getCallHistoryScrollPositionIndex() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_call_history_scroll_index), 0);
    }

    public int getCallHistoryScrollPositionTop() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_call_history_scroll_top), 0);
    }

    /**
     * Same paired commit as the address book position, so the index and the top offset stay
     * consistent with each other.
     */
    public void putCallHistoryScrollPosition(int index, int top) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_call_history_scroll_index), index);
        mSettingsEditor.putInt(mContext.getString(R.string.pref_call_history_scroll_top), top);
        mSettingsEditor.commit();
    }

    public long getSendExternalContactsTime() {
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_send_all_external_contacts_time), 0);
    }

    public void putSendExternalContactsTime(long value) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_send_all_external_contacts_time), value).commit();
    }

    public long getSendMyExternalContactsTime() {
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_send_external_contacts_time), 0);
    }

    public void putSendMyExternalContactsTime(long value) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_send_external_contacts_time), value).commit();
    }

    public boolean getBackgroundAppFlag() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_app_was_in_background_state), false);
    }

    public void setBackgroundAppFlag(boolean backgroundAppFlag) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_app_was_in_background_state), backgroundAppFlag).commit();
    }

    public String getPreferredCallType() {
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_allow_show_video_policy), mContext.getString(R.string.pr_list_default_show_video_policy));
    }

    /**
     * Logs every call and uses apply, so the write does not block the caller.
     */
    public void setPreferredCallType(String type) {
        Log.d(TAG, "setPreferredCallType: " + type);
        mSettingsEditor.putString(mContext.getString(R.string.pr_list_key_allow_show_video_policy), type);
        mSettingsEditor.apply();
    }

    public boolean isShowConferenceFps() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_show_fps), false);
    }

    public void setIgnoreNetworkStates(boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_ignore_network_states), value).commit();
    }

    public void setIgnoreProximitySensor(boolean value) {
        // Uses a new editor rather than the shared one, so this apply does not persist changes
        // that other methods have staged.
        mCustomPreferences.edit().putBoolean(mContext.getString(R.string.pr_cb_key_custom_use_proximity_sensor), value).apply();
    }

    /**
     * Resolves the key and default through App.getAppContext() rather than mContext, then parses
     * with FormatHelper.parseIntSafe using 0 as the fallback; a null read also gives 0.
     */
    public int getEchoCancellerMode() {
        int retVal = 0;
        final String pref = mCustomPreferences
                .getString(App.getAppContext().getResources().getString(R.string.pr_list_echocancellation_setting),
                        App.getAppContext().getResources().getString(R.string.pr_list_defaultv_echocancellation_click_action));
        if (pref != null) {
            retVal = FormatHelper.parseIntSafe(pref, 0);
        }
        return retVal;
    }

    public String getNetworkUsagePolicy() {
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_background_network_usage_policy), mContext.getString(R.string.pr_list_defaultv_background_network_usage_policy));
    }

    private String getAllowVideoRecording() {
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_allow_video_recording_policy), mContext.getString(R.string.pr_list_defaultv_allow_video_recording_policy));
    }

    public boolean isUseAppAutorun() {
        return  mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_autorun_app), true);
    }

    public boolean isUseBuzzDeliveryEffects() {
        return  mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_buzz_delivery_effects), true);
    }

    public void putUUID(String uuid) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_uuid), uuid).commit();
    }

    public boolean getGCMTokenResult() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_get_gcm_token_result), false);
    }

    public void putGCMTokenResult(boolean result) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_get_gcm_token_result), result).commit();
    }

    public long getLastNoNetworkExitTime() {
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_last_no_network_exit_time), 0);
    }

    public void putLastNoNetworkExitTime(long time) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_last_no_network_exit_time), time).commit();
    }

    private int getPreviousLaunchVersionCode() {
        // Zero when no version code has been stored, so on a first launch any positive version
        // code counts as newer.
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_previous_launch_version_code), 0);
    }

    /**
     * The version name is stored independently of the version code that updatePreferences keeps;
     * this setter overwrites it unconditionally.
     */
    public void putPreviousLaunchVersionName(String versionName) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_previous_launch_version_name), versionName).commit();
    }

    // Stores the current version code if it is newer than the last launched one
    public void updatePreferences() {
        int previousVersionCode = getPreviousLaunchVersionCode();
        int versionCode = PackageHelper.getVersionCode(mContext);
        // The same or a lower version code leaves the stored value unchanged; for example a stored
        // 40 with a current 42 stores 42, while a current 38 stores nothing.
        if (versionCode > previousVersionCode) {
            mSettingsEditor.putInt(mContext.getString(R.string.pref_previous_launch_version_code), versionCode).commit();
        }
    }

    public String[] getCaptureImageFormatEntriesArray() {
        // Returns an empty array when nothing is stored or the text is not a JSON array.
        String arr = mCustomPreferences.getString(mContext.getString(R.string.pref_array_capture_image_format_entries), "[]");
        ArrayList<String> result = getArrayListFromJSONArrayString(arr);
        return result.toArray(new String[result.size()]);
    }

    public void putCaptureImageFormatEntriesArray(String[] entries) {
        // Null or empty input is ignored, so a previously stored array is kept rather than
        // cleared.
        if (entries == null || entries.length == 0) {
            return;
        }

        JSONArray resA = new JSONArray();
        for (String entry : entries) {
            resA.put(entry);
        }

        mSettingsEditor.putString(mContext.getString(R.string.pref_array_capture_image_format_entries), resA.toString()).commit();
    }

    public String[] getCaptureImageSizeInPixelsEntriesArray() {
        // Empty array when the key is absent or its text does not parse.
        String arr = mCustomPreferences.getString(mContext.getString(R.string.pref_array_capture_image_size_in_pixels_entries), "[]");
        ArrayList<String> result = getArrayListFromJSONArrayString(arr);
        return result.toArray(new String[result.size()]);
    }

    public void putCaptureImageSizeInPixelsEntriesArray(String[] entries) {
        // Null or empty input leaves the stored array untouched.
        if (entries == null || entries.length == 0) {
            return;
        }

        JSONArray resA = new JSONArray();
        for (String entry : entries) {
            resA.put(entry);
        }
        mSettingsEditor.putString(mContext.getString(R.string.pref_array_capture_image_size_in_pixels_entries), resA.toString()).commit();
    }

    public String[] getCaptureImageFormatEntryValuesArray() {
        // Empty array when the key is absent or its text does not parse.
        String arr = mCustomPreferences.getString(mContext.getString(R.string.pref_array_capture_image_format_entry_values), "[]");
        ArrayList<String> result = getArrayListFromJSONArrayString(arr);
        return result.toArray(new String[result.size()]);
    }

    public void putCaptureImageFormatEntryValuesArray(String[] entriesValues) {
        // Null or empty input leaves the stored array untouched.
        if (entriesValues == null || entriesValues.length == 0) {
            return;
        }

        JSONArray resA = new JSONArray();
        for (String entryValue : entriesValues) {
            resA.put(entryValue);
        }
        mSettingsEditor.putString(mContext.getString(R.string.pref_array_capture_image_format_entry_values), resA.toString()).commit();
    }

    public String[] getCaptureImageSizeInPixelsEntryValuesArray() {
        // Empty array when the key is absent or its text does not parse.
        String arr = mCustomPreferences.getString(mContext.getString(R.string.pref_array_capture_image_size_in_pixels_entry_values), "[]");
        ArrayList<String> result = getArrayListFromJSONArrayString(arr);
        return result.toArray(new String[result.size()]);
    }

    public void putCaptureImageSizeInPixelsEntryValuesArray(String[] entriesValues) {
        // Null or empty input leaves the stored array untouched.
        if (entriesValues == null || entriesValues.length == 0) {
            return;
        }

        JSONArray resA = new JSONArray();
        for (String entryValue : entriesValues) {
            resA.put(entryValue);
        }
        mSettingsEditor.putString(mContext.getString(R.string.pref_array_capture_image_size_in_pixels_entry_values), resA.toString()).commit();
    }
}
