/*
 * Reads the device address book through the Android contacts provider and turns it into Contact
 * and Group objects, with a privacy gate deciding how much is exposed. getInstance picks a
 * subclass by SDK level, and each subclass fills contact details in getBaseContactInfo. Groups are
 * read first: getGroups queries the groups table and, when asked, attachContactsToGroups fills
 * each group's contact id set from membership rows. getContacts then turns those ids into an IN
 * selection, pre-seeds a map with one Contact per id and tags each contact with its group.
 * isNeedProtectPrivateInfo is checked on each call, so results depend on debug mode and the
 * device's Android ID, while the print and show methods only read or dump provider data.
 */
package com.vc.utils.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.vc.data.contacts.common.Contact;
import com.vc.data.contacts.common.Group;
import com.vc.hwlib.DeviceInfo;
import com.vc.utils.db.QueryBuilder;
import com.vc.utils.log.TraceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Subclasses supply the contacts query, profile reading and directory dump; the constructor is
 * protected, so instances come from getInstance.
 */
public abstract class PhoneInfoHelper {
    private static final String TAG = PhoneInfoHelper.class.getSimpleName();

    protected static final boolean PRINT_LOG = false;

    /**
     * Bound to the single groupFilter argument in getGroups, so only groups whose title equals it
     * exactly are returned.
     */
    private static final String GROUPS_TITLE_SELECTION = ContactsContract.Groups.TITLE + " = ?";

    /**
     * The only group title getGroups will serve while private info is protected; any other filter,
     * including none, yields an empty list.
     */
    private static final String MY_TEST_PUBLIC_ACCESS_GROUP = "MTPA";

    /**
     * Android ID values for which isNeedProtectPrivateInfo reports true outside debug mode; filled
     * once in the static block and only read afterwards.
     */
    private static final HashSet<String> MY_DEVICE_ANDROID_ID_SET = new HashSet<String>();

    static {
        MY_DEVICE_ANDROID_ID_SET.add("6555f487ca92921d");
        MY_DEVICE_ANDROID_ID_SET.add("6a6c0ef8209a1176");
        MY_DEVICE_ANDROID_ID_SET.add("df46ab01a5dcdb63");
    }

    /**
     * Fixed at construction; when true, isNeedProtectPrivateInfo returns false without reading the
     * device ID, so every group and contact is visible.
     */
    private final boolean mDebugMode;

    /**
     * Always builds a non-debug helper, so the privacy gate stays active; a new instance is made
     * on each call.
     */
    public static PhoneInfoHelper getInstance() {
        return getInstance(false);
    }

