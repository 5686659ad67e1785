/*
 * Cleans up user-entered addresses and phone numbers with libphonenumber. Search text in rtsp form
 * is rewritten into an escaped shape. Contact phone lists are deduplicated and cut down to valid
 * numbers in international format. A single number becomes E.164 or an empty string, and a dialing
 * prefix can be stripped. All methods are static, and the shared PhoneNumberUtil instance is the
 * only state.
 */
package com.vc.utils.contacts;

import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.vc.data.contacts.common.Contact;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactNormalizer {
    private static final String TAG = "ContactNormalizer";
    private static final boolean PRINT_LOG = false;

    private static final String RTSP_PREFIX = "#rtsp:";
    private static final String RTSP_PREFIX_CUT = "rtsp:";

    private static final String SYMBOL_FOR_REGEX = "/";
    private static final String SYMBOL_FOR_REPLACEMENT = "%2f";

    private static final int MIN_PHONE_NUMBER_LENGTH = 5;
    private static final PhoneNumberUtil PHONE_UTIL = PhoneNumberUtil.getInstance();

    public static String mapSearchInputIfNeed(String searchText) {
        if (searchText.startsWith(RTSP_PREFIX_CUT)) {
            searchText = searchText.replace(RTSP_PREFIX_CUT, RTSP_PREFIX);
        }

        if (searchText.startsWith(RTSP_PREFIX) && searchText.contains(SYMBOL_FOR_REGEX)) {
            searchText = searchText
                    .replaceFirst("//", "")
                    .replaceAll(SYMBOL_FOR_REGEX, SYMBOL_FOR_REPLACEMENT);
        }

        return searchText;
    }

    /**
     * Duplicates are removed through a set, and the list is cleared before numbers are added back.
     * The result follows the set's order, and numbers that fail to parse or validate for locale
     * are dropped.
     */
    public static void normalizeOrDropNumber(Contact contact, String locale) {
        Phonenumber.PhoneNumber phoneNumber;
        String formattedNumber;

        HashSet<String> uniquePhoneSet = new HashSet<>();
        uniquePhoneSet.addAll(contact.getPhoneNumberList());
        contact.clearPhones();

        for (String phone : uniquePhoneSet) {
            formattedNumber = null;
            phoneNumber = null;

            try {
                phoneNumber = PHONE_UTIL.parse(phone, locale);
            } catch (NumberParseException e) {
                Log.e(TAG, "not a number");
            }
            if (phoneNumber != null && PHONE_UTIL.isValidNumber(phoneNumber)) {
                formattedNumber = PHONE_UTIL.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            }
            if (formattedNumber != null) {
                contact.addPhoneNumber(formattedNumber);
            }
        }
    }

    public static void normalizeOrDropNumbers(ArrayList<Contact> peers, String locale) {
        for (Contact contact : peers) {
            normalizeOrDropNumber(contact, locale);
        }
    }

    public static String normalizeOrDropPhoneNumber(String phone, String locale) {
        return normalizeOrDropPhoneNumber(phone, locale, true);
    }

    /**
     * Validation runs when checkValid is true or the input is longer than five characters. With
     * checkValid false, "12345" is returned as is, while "123456" is parsed and becomes E.164 or
     * empty.
     */
    public static String normalizeOrDropPhoneNumber(String phone, String locale, boolean checkValid) {
        if (checkValid || phone.length() > MIN_PHONE_NUMBER_LENGTH) {
            Phonenumber.PhoneNumber phoneNumber = null;
            try {
                phoneNumber = PHONE_UTIL.parse(phone, locale);
            } catch (NumberParseException e) {
                Log.e(TAG, "not a number");
            }
            if (phoneNumber != null && PHONE_UTIL.isValidNumber(phoneNumber)) {
                return PHONE_UTIL.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            }
            return "";
        } else {
            return phone;
        }

    }

    /**
     * The trim happens only when the prefix matched: with prefix "8", "8 900 123" gives "900 123".
     * An empty prefix always matches and just trims.
     */
    public static String trimCallPrefix(String callPreifix, String phone) {
        if (phone.startsWith(callPreifix)) {
            phone = phone.substring(callPreifix.length());
            phone = phone.trim();
        }
        return phone;
    }


}
