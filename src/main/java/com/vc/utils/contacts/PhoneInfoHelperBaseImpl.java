/*
 * Fills a map of contacts, keyed by contact id, from the Contacts provider on old API levels. The
 * base reader reads only the display name, the phone flag and the photo id for the rows selected.
 * The profile and directory hooks do nothing at these levels.
 */
package com.vc.utils.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;

import com.vc.data.contacts.common.Contact;

import java.util.HashMap;

/**
 * Contact reader for SDK 5 to 10: display name, phone flag and photo id only. Photo URIs,
 * the profile and directories do not exist on these levels.
 */
public class PhoneInfoHelperBaseImpl extends PhoneInfoHelper {

    /**
     * debugMode is passed to the base reader unchanged.
     */
    protected PhoneInfoHelperBaseImpl(boolean debugMode) {
        super(debugMode);
    }

    @Override
    protected void getBaseContactInfo(Context context, HashMap<String, Contact> map, String selection, String[] selectionArgs) {
        ContentResolver resolver = context.getContentResolver();
        // A null projection returns every column, so the indexes below are looked up by name.
        Cursor cursor = resolver.query(Contacts.CONTENT_URI, null, selection, selectionArgs, null);
        int displayNameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
        int hasPhoneIndex = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
        int idIndex = cursor.getColumnIndex(Contacts._ID);
        int photoId = cursor.getColumnIndex(Contacts.PHOTO_ID);
        while (cursor.moveToNext()) {

            String displayName = cursor.getString(displayNameIndex);

            String id = cursor.getString(idIndex);
            // The photo id is read as a string and can be null when the contact has no photo.
            String pId = cursor.getString(photoId);

            // HAS_PHONE_NUMBER holds 0 or 1, so any positive value counts as having a phone.
            boolean hasPhone = (cursor.getInt(hasPhoneIndex) > 0);

            // An existing entry is kept and updated rather than replaced, so details other readers
            // put on the same contact survive.
            if (!map.containsKey(id)) {
                map.put(id, new Contact(id));
            }
            Contact contact = map.get(id);

            contact.setDisplayName(displayName);
            contact.setHasPhoneNumber(hasPhone);

            contact.setPhotoId(pId);
        }
        // The cursor is closed only after the loop has read every row.
        cursor.close();
    }

    @Override
    public Contact getProfileInfo(Context context) {
        // The owner profile exists only from SDK 14; callers get null.
        return null;
    }

    @Override
    protected void printDirectoryInfo(Context context) {
        // Directories exist only from SDK 11; nothing to print here.
    }

}