    /**
     * Chooses by Build.VERSION.SDK_INT: below 5 throws, 5 to 10 gets PhoneInfoHelperBaseImpl, 11
     * to 13 gets PhoneInfoHelper11, and 14 and up gets PhoneInfoHelper14. For example, SDK 13
     * fails the < 11 test and passes < 14, giving PhoneInfoHelper11.
     */
    private static PhoneInfoHelper getInstance(boolean debugMode) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion < 5) {
            throw new UnsupportedOperationException("Unsupported contact handling for pre Eclair OS");
        } else if (sdkVersion < 11) {
            return new PhoneInfoHelperBaseImpl(debugMode);
        } else if (sdkVersion < 14) {
            return new PhoneInfoHelper11(debugMode);
        } else {
            return new PhoneInfoHelper14(debugMode);
        }
    }

    /**
     * Loads the contacts listed in the group's id set and tags them with that group. Because
     * getContactsById pre-seeds a Contact for each id, ids the provider no longer has still come
     * back as bare Contact objects. An empty set leaves the query unfiltered, so in the shown
     * subclasses every provider contact is returned and only the listed ones get the group.
     */
    public ArrayList<Contact> getContacts(Context context, Group group) {
        HashSet<String> contactsIdSet = group.getContactIdList();
        HashMap<String, Contact> map = getContactsById(context, contactsIdSet);

        for (String id : contactsIdSet) {
            if (map.containsKey(id)) {
                Contact contact = map.get(id);
                contact.setGroup(group);
            }
        }
        return new ArrayList<Contact>(map.values());
    }

    /*
     * Получить контакты из групп
     */
    public ArrayList<Contact> getContacts(Context context) {
        // The same privacy check drives both arguments. When protected, getGroups returns at most
        // the MY_TEST_PUBLIC_ACCESS_GROUP group and skipRestContacts is true, so only its members
        // load. Otherwise all groups come back, the id set stays null and every contact is
        // queried.
        return getContacts(context, getGroups(context), isNeedProtectPrivateInfo());
    }

    /**
     * Without skipRestContacts the id set stays null and getContactsById queries the provider
     * unfiltered. With it, only ids from groups with attached lists are requested.
     */
    public ArrayList<Contact> getContacts(Context context, ArrayList<Group> groups, boolean skipRestContacts) {
        HashSet<String> contactsIdSet = null;
        if (skipRestContacts) {
            // Only groups with an attached id list contribute; if none do, the set is empty and
            // no contacts are returned.
            contactsIdSet = getContactIdSet(groups);
            if (contactsIdSet.isEmpty()) {
                return new ArrayList<Contact>();
            }
        }

        HashMap<String, Contact> map = getContactsById(context, contactsIdSet);

        for (Group group : groups) {
            // A contact id listed by several groups gets setGroup called once per group, in the
            // order of the groups list.
            for (String id : group.getContactIdList()) {
                if (map.containsKey(id)) {
                    Contact contact = map.get(id);
                    contact.setGroup(group);
                }
            }
        }
        return new ArrayList<Contact>(map.values());
    }

    /*
     * Возвращает whitelist address book
     */
    public ArrayList<Group> getGroups(Context context) {
        // Under protection the filter is the MY_TEST_PUBLIC_ACCESS_GROUP title, which getGroups
        // lets through; otherwise the null filter selects all groups. Id lists are always attached
        // here.
        return getGroups(context, isNeedProtectPrivateInfo() ? MY_TEST_PUBLIC_ACCESS_GROUP : null, true);
    }

    /**
     * Unions the ids of groups whose lists are attached. The set drops duplicates, so a contact in
     * two groups is requested once; groups without a list add nothing.
     */
    protected HashSet<String> getContactIdSet(ArrayList<Group> groups) {
        HashSet<String> contactsIdSet = new HashSet<String>();
        for (Group group : groups) {
            if (group.isContactIdListAttached()) {
                contactsIdSet.addAll(group.getContactIdList());
            }
        }
        return contactsIdSet;
    }

    /**
     * Subclasses run the contacts query with this selection and fill map, adding entries for rows
     * not yet present. selection and selectionArgs are both null when no ids were given.
     */
    protected abstract void getBaseContactInfo(Context context, HashMap<String, Contact> map, String selection, String[] selectionArgs);

    /**
     * A non-empty set becomes an IN selection on Contacts._ID with one argument per id; for
     * example, three ids give three selectionArgs in set iteration order. A null or empty set
     * leaves both null. The map is seeded before the query so callers can look up every requested
     * id.
     */
    private HashMap<String, Contact> getContactsById(Context context, HashSet<String> contactsIdSet) {
        String selection = null;
        String[] selectionArgs = null;

        if (contactsIdSet != null && contactsIdSet.size() > 0) {
            int size = contactsIdSet.size();
            selection = QueryBuilder.createInStatement(ContactsContract.Contacts._ID, size);
            selectionArgs = contactsIdSet.toArray(new String[size]);
        }
        HashMap<String, Contact> map = new HashMap<String, Contact>();
        if (contactsIdSet != null) {
            for (String contactId : contactsIdSet) {
                map.put(contactId, new Contact(contactId));
            }
        }

        getBaseContactInfo(context, map, selection, selectionArgs);
        return map;
    }

    /**
     * Returns provider groups, optionally narrowed to one exact title, and with attachIdLists
     * rebuilds each group's contact id set from membership rows.
     */
    public ArrayList<Group> getGroups(Context context, String groupFilter, boolean attachIdLists) {
        ArrayList<Group> groups = new ArrayList<Group>();

        // For example, protected with groupFilter null returns empty before any query, protected
        // with the MY_TEST_PUBLIC_ACCESS_GROUP title continues to a title-filtered query, and
        // unprotected always continues.
        if (isNeedProtectPrivateInfo() && (TextUtils.isEmpty(groupFilter) || !groupFilter.equals(MY_TEST_PUBLIC_ACCESS_GROUP))) {
            return groups;
        }

        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(groupFilter)) {
            selection = GROUPS_TITLE_SELECTION;
            selectionArgs = new String[]{groupFilter};
        }
        ContentResolver resolver = context.getContentResolver();

        String[] projection = new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.ACCOUNT_TYPE, ContactsContract.Groups.SOURCE_ID};

        Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, projection, selection, selectionArgs, null);
        // Column indexes are looked up once, and all five projected columns are copied as strings
        // into each Group.
        int groupIdInfo = cursor.getColumnIndex(ContactsContract.Groups._ID);
        int groupDisplayInfo = cursor.getColumnIndex(ContactsContract.Groups.TITLE);
        int groupNameInfo = cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME);
        int groupTypeInfo = cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE);
        int groupSourceId = cursor.getColumnIndex(ContactsContract.Groups.SOURCE_ID);

        while (cursor.moveToNext()) {
            String id = cursor.getString(groupIdInfo);
            String groupTitle = cursor.getString(groupDisplayInfo);
            String groupName = cursor.getString(groupNameInfo);
            String groupType = cursor.getString(groupTypeInfo);
            String sourceId = cursor.getString(groupSourceId);
            Group group = new Group(id, groupTitle, groupName, groupType, sourceId);
            groups.add(group);
        }
        // Closed before attachContactsToGroups opens its own query on the data table.
        cursor.close();

        if (attachIdLists) {
            attachContactsToGroups(context, groups);
        }
        return groups;
    }

    /**
     * Returns the device owner's profile as a Contact; the shown implementations return null when
     * they have none.
     */
    public abstract Contact getProfileInfo(Context context);

    /**
     * Resets every group's id set first, so repeated calls don't accumulate stale ids. It then
     * fetches all membership rows for these group ids in one IN query and routes each row's
     * CONTACT_ID to its group through the id-keyed map. The variable named email holds that
     * contact id.
     */
    private void attachContactsToGroups(Context context, ArrayList<Group> groups) {
        HashMap<String, Group> groupsWithContactId = new HashMap<String, Group>();

        String[] dataProjection = new String[]{ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID};

        int size = groups.size();
        String[] ids = new String[size];
        for (int i = 0; i < size; i++) {
            Group group = groups.get(i);
            group.setContactIdList(new HashSet<String>());
            ids[i] = group.id;
            groupsWithContactId.put(group.id, group);
        }

        String selection = QueryBuilder.createInStatement(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, size);

        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, dataProjection, selection, ids, null);
        int groupIdInfo = cursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID);
        int contactId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID);

        while (cursor.moveToNext()) {
            String email = cursor.getString(contactId);
            // The key is the GROUP_ROW_ID string, matched against the group.id strings put into
            // the map above.
            Group group = groupsWithContactId.get(cursor.getString(groupIdInfo));
            group.addContactId(email);
        }
        cursor.close();
    }

    /**
     * Builds a second helper with the given debugMode, so passing true bypasses the privacy gate
     * for its profile, contacts and groups reads. The getGroups call with a null filter runs on
     * this instance under its own mode. Only the contacts are used, passed to
     * InternalAliasesHelper.createAliases with the user's country; the other results are
     * discarded.
     */
    protected void printTestContactSend(Context context, boolean debugMode) {
        TraceHelper.printTraceMethodName("fullInfo = " + debugMode);
        PhoneInfoHelper infoHelper = PhoneInfoHelper.getInstance(debugMode);

        infoHelper.getProfileInfo(context);
        ArrayList<Contact> contacts = infoHelper.getContacts(context);
        getGroups(context, null, true);
        infoHelper.getGroups(context);
        InternalAliasesHelper.createAliases(contacts, DefaultCountry.getUserCountry());
    }

    /**
     * Reads the name columns of every data row for one contact and discards them.
     * getColumnIndexOrThrow throws IllegalArgumentException before the loop if a column is
     * missing; per-row read failures are printed and the loop continues.
     */
    protected void showNames(Context context, String id) {
        String selection = Data.CONTACT_ID + " = ?";

        Cursor names = context.getContentResolver().query(Data.CONTENT_URI, null, selection, new String[]{id}, null);

        int givenNameIndex = names.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
        int familyNameIndex = names.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
        int displayNameIndex = names.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
        int userIdIndex = names.getColumnIndexOrThrow(Data.CONTACT_ID);

        while (names.moveToNext()) {
            try {
                names.getString(givenNameIndex);
                names.getString(familyNameIndex);
                names.getString(displayNameIndex);
                names.getString(userIdIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        names.close();
    }

    /**
     * Dumps the contacts directory table; the shown subclasses query
     * ContactsContract.Directory.CONTENT_URI.
     */
    protected abstract void printDirectoryInfo(Context context);

    /**
     * Walks every contact and reads its emails, and its phones only when HAS_PHONE_NUMBER parses
     * above zero; values are read and dropped. Each inner cursor is closed before the next
     * contact.
     */
    protected void printContacts(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cur.moveToNext()) {
            cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
            // HAS_PHONE_NUMBER is read as a string and parsed, so a null value makes
            // Integer.parseInt throw NumberFormatException.
            int hasPhone = Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
            Cursor mails = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[]{id}, null);
            while (mails.moveToNext()) {
                mails.getString(mails.getColumnIndex(Email.DATA1));
                mails.getString(mails.getColumnIndex(Email.DATA4));
            }
            mails.close();
            if (hasPhone > 0) {
                Cursor phones = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                while (phones.moveToNext()) {
                    phones.getString(phones.getColumnIndex(Phone.DATA1));
                    phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                }
                phones.close();

            }
        }
        cur.close();
    }

    /**
     * Prints data rows sorted by DATA1 with DatabaseUtils.dumpCursor, then finds each group's
     * members by matching Data.DATA1 to the group id and reads each member's emails and phones. It
     * ends by dumping a fixed list of provider URIs through printDataForUri, with Data.CONTENT_URI
     * dumped twice.
     */
    protected void printAllInfo(Context context) {
        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DATA1}, null, null, ContactsContract.CommonDataKinds.Phone.DATA1);
        DatabaseUtils.dumpCursor(cursor);

        Cursor groupCursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE}, null, null, null);
        while (groupCursor.moveToNext()) {
            String groupId = groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Groups._ID));
            // GroupMembership keeps the group row id in DATA1, so this equality selects rows whose
            // DATA1 holds this group's id.
            Cursor groupMemberCursor = context.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, Data.DATA1 + " = ?", new String[]{groupId}, null);

            while (groupMemberCursor.moveToNext()) {
                String contactId = groupMemberCursor.getString(groupMemberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                groupMemberCursor.getString(groupMemberCursor.getColumnIndex(Data.DISPLAY_NAME));
                Cursor mails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                while (mails.moveToNext()) {
                    mails.getString(mails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                }
                mails.close();

                Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                while (phones.moveToNext()) {
                    phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                }
                phones.close();
            }
        }
        printContacts(context);
        printDataForUri(context, ContactsContract.Groups.CONTENT_URI);
        printDirectoryInfo(context);

        printDataForUri(context, ContactsContract.RawContactsEntity.CONTENT_URI);
        printDataForUri(context, Data.CONTENT_URI);
        printDataForUri(context, ContactsContract.Contacts.CONTENT_URI);
        printDataForUri(context, ContactsContract.Contacts.CONTENT_FILTER_URI);
        printDataForUri(context, ContactsContract.RawContacts.CONTENT_URI);
        printDataForUri(context, ContactsContract.Contacts.CONTENT_GROUP_URI);

        printDataForUri(context, ContactsContract.Contacts.CONTENT_LOOKUP_URI);
        printDataForUri(context, ContactsContract.Contacts.CONTENT_STREQUENT_FILTER_URI);
        printDataForUri(context, ContactsContract.Contacts.CONTENT_STREQUENT_URI);
        printDataForUri(context, ContactsContract.Contacts.CONTENT_VCARD_URI);

        printDataForUri(context, Data.CONTENT_URI);
        printDataForUri(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        printDataForUri(context, ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI);
        printDataForUri(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI);

        printDataForUri(context, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI);
    }

    /**
     * Queries all columns and rows of the URI, writes them to standard output via
     * DatabaseUtils.dumpCursor, and closes the cursor.
     */
    protected void printDataForUri(Context context, Uri contentUriRandomid) {
        Cursor cursor = context.getContentResolver().query(contentUriRandomid, null, null, null, null);
        DatabaseUtils.dumpCursor(cursor);
        cursor.close();
    }

    /**
     * True when not in debug mode and the Android ID is empty or one of the listed IDs; the ID is
     * read again on each call. True makes getGroups serve only the MY_TEST_PUBLIC_ACCESS_GROUP
     * title and getContacts skip contacts outside loaded groups.
     */
    private boolean isNeedProtectPrivateInfo() {
        if (mDebugMode) {
            return false;
        }
        String deviceId = DeviceInfo.getAndroidId();
        return TextUtils.isEmpty(deviceId) || MY_DEVICE_ANDROID_ID_SET.contains(deviceId);
    }

    protected PhoneInfoHelper(boolean debugMode) {
        mDebugMode = debugMode;
    }

}
