/*
 * Combines prefix matching over the user's sorted contacts with the results of a server user
 * search reached through the JNI manager. search normalizes the text, remembers it, marks the
 * handler IN_PROGRESS and sends FindUser, and searchFinished returns the state to IDLE.
 * getImageOfContacts builds the list to show. Local matches come first, then server results for
 * the same text with duplicates of local ids removed. An entry made from the typed text goes in
 * front when no id matches it, and a marker goes at the end while a search runs. Server results
 * are merged only after search has recorded the same text.
 */
package com.vc.model;

import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PeerListWrapper;
import com.vc.data.contacts.PeerStorage;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.contacts.ContactNormalizer;
import com.vc.utils.log.TraceHelper;

import java.util.ArrayList;
import java.util.Locale;

public class SearchHandler {
    private static final String TAG = SearchHandler.class.getSimpleName();
    private static final boolean PRINT_LOG = true;
    /**
     * Emptied by clear() and by each search call; size() reports how many entries it holds.
     */
    private final PeerStorage searchedContacts = new PeerStorage();

    private enum SearchState {
        IDLE,
        IN_PROGRESS,

    }

    /**
     * Text passed to search before normalization; consulted when the normalized text came out
     * empty.
     */
    private String mPreviousSearchText;

    private static final String REGEX_SPECIAL_CONTACT = "^[А-яa-zA-Z0-9_#@\\.\\-:]+$";
    private SearchState mState = SearchState.IDLE;
    /**
     * Normalized text sent with the last FindUser; getImageOfContacts merges server results only
     * for input equal to it.
     */
    private String mSearchText;

    private JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    /**
     * Case-insensitive prefix match on the id or on any space-separated word of the display name.
     * For example, display name "Anna Smith" with text "smi" matches through "Smith".
     */
    private boolean isSearchedABPeer(PeerDescription pd, String searchText) {
        if (pd.getId().toLowerCase(Locale.getDefault()).startsWith(searchText.toLowerCase(Locale.getDefault())))
            return true;
        String[] splittedNames = pd.getDisplayName().split(" ");
        for (int i = 0; i < splittedNames.length; i++) {
            if (splittedNames[i].toLowerCase(Locale.getDefault()).startsWith(searchText.toLowerCase(Locale.getDefault())))
                return true;
        }
        return false;

    }

    /**
     * Removes at most the first entry whose id equals pd's id ignoring case, changing src in place
     * and returning the same list.
     */
    private ArrayList<PeerDescription> removeDuplicate(ArrayList<PeerDescription> src, PeerDescription pd) {
        for (int i = 0; i < src.size(); i++) {
            if (pd.getId().equalsIgnoreCase(src.get(i).getId())) {
                src.remove(i);
                return src;
            }
        }
        return src;
    }

    /**
     * Repeats removeDuplicate until a pass removes nothing, so every case-insensitive id match is
     * removed. With three matches it runs four passes, each rescanning from index 0.
     */
    private ArrayList<PeerDescription> removeDuplicates(ArrayList<PeerDescription> src, PeerDescription pd) {
        int oldsize = 0;
        do {
            oldsize = src.size();
            src = removeDuplicate(src, pd);
        } while (src.size() != oldsize);
        return src;
    }

    public void clear() {
        searchedContacts.clear();
    }

