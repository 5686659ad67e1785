/*
 * Contacts helper for SDK 14 and up, as chosen by getInstance. Besides the base fields it loads
 * every phone number and email of each contact, using extra queries per contact, and it reads the
 * device owner's profile. When an account exists and the stored preference asks for it,
 * putNeedAddAccount is called before the loop and each contact's first phone number is passed to
 * ContactsManager.addField with its display name.
 */
package com.vc.utils.contacts;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.contacts.common.Contact;
import com.vc.data.preference.PreferencesManager;

import java.util.HashMap;

@TargetApi(14)
public class PhoneInfoHelper14 extends PhoneInfoHelper {
    private static final String TAG = PhoneInfoHelper14.class.getSimpleName();
    protected PhoneInfoHelper14(boolean debugMode) {
        super(debugMode);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void getBaseContactInfo(Context context, HashMap<String, Contact> map, String selection, String[] selectionArgs) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Contacts.CONTENT_URI, null, selection, selectionArgs, null);
        int displayNameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
        int hasPhoneIndex = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
        int idIndex = cursor.getColumnIndex(Contacts._ID);
        int photoIdIndex = cursor.getColumnIndex(Contacts.PHOTO_ID);

        int photoUri = cursor.getColumnIndex(Contacts.PHOTO_URI);
        int photoThumbUri = cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI);
        PreferencesManager sPrefs = new PreferencesManager(context);

        // Evaluated once before the loop, and putNeedAddAccount runs before any contact is
        // processed, so the preference is already written even if the loop fails partway.
        boolean isNeedAddAccount = App.checkIsAccountExist() &&  sPrefs.getNeedAddAccount();
        if (isNeedAddAccount) {
            sPrefs.putNeedAddAccount();
        }

        while (cursor.moveToNext()) {

            String displayName = cursor.getString(displayNameIndex);

            String id = cursor.getString(idIndex);
            String pId = cursor.getString(photoIdIndex);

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

            // Phones are queried only when HAS_PHONE_NUMBER is positive. If that query gives null
            // or no row, the flag is set back to false so it matches the numbers actually loaded.
            if (hasPhone) {
                Cursor cursorPhone = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[]{id}, null);

                if (cursorPhone != null && cursorPhone.moveToFirst()) {
                    String phoneNumber = cursorPhone.getString(cursorPhone.getColumnIndex(Phone.DATA1));

                    contact.addPhoneNumber(phoneNumber);

                    // Only the first number of each contact goes to addField; the loop below adds
                    // the remaining numbers to the contact alone.
                    if(isNeedAddAccount) {
                        ContactsManager.addField(context, displayName, phoneNumber);
                    }

                    while (cursorPhone.moveToNext()) {
                        phoneNumber = cursorPhone.getString(cursorPhone.getColumnIndex(Phone.DATA1));
                        contact.addPhoneNumber(phoneNumber);
                    }
                    cursorPhone.close();
                } else {
                    contact.setHasPhoneNumber(false);
                    if (cursorPhone != null) {
                        cursorPhone.close();
                    }
                }
            }
            // Emails are queried for every contact, whatever its phone flag, and each DATA1 value
            // is added in cursor order.
            Cursor cursorEmail = resolver.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[]{id}, null);

            if (cursorEmail != null && cursorEmail.moveToFirst()) {
                do {
                    String email = cursorEmail.getString(cursorEmail.getColumnIndex(Email.DATA1));

                    contact.addEmail(email);
                } while (cursorEmail.moveToNext());
                cursorEmail.close();
            }
            if (cursorEmail != null) {
                cursorEmail.close();
            }
        }

        cursor.close();
    }

    /**
     * Copies the first profile row into ContentValues and converts it; no row or a failed read
     * gives null values and so a null result. The cursor is closed in finally whether or not
     * reading fails.
     */
    @Override
    public Contact getProfileInfo(Context context) {
        String[] projection = new String[] {
                ContactsContract.Profile._ID, ContactsContract.Profile.DISPLAY_NAME, ContactsContract.Profile.PHOTO_ID, ContactsContract.Profile.PHOTO_URI, ContactsContract.Profile.PHOTO_THUMBNAIL_URI

        };
        Cursor cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, projection, null, null, null);

        ContentValues values = null;

        try {
            if (cursor.moveToFirst()) {
                values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Filed get cursor info");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return getProfileContactInfo(values);
    }

    /**
     * Returns null when values or the _ID are absent. Otherwise it builds a Contact keyed by the
     * profile _ID and sets the display name and photo URIs only when non-empty, and the photo id
     * and has-phone flag only when their keys are present. For example, values with _ID 1 and an
     * empty DISPLAY_NAME give a Contact with id 1 and no display name set.
     */
    private Contact getProfileContactInfo(ContentValues values) {
        Contact contact = null;

        if (values == null) {
            return null;
        }

        Long id = null;
        if (values.containsKey(ContactsContract.Profile._ID)) {
            id = values.getAsLong(ContactsContract.Profile._ID);
        }

        if (id == null) {
            return null;
        }

        contact = new Contact(id);

        String tmp = null;

        if (values.containsKey(ContactsContract.Profile.DISPLAY_NAME)) {
            tmp = values.getAsString(ContactsContract.Profile.DISPLAY_NAME);
            if (!TextUtils.isEmpty(tmp)) {
                contact.setDisplayName(tmp);
            }
        }

        if (values.containsKey(ContactsContract.Profile.PHOTO_ID)) {
            contact.setPhotoId(values.getAsLong(ContactsContract.Profile.PHOTO_ID));
        }

        if (values.containsKey(ContactsContract.Profile.PHOTO_URI)) {
            tmp = values.getAsString(ContactsContract.Profile.PHOTO_URI);
            if (!TextUtils.isEmpty(tmp)) {
                contact.setPhotoUri(tmp);
            }
        }

        if (values.containsKey(ContactsContract.Profile.PHOTO_THUMBNAIL_URI)) {
            tmp = values.getAsString(ContactsContract.Profile.PHOTO_THUMBNAIL_URI);
            if (!TextUtils.isEmpty(tmp)) {
                contact.setPhotoThumbnailUri(tmp);
            }
        }

        if (values.containsKey(ContactsContract.Profile.HAS_PHONE_NUMBER)) {
            contact.setHasPhoneNumber(values.getAsBoolean(ContactsContract.Profile.HAS_PHONE_NUMBER));
        }
        return contact;
    }

    @Override
    protected void printDirectoryInfo(Context context) {
        printDataForUri(context, ContactsContract.Directory.CONTENT_URI);
    }

}
