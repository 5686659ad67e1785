/*
 * Reads address-book contacts through a fake contacts provider registered under the contacts
 * authority, then checks the group, emails and phone numbers attached to the contact. The same
 * contact list is turned into server aliases and normalised in place, and both results are
 * compared for one region. A second test shows contacts with the same id are equal and collapse in
 * a set.
 */
package com.vc.utils.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Pair;

import com.vc.app.App;
import com.vc.data.contacts.common.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Address-book contacts are read from the contacts provider with their group, phones and
 * emails, and their numbers are normalised (international form, duplicates and invalid ones
 * dropped; E164 in the aliases sent to the server).
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookContactsTest {

    /** The device's address book: group 1 "Friends" holds contact 7, Ann, with two phones and a mail. */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            MatrixCursor c;
            if (path.equals("/groups")) {
                c = new MatrixCursor(new String[]{"_id", "title", "account_name", "account_type", "sourceid"});
                c.addRow(new Object[]{"1", "Friends", "me", "local", "s1"});
            } else if (path.equals("/data")) {
                c = new MatrixCursor(new String[]{"data1", "contact_id"});
                c.addRow(new Object[]{"1", "7"});
            } else if (path.equals("/contacts")) {
                c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number", "photo_id", "photo_uri", "photo_thumb_uri"});
                c.addRow(new Object[]{"7", "Ann", 1, null, null, null});
            } else if (path.equals("/data/phones")) {
                c = new MatrixCursor(new String[]{"data1"});
                // This number and the next are the same number, written in national and
                // international form, so normalising collapses them into one.
                c.addRow(new Object[]{"8 (912) 345-67-89"});
                c.addRow(new Object[]{"+7 912 3456789"});
                // "12" is too short to be a valid number, and neither the aliases nor the
                // normalised list contain it.
                c.addRow(new Object[]{"12"});
            } else if (path.equals("/data/emails")) {
                c = new MatrixCursor(new String[]{"data1"});
                c.addRow(new Object[]{"ann@example.com"});
            } else {
                c = new MatrixCursor(new String[]{"_id"});
            }
            return c;
        }

        /**
         * Returning true lets the provider be created successfully.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsAreReadAndTheirNumbersNormalised() {
        Application app = RuntimeEnvironment.getApplication();
        App.AppContext = app;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Registering under ContactsContract.AUTHORITY makes the resolver's contacts queries reach
        // this provider.
        Robolectric.buildContentProvider(AddressBook.class).create(info);

        ArrayList<Contact> contacts = PhoneInfoHelper.getInstance().getContacts(app);

        assertEquals(1, contacts.size());
        Contact ann = contacts.get(0);
        assertEquals("Ann", ann.getDisplayName());
        assertEquals("Friends", ann.getGroup().title);
        assertEquals(Collections.singleton("ann@example.com"), ann.getEmailList());

        Pair<String[], String[]> aliases = InternalAliasesHelper.createAliases(contacts, "RU");
        // The aliases keep both E164 copies of the duplicated number and drop the invalid one,
        // giving one mail alias and two phone aliases.
        assertArrayEquals(new String[]{"#mailto:ann@example.com", "#tel:+79123456789", "#tel:+79123456789"}, aliases.first);
        // Each alias is paired with the id of the contact it came from, which here is 7 for all
        // three.
        assertArrayEquals(new String[]{"7", "7", "7"}, aliases.second);

        ContactNormalizer.normalizeOrDropNumbers(contacts, "RU");
        // After normalisation only one number remains, in formatted international form.
        assertEquals(Collections.singleton("+7 912 345-67-89"), ann.getPhoneNumberList());
    }

    @Test
    public void equalContactsCollapseInASet() {
        Contact ann = new Contact(7);
        ann.setDisplayName("Ann");
        Contact renamed = new Contact(7);
        renamed.setDisplayName("Ann Smith");
        renamed.setHasPhoneNumber(true);
        renamed.addPhoneNumber("+12025550123");
        Set<Contact> contacts = new HashSet<>();
        contacts.add(ann);
        contacts.add(renamed);
        // The two contacts differ in name and phones but share id 7, yet they compare equal and
        // the set keeps one.
        assertEquals(ann, renamed);
        assertEquals(1, contacts.size());
    }
}