    public PeerListWrapper getImageOfContacts(String inputSearchStr) {
        // Uses the same mapping that search applies, so the typed text compares equal to
        // mSearchText when it is the text last searched.
        inputSearchStr = ContactNormalizer.mapSearchInputIfNeed(inputSearchStr);
        if (PRINT_LOG) {
            TraceHelper.printTraceMethodName(true);
        }
        // Null or empty input yields an empty list before any local or server lookup and without
        // touching the search state.
        if (TextUtils.isEmpty(inputSearchStr)) {
            return new PeerListWrapper(new ArrayList<PeerDescription>());
        }
        long startTime = System.currentTimeMillis();
        final ArrayList<PeerDescription> filteredABList = new ArrayList<>();

        // Empty input has already returned above, so this is true for every input that reaches
        // here.
        boolean hasLocalSearchCases = inputSearchStr.length() >= 1;

        performLocalSearch(filteredABList, inputSearchStr);
        // Server results are merged when the input equals the last normalized search text, or when
        // that text mapped to empty and the input equals the raw text given to search. Example,
        // assuming the mapping leaves the text unchanged: search("bob") followed by
        // getImageOfContacts("bob") merges, while a later "bo" shows local matches only.
        if (mSearchText != null && mSearchText.length() == 0 && inputSearchStr != null && mPreviousSearchText != null && inputSearchStr.equals(mPreviousSearchText)
                || (mSearchText != null && inputSearchStr != null && inputSearchStr.equals(mSearchText))) {
            // Make server search if inputSearchStr equals to last search string.
            final ArrayList<PeerDescription> serverlist = new ArrayList<PeerDescription>();

            // Reads the results the native side holds for the last FindUser. A null array is
            // logged and leaves serverlist empty, and empty ids are skipped.
            final String[] peerIds = getJniManager().GetSearchResults();
            if (peerIds == null) {
                Log.e(TAG, "wrong search result");
            } else {
                for (String peerId : peerIds) {
                    if (!TextUtils.isEmpty(peerId)) {
                        final int status = getJniManager().GetStatus(peerId, false);
                        final String displayName = getJniManager().GetDisplayName(peerId);
                        serverlist.add(new PeerDescription(peerId, status, displayName, true)); // use displayname from
                                                                                                // server
                        Log.i(TAG, "Server search Result: id: " + peerId + " dn = " + displayName + " status = " + status);
                    }
                }
            }

            // Drops server entries whose id matches a local match, so a contact found both ways
            // appears once, as its local entry.
            for (PeerDescription pd : filteredABList) {
                removeDuplicates(serverlist, pd);
            }

            filteredABList.addAll(serverlist);
            Log.d("SEARCH_PROBLEM", "ServerList " + serverlist);
        }
        // Set when an entry's id equals the input ignoring case, or when the id's part before the
        // first @ does; for example, input "bob" matches id "Bob@host".
        boolean searchedPeerIsInTheList = false;
        for (PeerDescription pd : filteredABList) {
            if (hasLocalSearchCases) {
                if (!searchedPeerIsInTheList) {
                    final String id = pd.getId();
                    if (inputSearchStr.equalsIgnoreCase(id)) {
                        searchedPeerIsInTheList = true;
                    } else {
                        String[] parts = id.split("@");
                        if (parts.length > 0 && parts[0] != null) {
                            if (inputSearchStr.equalsIgnoreCase(parts[0])) {
                                searchedPeerIsInTheList = true;
                            }
                        }
                    }
                }
            }
        }
        // With no such match, the trimmed input goes to the front of the list as a new entry;
        // whitespace-only input adds nothing.
        if (hasLocalSearchCases && !searchedPeerIsInTheList) {
            if (inputSearchStr.trim().length() > 0) {
                filteredABList.add(0, new PeerDescription(inputSearchStr.trim(), inputSearchStr.trim(), 0));
            }
        }
        long finishTime = System.currentTimeMillis();
        if (App.getConfig().isDebug) {
            Log.e("get new search result", "processing time: " + (finishTime - startTime) + "ms");
        }
        // True only between a successful search call and searchFinished.
        if (mState == SearchState.IN_PROGRESS) {
            // tag 3 marks the "search in progress" item
            filteredABList.add(new PeerDescription(inputSearchStr, inputSearchStr, 3));
        }

        return new PeerListWrapper(filteredABList);
    }

    public boolean isInProgress() {
        return mState == SearchState.IN_PROGRESS;
    }

    /**
     * Appends matches to the caller's list in the order of the sorted contact image and leaves the
     * entries already in that list in place.
     */
    public void performLocalSearch(final ArrayList<PeerDescription> filteredABList, final String inputSearchStr) {
        final ArrayList<PeerDescription> orginalPeerDesc = MyProfile.getContacts().getSortedImageOfContacts().getPeerList();
        Log.i("Search", "orginalPeerDesc cap" + orginalPeerDesc.size());
        for (PeerDescription pd : orginalPeerDesc) {
            if (isSearchedABPeer(pd, inputSearchStr))
                filteredABList.add(pd);
        }
    }

    /**
     * Returns false and changes nothing for null or empty text. Otherwise it records the raw and
     * normalized text, clears searchedContacts and enters IN_PROGRESS. It returns true once
     * FindUser is sent, without waiting for results.
     */
    public boolean search(String peerId) {
        if (PRINT_LOG) {
            TraceHelper.printTraceMethodName(true, peerId);
        }
        if (TextUtils.isEmpty(peerId)) {
            return false;
        }

        mPreviousSearchText = peerId;

        searchedContacts.clear();

        peerId = ContactNormalizer.mapSearchInputIfNeed(peerId);
        mSearchText = peerId;
        mState = SearchState.IN_PROGRESS;

        if (App.getConfig().isDebug) {
            Log.e(TAG, "FindUser peerId = " + mSearchText);
        }

        getJniManager().FindUser("", peerId, "");
        return true;
    }

    /**
     * Must be called when the search ends, or getImageOfContacts keeps appending the in-progress
     * marker.
     */
    public void searchFinished() {
        mState = SearchState.IDLE;
    }

    public int size() {
        return searchedContacts.size();
    }
}
