/*
 * Keeps the in-memory list of peer descriptions and a separate, process-wide list of conference
 * interlocutor ids. fillContactsList, update and clear each swap a whole new list into the
 * AtomicReference, with the first two having it filled by the JNI manager's UpdateContactList.
 * addNewPeer and delete instead edit the current list in place. Each reader takes the reference
 * once per call, and the getImageOfContacts family and getPeer hand back clones. Interlocutor
 * edits copy the singleton's list, change the copy, then store it with setInterlocutors.
 */
package com.vc.data.contacts;

import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.enums.PeerStatus;
import com.vc.utils.LibUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class PeerStorage
{
    private static final String TAG = PeerStorage.class.getSimpleName();

    /**
     * Whole-list holder: each method calls get once and works on that one list, so a swap by
     * update or fillContactsList during a read does not mix two lists.
     */
    private final AtomicReference<ArrayList<PeerDescription>> mContacts = new AtomicReference<>();
    /**
     * Start times in milliseconds, recorded by waitForAdd and waitForDelete. The reset methods put
     * them back to 0, the initial value, when update sees the list grow or shrink.
     */
    private final AtomicLong mDeleteRequestStartTime                    = new AtomicLong(0);
    private final AtomicLong mAddRequestStartTime                       = new AtomicLong(0);
    private final AtomicReference<String> mDeleteRequestLastId          = new AtomicReference<>("");
    private final AtomicReference<String> mAddRequestLastId             = new AtomicReference<>("");

    /**
     * Debug switch: when true, fillContactsList logs every arrived display name through
     * checkContactsFromJni.
     */
    private static final boolean CHECK_CONTACTS_FROM_JNI = false;

    public PeerStorage()
    {
        mContacts.set(new ArrayList<PeerDescription>());
    }

    private void checkContactsFromJni(ArrayList<PeerDescription> contactsList)
    {
        for(int i = 0; i < contactsList.size(); i++) {
            Log.i("ContactsArrived", contactsList.get(i).getDisplayName());
        }
    }

    private List<String> getConferenceInterlocutors()
    {
        return ConferenceInterlocutors.getInstance().getInterlocutors();
    }

    private void resetAddWait()
    {
        mAddRequestStartTime.set(0);
    }

    private void resetDeleteWait()
    {
        mDeleteRequestStartTime.set(0);
    }

    public void addConferenceInterlocutor(String userId)
    {
            // Works on a clone so the stored list is only replaced through setInterlocutors; an id
            // already present leaves the stored list untouched.
            ArrayList<String> tmpAdd = (ArrayList)ConferenceInterlocutors.getInstance().getInterlocutors().clone();

            if(!tmpAdd.contains(userId))
            {
                tmpAdd.add(userId);
                ConferenceInterlocutors.getInstance().setInterlocutors(tmpAdd);
            }
    }

    public void addNewPeer(String peerId)
    {
        // Name and status are read once here from LibUtils. The entry is appended to the current
        // list in place rather than swapped in, and no duplicate check is made.
        String peerName = LibUtils.getInstance().getDisplayName(peerId);
        int peerStatus = LibUtils.getInstance().getStatus(peerId, true);
        PeerDescription peerDesc = new PeerDescription(peerId, peerStatus, peerName, false);

        mContacts.get().add(peerDesc);
    }

    public void clear()
    {
        // A fresh list replaces the old one, so a list already returned by getContactList keeps
        // its entries.
        mContacts.set(new ArrayList<PeerDescription>());
        ConferenceInterlocutors.getInstance().clearInterlocutors();
    }

    public void clearConferenceInterlocutors()
    {

    }

    public void delete(String peerId)
    {
        ArrayList<PeerDescription> list = mContacts.get();

        for(PeerDescription contact : list) {
            // The id match ignores case and only the first match is removed. Breaking right after
            // remove stops the for-each iterator from continuing over the changed list, which
            // would throw ConcurrentModificationException.
            if(contact.getId().equalsIgnoreCase(peerId)) {
                list.remove(contact);
                break;
            }
        }
    }

    public void fillContactsList()
    {
        ArrayList<PeerDescription> contactsList = new ArrayList<>();
        // The JNI manager fills the empty list passed in, and it is stored only after filling, so
        // readers of mContacts get it complete.
        App.getManagers().getAppLogic().getJniManager().UpdateContactList(contactsList);

        mContacts.set(contactsList);

        if(CHECK_CONTACTS_FROM_JNI)
        {
            checkContactsFromJni(contactsList);
        }
    }

    // можно переписать на Collections.unmodifiableList
    public ArrayList<PeerDescription> getContactList()
    {
        // Returns the live list, not a copy: caller changes reach the storage, and after the next
        // fill, update or clear this list is no longer the stored one.
        return mContacts.get();
    }

    public PeerListWrapper getImageOfContacts()
    {
        // Each entry is cloned, so callers can change the returned descriptions without touching
        // the stored ones.
        ArrayList<PeerDescription> contactsList = mContacts.get();

        ArrayList<PeerDescription> list = new ArrayList<>(contactsList.size());
        for(PeerDescription description : contactsList){
            list.add(description.clone());
        }

        return new PeerListWrapper(list);
    }

    public PeerListWrapper getImageOfContacts(int status)
    {
        ArrayList<PeerDescription> contactsList = mContacts.get();
        ArrayList<PeerDescription> list = new ArrayList<>(contactsList.size());

        for(PeerDescription description : contactsList)
        {
            if(description.getStatus() == status){
                list.add(description.clone());
            }
        }

        return new PeerListWrapper(list);
    }

    public PeerListWrapper getImageOfContacts(List<String> excludeList, int status)
    {
        ArrayList<PeerDescription> contactsList = mContacts.get();

        ArrayList<PeerDescription> list = new ArrayList<>(contactsList.size());
        for(PeerDescription description : contactsList)
        {
            // Uses List.contains, so ids must match exactly, including case, unlike the
            // case-insensitive lookups elsewhere here. An entry passes only if it is absent from
            // excludeList and its status equals status.
            if(!excludeList.contains(description.getId()))
            {
                if(description.getStatus() == status){
                    list.add(description.clone());
                }
            }
        }

        return new PeerListWrapper(list);
    }

    public PeerListWrapper getImageOfContactsIn(List<String> includeList, int status)
    {
        ArrayList<PeerDescription> contactsList = mContacts.get();

        ArrayList<PeerDescription> list = new ArrayList<>(contactsList.size());
        for(PeerDescription description : contactsList)
        {
            if(includeList.contains(description.getId()))
            {
                if(description.getStatus() == status){
                    list.add(description.clone());
                }
            }
        }

        return new PeerListWrapper(list);
    }

    public PeerWrapper getPeer(String id)
    {
        PeerDescription peerDescription = null;

        // A null or empty id skips the search, and a miss yields the same result: a PeerWrapper
        // around null.
        if (!TextUtils.isEmpty(id))
        {
            for (PeerDescription description : mContacts.get())
            {
                if (description.getId().equalsIgnoreCase(id)) {
                    peerDescription = description.clone();
                    break;
                }
            }
        }

        return new PeerWrapper(peerDescription);
    }

    public int getPeerStatus(String peerId)
    {
        for(PeerDescription contact : mContacts.get()) {
            if(contact.getId().equalsIgnoreCase(peerId)) {
                // A peer found in the list is queried by its stored id with false; an unknown id
                // is passed through as given, with true.
                return App.getManagers().getAppLogic().getJniManager().GetStatus(contact.getId(), false);
            }
        }

        return App.getManagers().getAppLogic().getJniManager().GetStatus(peerId, true);
    }

    public PeerListWrapper getSortedImageOfContacts()
    {
        PeerListWrapper plw = getImageOfContacts();
        ArrayList<PeerDescription> unorderedList = plw.getPeerList();

        if(App.getConfig().isShowContacts)
        {
            Log.e("-----------Contacts-----------", "origin");
            for(int i = 0; i < unorderedList.size(); i++){
                Log.e("" + i, unorderedList.get(i).toString());
            }
            Log.e("-----------Contacts-----------", "origin");
        }

        // Sorts the cloned list by PeerDescription's own compareTo, so the stored list keeps its
        // order.
        Collections.sort(unorderedList);

        if(App.getConfig().isShowContacts)
        {
            Log.e("-----------Contacts-----------", "sorted");
            for(int j = 0; j < unorderedList.size(); j++){
                Log.e("" + j, unorderedList.get(j).toString());
            }
            Log.e("-----------Contacts-----------", "sorted");
        }

        return new PeerListWrapper(unorderedList);
    }

    public boolean isInAb(String peerID)
    {
        if(peerID != null)
        {
            // True for any id present in the list, whatever its in-AB flag; isPeerInAb also checks
            // that flag.
            for(PeerDescription contact : mContacts.get()) {
                if(contact.getId().equalsIgnoreCase(peerID)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPeerInAb(String id)
    {
        PeerDescription contact = null;
        for(PeerDescription description : mContacts.get())
        {
            if(description.getId().equalsIgnoreCase(id))
            {
                contact = description;
                break;
            }
        }
        // Needs both a case-insensitive id match and the entry's isInAB flag. A null id matches
        // nothing, since equalsIgnoreCase returns false for null.
        return contact != null && contact.isInAB();
    }

    public void removeConferenceInterlocutor(String userId)
    {
            ArrayList<String> tmpRemove = (ArrayList)ConferenceInterlocutors.getInstance().getInterlocutors().clone();
            // Removes the first equal id only; an absent id still rewrites the stored list with
            // the same contents.
            tmpRemove.remove(userId);
            ConferenceInterlocutors.getInstance().setInterlocutors(tmpRemove);
    }

    public int size()
    {
        return mContacts.get().size();
    }

    public void update()
    {
        // The old size is read before the swap so the change can be measured: 10 then 12 resets
        // only the add wait, 12 then 10 only the delete wait, and equal sizes reset neither.
        int oldSize = mContacts.get().size();

        ArrayList<PeerDescription> cl = new ArrayList<>();
        App.getManagers().getAppLogic().getJniManager().UpdateContactList(cl);
        mContacts.set(cl);

        int newSize = cl.size();

        Log.d(TAG, "update: NewSize: " + newSize + " OldSize: " + oldSize);

        if(newSize > oldSize)
        {
            MyProfile.getContacts().resetAddWait();
        }

        if(newSize < oldSize)
        {
            MyProfile.getContacts().resetDeleteWait();
        }

        if(App.getConfig().isShowContactsUpdate){
            Log.e(TAG, "update contasts. size = " + newSize + ", added " + (newSize - oldSize));
        }
    }

    public List<String> updateConferenceInterlocutors()
    {
        ArrayList<String> tmpClean = (ArrayList<String>)ConferenceInterlocutors.getInstance().getInterlocutors().clone();

        // Iterator.remove drops entries mid-loop without a ConcurrentModificationException; ids
        // whose status maps to INVALID, LOGOFF or UNDEFINED are dropped.
        for(Iterator<String> iterator = tmpClean.iterator(); iterator.hasNext(); )
        {
            String userId = iterator.next();
            int status = App.getManagers().getAppLogic().getJniManager().GetStatus(userId, false);
            PeerStatus peerStatus = PeerStatus.getType(status);
            if (PeerStatus.INVALID.equals(peerStatus) || PeerStatus.LOGOFF.equals(peerStatus) || PeerStatus.UNDEFINED.equals(peerStatus))
            {
                iterator.remove();
            }
        }

        ConferenceInterlocutors.getInstance().setInterlocutors(tmpClean);

        return getConferenceInterlocutors();
    }

    public void waitForAdd(String id)
    {
        // Records when an add was requested and for which id; update later clears only the time,
        // not the id.
        this.mAddRequestStartTime.set(System.currentTimeMillis());
        this.mAddRequestLastId.set(id);
    }

    public void waitForDelete(String id)
    {
        this.mDeleteRequestStartTime.set(System.currentTimeMillis());
        this.mDeleteRequestLastId.set(id);
    }

    /**
     * Process-wide holder of interlocutor ids, created on the first getInstance call by the static
     * initialiser of the nested holder class.
     */
    public static class ConferenceInterlocutors
    {
        ArrayList<String> interlocutorsList = new ArrayList<>();

        void clearInterlocutors()
        {
            if(interlocutorsList != null)
            {
                interlocutorsList = new ArrayList<>();
            }
        }

        ArrayList<String> getInterlocutors()
        {
            return interlocutorsList;
        }

        void setInterlocutors(ArrayList<String> in)
        {

            // A non-empty current list is replaced before copying, so the result holds exactly the
            // ids of in: [a] then [b, c] gives [b, c]. An empty current list is filled in place.
            if(interlocutorsList.size() > 0)
            {
                interlocutorsList = new ArrayList<>();
            }

            for(String user : in)
            {
                if(interlocutorsList != null)
                {
                    interlocutorsList.add(user);
                }
            }
        }

        private ConferenceInterlocutors() {}

        public static ConferenceInterlocutors getInstance() {
            return SingltonHolder.INSTANCE;
        }

        private static class SingltonHolder {
            private static ConferenceInterlocutors INSTANCE = new ConferenceInterlocutors();
        }
    }
}
