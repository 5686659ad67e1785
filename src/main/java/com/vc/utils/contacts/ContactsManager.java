/*
 * Writes contacts owned by the app's account into the Android contacts provider and lists online
 * peers. addContact checks both contacts permissions, looks the phone number up and takes the name
 * of an existing entry. It then skips the write if the account already holds a raw contact with
 * that name. Otherwise one batch inserts a raw contact, a visibility setting, a name, a phone
 * number and two custom call rows. addField runs the same duplicate check but inserts only the
 * name and one custom row. getAvailableOnline reads peers from the profile's contact list.
 */
package com.vc.utils.contacts;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.PeerStatus;

import java.util.ArrayList;
import java.util.List;

public class ContactsManager
{

  /**
   * Data MIME type of the custom call rows; DATA3 carries their display text and DATA4 the address
   * or number.
   */
  private static String MIMETYPE = "vnd.android.cursor.item/trueconf";

  /**
   * Adds caller_is_syncadapter=true so the provider treats the write as coming from the account's
   * sync adapter; every caller here passes true.
   */
  private static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation)
  {
    if (isSyncOperation)
      return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    return uri;
  }

  /**
   * Returns without writing in three cases: either contacts permission is missing, the existing
   * entry for the number yields a null name, or this account already has a raw contact with the
   * resulting name.
   */
  public static void addContact(Context context, String contactPhone, String contactAdress, String contactName)
  {
    if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED)
      return;
    if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED)
      return;


    ContentResolver cr = context.getContentResolver();

    ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

    String[] projection = new String[]{
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.NUMBER,
            ContactsContract.PhoneLookup.DISPLAY_NAME};
    // The number is URI-encoded because it becomes a path segment of the lookup URI.
    Uri filterUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactPhone));

    Cursor cur = context.getContentResolver().query(filterUri, projection, null, null, null);
    boolean alreadyExist = false;
    try
    {
      if (cur != null && cur.moveToFirst())
      {
        alreadyExist = true;//Существует ли контакт в телефонной книге
      }
    } finally
    {
      if (cur != null)
        cur.close();
    }
    if (alreadyExist)
    {
      String[] projectionId = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
      // Queries again with an exact NUMBER match to read the display name of the existing entry.
      Cursor cursor = cr.query(filterUri, projectionId, ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[]{contactPhone}, null);

      if (cursor != null && cursor.moveToFirst())
      {
        // The existing phone-book name replaces the caller's contactName. If no row matches
        // exactly, the name that was passed in is kept.
        contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        cursor.close();
      }

    }
    if (contactName == null)
      return;


    // Duplicate check: a raw contact of this app's account whose primary display name equals
    // contactName means the contact was already added.
    Cursor c = cr.query(ContactsContract.RawContacts.CONTENT_URI, null,
            ContactsContract.RawContacts.ACCOUNT_NAME + " = ? AND "
                    + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? "
                    + " AND " + ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ?",
            new String[]{App.ACCOUNT_NAME, App.ACCOUNT_TYPE, contactName}, null);
    try
    {
      // An existing raw contact ends the call with nothing written. Otherwise the batch's later
      // inserts use withValueBackReference with index 0, which takes the raw contact id from the
      // first operation's result, so the raw contact insert must stay first.
      if (c != null && c.moveToFirst())
      {
        return;
      } else
      {
        // Raw contact
        operationList.add(ContentProviderOperation
                .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.RawContacts.CONTENT_URI, true))
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, App.ACCOUNT_NAME)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, App.ACCOUNT_TYPE)
                .build());
        // Contacts are visible
        operationList.add(ContentProviderOperation
                .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Settings.CONTENT_URI, true))
                .withValue(ContactsContract.Settings.ACCOUNT_NAME, App.ACCOUNT_NAME)
                .withValue(ContactsContract.Settings.ACCOUNT_TYPE, App.ACCOUNT_TYPE)
                .withValue(ContactsContract.Settings.UNGROUPED_VISIBLE, 1)
                .build());

        // Name
        operationList.add(ContentProviderOperation
                .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contactName)
                .build());
        // Phone number
        operationList.add(ContentProviderOperation
                .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactPhone)
                .build());

        // Adress
        operationList.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE)
                .withValue(ContactsContract.Data.DATA3, "call trueconf")
                .withValue(ContactsContract.Data.DATA4, contactAdress)
                .build());

        // Adress
        operationList.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE)
                .withValue(ContactsContract.Data.DATA3, "call trueconf (" + contactPhone + ")")
                .withValue(ContactsContract.Data.DATA4, contactPhone)
                .build());


        // Errors from applyBatch are printed and swallowed, so the caller gets no signal that the
        // contact was not written.
        try
        {
          cr.applyBatch(ContactsContract.AUTHORITY, operationList);
        } catch (Exception e)
        {
          e.printStackTrace();
        }
      }

    } finally
    {
      // Closed on both paths, including the early return for an existing contact.
      if (c != null)
        c.close();
    }
  }

  /**
   * Same flow as addContact without the phone-book lookup or the phone row. If this account has no
   * raw contact named contactName, it inserts one with the visibility setting, the given name and
   * a single custom row pointing at phoneNumber.
   */
  public static void addField(Context context, String contactName, String phoneNumber)
  {

    if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED)
      return;
    if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED)
      return;

    ContentResolver cr = context.getContentResolver();
    Cursor c = cr.query(ContactsContract.RawContacts.CONTENT_URI, null,
            ContactsContract.RawContacts.ACCOUNT_NAME + " = ? AND "
                    + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? "
                    + " AND " + ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ?",
            new String[]{App.ACCOUNT_NAME, App.ACCOUNT_TYPE, contactName}, null);
    // A matching raw contact leaves this branch empty, so nothing is written.
    if (c != null && c.moveToFirst())
    {
    } else
    {
      // Order matters here too: the name row and the custom row back-reference operation 0, the
      // raw contact insert.
      ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
      // Raw contact
      operationList.add(ContentProviderOperation
              .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.RawContacts.CONTENT_URI, true))
              .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, App.ACCOUNT_NAME)
              .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, App.ACCOUNT_TYPE)
              .build());
      // Contacts are visible
      operationList.add(ContentProviderOperation
              .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Settings.CONTENT_URI, true))
              .withValue(ContactsContract.Settings.ACCOUNT_NAME, App.ACCOUNT_NAME)
              .withValue(ContactsContract.Settings.ACCOUNT_TYPE, App.ACCOUNT_TYPE)
              .withValue(ContactsContract.Settings.UNGROUPED_VISIBLE, 1)
              .build());

      // Name
      operationList.add(ContentProviderOperation
              .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
              .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
              .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
              .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contactName)
              .build());

      // Adress
      operationList.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
              .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
              .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE)
              .withValue(ContactsContract.Data.DATA3, "call trueconf (" + phoneNumber + ")")
              .withValue(ContactsContract.Data.DATA4, phoneNumber)
              .build());

      try
      {
        // Failures are only printed; no result reaches the caller.
        cr.applyBatch(ContactsContract.AUTHORITY, operationList);
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Asks the profile's contact list for an image filtered by the ONLINE status code and returns
   * that image's peer list.
   */
  public static List<PeerDescription> getAvailableOnline()
  {
    return MyProfile.getContacts().getImageOfContacts(PeerStatus.ONLINE.toInt()).getPeerList();
  }

}
