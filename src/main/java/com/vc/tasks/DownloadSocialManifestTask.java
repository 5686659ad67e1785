/*
 * Downloads a JSON manifest from one URL, parses it into a list of social networks and a map of
 * invitations by type, then gathers each entry's chosen icon into one array. Parsing fills the
 * three fields in order: networks, invitations, icon links, and icon links are built only when
 * both of the others exist. onPostExecute reports success only when no exception occurred and all
 * three fields are set; otherwise it calls onFailed.
 */
package com.vc.tasks;

import android.os.AsyncTask;

import com.vc.data.SocialSettings.SocialInvitation;
import com.vc.data.SocialSettings.SocialNetwork;
import com.vc.data.WebIcon;
import com.vc.data.enums.SocialInviteType;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.utils.network.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSocialManifestTask extends AsyncTask<String, Integer, Exception> {

    public interface DownloadListener {
        /**
         * Метод вызывается когда скачивание и парсинг данных окончено.
         */
        public void onDownloaded(List<SocialNetwork> downloadedNetworks,
                                 Map<SocialInviteType, SocialInvitation> downloadedInvitations,
                                 WebIcon[] downloadedIconSources);
        public void onFailed();
    }

    /**
     * Weak so the task does not keep its listener alive; null when no listener was set.
     */
    private WeakReference<DownloadListener> mDownloadListenerRef;

    private List<SocialNetwork> mDownloadedNetworks;
    private Map<SocialInviteType, SocialInvitation> mDownloadedInvitations;

    /**
     * Network icons come first, then invitation icons; entries with no appropriate icon are left
     * out, so the array can be shorter than the two collections combined.
     */
    private WebIcon[] mDownloadedIconLinks;

    public DownloadSocialManifestTask(DownloadListener listener) {
        setDownloadListener(listener);
    }

    /**
     * Метод вызывает соответствующий колбэк, что данные скачаны, тем самым передавая их обработчику.
     */
    private void fireOnDownloaded(List<SocialNetwork> downloadedNetworks,
                                  Map<SocialInviteType, SocialInvitation> downloadedInvitations,
                                  WebIcon[] downloadedIconLinks){
        final WeakReference<DownloadListener> ref = mDownloadListenerRef;
        if (ref != null){
            DownloadListener listener = ref.get();
            if (listener != null){
                listener.onDownloaded(downloadedNetworks, downloadedInvitations, downloadedIconLinks);
            }
        }
    }

    /**
     * Метод вызывает соответствующий колбэк, что данные скачать не удалось.
     */
    private void fireOnFailed(){
        final WeakReference<DownloadListener> ref = mDownloadListenerRef;
        if (ref != null){
            DownloadListener listener = ref.get();
            if (listener != null){
                listener.onFailed();
            }
        }
    }

    /**
     * Парсинг ссылок на все иконки SNS.
     */
    private void parseIconLinks(){
        if (mDownloadedNetworks != null && mDownloadedInvitations != null) {
            List<WebIcon> filteredLinks = new ArrayList<WebIcon>();
            for (SocialNetwork network : mDownloadedNetworks){
                WebIcon iconSource = network.getAppropriateIcon();
                if (iconSource != null){
                    filteredLinks.add(iconSource);
                }
            }

            // An EnumMap iterates in the enum's declaration order, so invitation icons follow that
            // order rather than their order in the JSON.
            Set<SocialInviteType> medias = mDownloadedInvitations.keySet();
            for (SocialInviteType type : medias){
                WebIcon iconSource = mDownloadedInvitations.get(type).getAppropriateIcon();
                if (iconSource != null){
                    filteredLinks.add(iconSource);
                }
            }

            mDownloadedIconLinks = new WebIcon[filteredLinks.size()];
            for (int i = 0; i < mDownloadedIconLinks.length; ++i){
                mDownloadedIconLinks[i] = filteredLinks.get(i);
            }
        }
    }

    /**
     * Парсинг приглашений.
     */
    private void parseInvitations(JSONObject root) throws JSONException {
        mDownloadedInvitations = new EnumMap<SocialInviteType, SocialInvitation>(SocialInviteType.class);
        JSONArray invitations = root.getJSONArray("invitations");

        for (int i = 0; i < invitations.length(); ++i){
            JSONObject item = invitations.getJSONObject(i);
            SocialInvitation invitation = new SocialInvitation(item);
            // If two invitations resolve to the same type, the later one overwrites the earlier.
            SocialInviteType type = SocialInviteType.getType(invitation.id);

            mDownloadedInvitations.put(type, invitation);
        }
    }

    /**
     * Функция-рутенайм. Указывает функциям, как и когда надо парситься.
     */
    private void parseManifest(String jsonString) throws JSONException {
        JSONObject root = new JSONObject(jsonString);

        // Networks go first: a missing dp_size or networks key throws before invitations are
        // parsed, leaving the invitation map null.
        parseNetworks(root);
        parseInvitations(root);
    }

    /**
     * Парсинг ссылок на иконки соцсетей.
     */
    private void parseNetworks(JSONObject root) throws JSONException {
        mDownloadedNetworks = new ArrayList<SocialNetwork>();

        // The manifest gives the icon size in dp; it is converted once to pixels for the current
        // display and shared by every network.
        final int dpSize = MeasurementsHelper.dpToPx(root.getInt("dp_size"));

        JSONArray networks = root.getJSONArray("networks");
        for (int i = 0; i < networks.length(); ++i){
            JSONObject item = networks.getJSONObject(i);
            SocialNetwork network = new SocialNetwork(item, dpSize);
            mDownloadedNetworks.add(network);
        }
    }

    @Override protected Exception doInBackground(String... args) {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY); // чтобы не мешать другим потокам

        // Exactly one URL is expected; any other count returns null with all fields unset, which
        // onPostExecute reports as a failure.
        if (args.length == 1){
            try {
                String jsonFile = HttpUtils.executeStringHttpRequest(args[0]);

                if (!isCancelled()){
                    parseManifest(jsonFile);
                }

                if (!isCancelled()){
                    parseIconLinks();
                }
            } catch (Exception e) {
                // The exception is returned as the result rather than thrown, so onPostExecute on
                // the main thread can turn it into onFailed.
                return e;
            }
        }

        return null;
    }

    @Override protected void onPostExecute(Exception e) {
        if (!isCancelled()) {
            // The fields are written on the worker thread and read here; AsyncTask runs
            // doInBackground before onPostExecute.
            if (e == null && mDownloadedNetworks != null && mDownloadedInvitations != null &&
                    mDownloadedIconLinks != null){
                fireOnDownloaded(mDownloadedNetworks, mDownloadedInvitations, mDownloadedIconLinks);
            }else{
                fireOnFailed();
            }
        }
    }

    /**
     * Passing null clears the reference, so both fire methods then do nothing.
     */
    public void setDownloadListener(DownloadListener listener){
        if (listener != null){
            mDownloadListenerRef = new WeakReference<DownloadSocialManifestTask.DownloadListener>(listener);
        }else{
            mDownloadListenerRef = null;
        }
    }
}
