/*
 * Contacts helper for SDK levels 11 to 13, as chosen by getInstance. It fills the shared map from
 * one query of the contacts table with base fields only, reports no profile, and dumps the
 * directory table.
 */
package com.vc.utils.contacts;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import com.vc.data.contacts.common.Contact;

import java.util.HashMap;

@TargetApi(11)
public class PhoneInfoHelper11 extends PhoneInfoHelper {

    protected PhoneInfoHelper11(boolean debugMode) {
        super(debugMode);
    }

    /**
     * Each row updates the map entry for its _ID and creates one if absent. With a null selection
     * every provider contact is added; with an IN selection the pre-seeded ids are filled in. Only
     * the display name, has-phone flag and photo fields are set, and phone numbers and emails are
     * not read.
     */
    @Override
    protected void getBaseContactInfo(Context context, HashMap<String, Contact> map, String selection, String[] selectionArgs) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Contacts.CONTENT_URI, null, selection, selectionArgs, null);
        int displayNameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
        int hasPhoneIndex = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
        int idIndex = cursor.getColumnIndex(Contacts._ID);
        int photoId = cursor.getColumnIndex(Contacts.PHOTO_ID);
        int photoUri = cursor.getColumnIndex(Contacts.PHOTO_URI);
        int photoThumbUri = cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI);
        while (cursor.moveToNext()) {

            String displayName = cursor.getString(displayNameIndex);

            String id = cursor.getString(idIndex);
            String pId = cursor.getString(photoId);

            String pUITitleResId = cursor.getString(photoUri);
            String photoThumbnailUri = cursor.getString(photoThumbUri);

            boolean hasPhone = (cursor.getInt(hasPhoneIndex) > 0);

            if (!map.containsKey(id)) {
                map.put(id, new Contact(id));
            }
            Contact contact = map.get(id);

            contact.setDisplayName(displayName);
            contact.setHasPhoneNumber(hasPhone);

            contact.setPhotoId(pId);
            contact.setPhotoUri(pUITitleResId);
            contact.setPhotoThumbnailUri(photoThumbnailUri);

        }
        cursor.close();
    }

    /**
     * This SDK range reports no profile, so callers get null.
     */
    @Override
    public Contact getProfileInfo(Context context) {
        return null;
    }

    @Override
    protected void printDirectoryInfo(Context context) {
        printDataForUri(context, ContactsContract.Directory.CONTENT_URI);
    }

}
