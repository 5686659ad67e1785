/*
 * Holds one address-book contact: a fixed numeric id, a name, email and phone sets, an optional
 * Group and photo data. The adders skip null or empty strings, and the sets drop duplicates. The
 * string photo setters parse their input and keep the old value when parsing throws. Equality and
 * hashing rest on the id; when both sides carry the has-phone flag, one number from each is also
 * compared. clone copies the sets and the group so the copy can be edited on its own.
 */
package com.vc.data.contacts.common;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;

public class Contact
        implements Cloneable
{
    private final long mId;
    private String mDisplayName;
    private HashSet<String> mEmailList = new HashSet<String>();
    private Group mGroup;
    /**
     * Set only through setHasPhoneNumber; adding or clearing numbers does not change it.
     */
    private boolean mHasPhoneNumber;
    private HashSet<String> mPhoneNumberList = new HashSet<String>();
    private Long mPhotoId;
    private Uri mPhotoThumbnailUri;
    private Uri mPhotoUri;
    private String mLookupKey;

    public Contact(long id)
    {
        this.mId = id;
    }

    public Contact(String id) {
        // Long.parseLong throws NumberFormatException for null or non-numeric text, so no contact
        // is built.
        this.mId = Long.parseLong(id);
    }

    private String getSinglePhoneNumber()
    {
        // Takes whichever number the HashSet yields first, which follows hash order, not insertion
        // order; an empty set gives "".
        Iterator<String> iterator = mPhoneNumberList.iterator();
        if(iterator.hasNext()) {
            return iterator.next();
        }

        return "";
    }

    private boolean hasPhoneNumber() {
        return this.mHasPhoneNumber;
    }

    public void addEmail(String email) {
        if(!TextUtils.isEmpty(email)) {
            this.mEmailList.add(email);
        }
    }

    public void addPhoneNumber(String phoneNumber)
    {
        if(!TextUtils.isEmpty(phoneNumber)) {
            this.mPhoneNumberList.add(phoneNumber);
        }
    }

    public void clearPhones() {
        this.mPhoneNumberList.clear();
    }

    @Override
    public Contact clone() {
        Contact contact = new Contact(this.mId);
        contact.mDisplayName = this.mDisplayName;
        // The email and phone sets and the group are cloned so edits to the copy stay off the
        // original; the Long and Uri fields are shared references.
        contact.mEmailList = (HashSet<String>)this.mEmailList.clone();
        if(this.mGroup != null)
        {
            contact.mGroup = this.mGroup.clone();
        }
        contact.mHasPhoneNumber = this.mHasPhoneNumber;
        contact.mPhoneNumberList = (HashSet<String>)this.mPhoneNumberList.clone();
        contact.mPhotoId = this.mPhotoId;
        contact.mPhotoThumbnailUri = this.mPhotoThumbnailUri;
        contact.mPhotoUri = this.mPhotoUri;
        contact.mLookupKey = this.mLookupKey;
        return contact;
    }

    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof Contact)) {
            return false;
        }

        Contact other = (Contact)o;

        if(other.getId() != this.getId()) {
            return false;
        }

        // Numbers are compared only when both flags are true; otherwise equal ids suffice.
        // Example: same id, numbers {111} and {222}, both flags true gives unequal; either flag
        // false gives equal.
        if (hasPhoneNumber() &&
                other.hasPhoneNumber())
        {
            String phone1 = getSinglePhoneNumber();
            String phone2 = other.getSinglePhoneNumber();
            if (!phone1.equals(phone2)) {
                return false;
            }
        }

        return true;
    }

    public String getDisplayName() {
        return this.mDisplayName;
    }

    public HashSet<String> getEmailList() {
        // Returns the live set, so adds made through it bypass the empty-string check in addEmail.
        return this.mEmailList;
    }

    public Group getGroup() {
        return this.mGroup;
    }

    public long getId() {
        return this.mId;
    }

    public HashSet<String> getPhoneNumberList() {
        return this.mPhoneNumberList;
    }

    /**
     * Made from the id alone, the one part that equals always compares.
     */
    @Override
    public int hashCode()
    {
        return (int) (this.mId ^ (this.mId >>> 32));
    }

    public void setDisplayName(String name) {
        this.mDisplayName = name;
    }

    public void setGroup(Group group) {
        this.mGroup = group;
    }

    public void setHasPhoneNumber(boolean hasPhoneNumber) {
        this.mHasPhoneNumber = hasPhoneNumber;
    }

    public void setLookupKey(String lookupKey) {
        this.mLookupKey = lookupKey;
    }

    public void setPhotoId(Long photoId) {
        this.mPhotoId = photoId;
    }

    public void setPhotoId(String photoId)
    {
        if (!TextUtils.isEmpty(photoId))
        {
            try {
                // A non-numeric string is reported by printStackTrace and leaves the earlier photo
                // id in place; null or empty input is ignored.
                this.mPhotoId = Long.parseLong(photoId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setPhotoThumbnailUri(String photoThumbnailUri)
    {
        if (!TextUtils.isEmpty(photoThumbnailUri))
        {
            try {
                // A parse failure is printed and leaves the previous Uri; empty input is ignored
                // too.
                this.mPhotoThumbnailUri = Uri.parse(photoThumbnailUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setPhotoUri(String photoUri)
    {
        if (!TextUtils.isEmpty(photoUri))
        {
            try {
                this.mPhotoUri = Uri.parse(photoUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString()
    {
        // Builds one tab-indented line per field, then the count and entries of each set. The
        // group prints through Group.toString, which leaves out its member ids.
        StringBuilder sb = new StringBuilder();
        sb.append("Contact:\n");
        sb.append("\tid:").append(mId).append("\n");
        sb.append("\tdisplayName:").append(mDisplayName).append("\n");
        sb.append("\tphotoId:").append(mPhotoId).append("\n");
        sb.append("\tphotoUri:").append(mPhotoUri).append("\n");
        sb.append("\tphotoThumbnailUri:").append(mPhotoThumbnailUri).append("\n");
        sb.append("\tgroup:").append(mGroup).append("\n");
        sb.append("\thasPhoneNumber:").append(mHasPhoneNumber).append("\n");
        sb.append("\tlookupKey:").append(mLookupKey).append("\n");
        sb.append("\temails(").append(mEmailList.size()).append("):\n");
        for (String email : mEmailList) {
            sb.append("\t\t").append(email).append("\n");
        }
        sb.append("\tphoneNumbers(").append(mPhoneNumberList.size()).append("):\n");
        for (String phoneNumber : mPhoneNumberList) {
            sb.append("\t\t").append(phoneNumber).append("\n");
        }
        return sb.toString();
    }
}
