/*
 * Keeps the current list of conference participants as one list held in an AtomicReference, and
 * replaces that list whole rather than editing it. update() gets a fresh roster from the JNI
 * manager, stores it, then checks every entry and logs how the size changed. Each read method
 * takes one snapshot of the reference, so it never mixes two rosters; clear() goes back to an
 * empty list.
 */
package com.vc.data.contacts;

import android.util.Log;

import com.vc.app.App;
import com.vc.utils.log.TextDumpHelper;
import com.vc.utils.log.TraceHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ConferencePeerStorage
{
    private static final String TAG                   = ConferencePeerStorage.class.getSimpleName();
    
    /**
     * When true, update() checks each received entry and throws on a null entry or on one without
     * a peer id.
     */
    private static final boolean CHECK_CONTACTS_FROM_JNI = true;

    /**
     * Never null: the constructor and clear() each store a new empty list, and update() stores a
     * list it created itself.
     */
    private final AtomicReference<ArrayList<PeerConference>> mContacts;

    public ConferencePeerStorage()
    {
        mContacts = new AtomicReference<ArrayList<PeerConference>>(new ArrayList<PeerConference>());
    }

    public void clear()
    {
        mContacts.set(new ArrayList<PeerConference>());
    }

    public ArrayList<String> getIdList()
    {
        ArrayList<PeerConference> contacts = mContacts.get();
        ArrayList<String> list = new ArrayList<String>(contacts.size());
        for(PeerConference iter: contacts) {
            list.add(iter.getPeerId());
        }
        return list;
    }

    public ArrayList<PeerConference> getImageOfContacts()
    {
        // The reference is read once, so the loop below works on a single roster even if update()
        // swaps in another one meanwhile.
        ArrayList<PeerConference> contacts = mContacts.get();
        ArrayList<PeerConference> list = new ArrayList<PeerConference>(contacts.size());

        for(PeerConference iter: contacts)
        {
            // Clones are returned, so callers can change their copies without touching the stored
            // PeerConference objects.
            list.add(iter.clone());
        }
        return list;
    }

    public int size()
    {
        return mContacts.get().size();
    }

    public void update()
    {
        ArrayList<PeerConference> oldContacts = mContacts.get();
        final int oldSize = oldContacts.size();

        ArrayList<PeerConference> newContacts = new ArrayList<PeerConference>();
        // The empty list is passed in, and whatever it holds afterwards becomes the new roster.
        App.getManagers().getAppLogic().getJniManager().UpdateConferencePeerList(newContacts);
        TraceHelper.print(" "+TextDumpHelper.dump(newContacts));

        // The new list is stored before the checks below, so if a bad entry throws, readers
        // already see the new list.
        mContacts.set(newContacts);
        final int newSize = newContacts.size();

        // Test data in contact list 
        if (CHECK_CONTACTS_FROM_JNI) {
            for (int i=0 ; i < newContacts.size(); ++i) {
                TraceHelper.print("contact "+i+" "+newContacts.get(i));
                PeerConference contact = newContacts.get(i);

                // Check contact & PeerId ID 
                if (contact == null || contact.getPeerId() == null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("bad ").append(i).append(" contact received = ");
                    sb.append(contact);
                    sb.append(". new contact list size = ").append(newSize);
                    sb.append(" old contact list size = ").append(oldSize);
                    // The old entry at the same index is added only when the old list was that
                    // long; with an old size of 2 and a bad index of 3, nothing is added.
                    if (i < oldSize)
                        sb.append(" old ").append(i).append(" contact = ").append(oldContacts.get(i));
                    throw new IllegalArgumentException(sb.toString());
                }
            }
        }
        // "added" is newSize minus oldSize, so it is negative when participants left: 5 before and
        // 3 after logs -2.
        if (App.getConfig().isShowContactsUpdate)
            Log.e(TAG, "update contasts. size = " + newSize+", "+"added "+(newSize - oldSize));
    }
}
