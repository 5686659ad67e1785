/*
 * Describes a contact group whose id, title, account name, account type and source id are fixed at
 * construction; the id must be non-empty. The member contact id set is optional. It stays null,
 * reported as detached, until addContactId creates it or setContactIdList supplies one. clone
 * copies that set so the copy's members can change separately.
 */
package com.vc.data.contacts.common;

import android.text.TextUtils;

import java.util.HashSet;

public class Group
        implements Cloneable
{
    public final String id;
    public final String title;
    private final String accountName;
    private final String accountType;
    private final String sourceId;
    /**
     * Null means no member list is attached; getContactCount then reports 0.
     */
    private HashSet<String> mContactIdList;

    public Group(String id, String title, String accountName,
                 String accountType, String sourceId)
    {
        if(TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("Group id should not be empty");
        }
        this.id = id;
        this.title = title;
        this.accountName = accountName;
        this.accountType = accountType;
        this.sourceId = sourceId;
    }

    /**
     * Used only by clone to carry an already copied set, after the public constructor's id check.
     */
    private Group(String id, String title, String accountName,
                  String accountType, String sourceId, HashSet<String> contactIds)
    {
        this(id, title, accountName, accountType, sourceId);
        this.mContactIdList = contactIds;
    }

    public void addContactId(String contactId) {
        // Rejects null or empty ids with IllegalArgumentException and creates the set on first
        // use; duplicates are dropped by the set.
        if(TextUtils.isEmpty(contactId)) {
            throw new IllegalArgumentException("Contact id should not be empty");
        }
        if(this.mContactIdList == null) {
            this.mContactIdList = new HashSet<String>();
        }
        this.mContactIdList.add(contactId);
    }

    /**
     * Protected, yet Contact can call it because both share a package; a detached group clones to
     * a detached group.
     */
    @Override
    protected Group clone() {
        HashSet<String> contactList = null;
        if(this.mContactIdList != null) {
            contactList = (HashSet<String>)this.mContactIdList.clone();
        }
        Group group = new Group(this.id, this.title, this.accountName,
                this.accountType, this.sourceId, contactList);

        return group;
    }

    public String dump()
    {
        final boolean contactIdListAttached = isContactIdListAttached();
        final StringBuilder sb = new StringBuilder();
        sb.append("Group [id=").append(id)
                .append(", title=").append(title)
                .append(", accountName=").append(accountName)
                .append(", accountType=").append(accountType)
                .append(", sourceId=").append(sourceId)
                .append(", contactIdListAttached=").append(contactIdListAttached);
        // Unlike toString, lists every member id on its own indented line when a set is attached.
        if(contactIdListAttached)
        {
            sb.append("\n\tcontacts(").append(mContactIdList.size()).append("):");
            for(String contactId : mContactIdList)
            {
                sb.append("\n\t\t").append(contactId);
            }
        }
        sb.append("\n]");
        return sb.toString();
    }

    public int getContactCount() {
        return (this.mContactIdList != null ? this.mContactIdList.size() : 0);
    }

    public HashSet<String> getContactIdList() {
        return this.mContactIdList;
    }

    public boolean isContactIdListAttached() {
        return (this.mContactIdList != null);
    }

    /**
     * Stores the caller's set as is, with no copy; passing null detaches the list.
     */
    public void setContactIdList(HashSet<String> list) {
        this.mContactIdList = list;
    }

    @Override
    public String toString() {
        final boolean contactIdListAttached = isContactIdListAttached();
        final StringBuilder sb = new StringBuilder();
        sb.append("Group [id=").append(id)
                .append(", title=").append(title)
                .append(", accountName=").append(accountName)
                .append(", accountType=").append(accountType)
                .append(", sourceId=").append(sourceId)
                .append(", contactIdListAttached=").append(contactIdListAttached)
                .append("]");
        return sb.toString();
    }
}
