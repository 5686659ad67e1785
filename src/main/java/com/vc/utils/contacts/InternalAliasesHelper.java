/*
 * Turns a list of contacts into server aliases: each non-empty email gets the mail prefix and each
 * phone number that ContactNormalizer keeps gets the tel prefix. Two parallel lists collect each
 * alias and its contact id at the same index, then become the two arrays of the returned pair.
 */
package com.vc.utils.contacts;

import android.text.TextUtils;
import android.util.Pair;

import com.vc.data.contacts.common.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns address-book contacts into the aliases sent to the server: "#mailto:" with each email and
 * "#tel:" with each phone number in E164 form.
 */
public class InternalAliasesHelper {

    private static final String MAILTO_PREFIX = "#mailto:";
    private static final String TEL_PREFIX = "#tel:";

    /**
     * Returns the aliases and, index by index, the id of the contact each one comes from, the
     * pair SendContactsHelper.sendAliases takes. Numbers are read in country when they have no
     * country code; numbers that are not valid are left out.
     */
    public static Pair<String[], String[]> createAliases(List<Contact> contacts, String country) {
        // aliases and srcIds always grow together, so index i of one belongs to index i of the
        // other.
        List<String> aliases = new ArrayList<>();
        List<String> srcIds = new ArrayList<>();
        for (Contact contact : contacts) {
            // A contact with several emails and numbers adds several entries with the same id; for
            // contact 7 with one email and one valid number, the ids array gets "7" twice.
            String id = String.valueOf(contact.getId());
            for (String email : contact.getEmailList()) {
                if (!TextUtils.isEmpty(email)) {
                    aliases.add(MAILTO_PREFIX + email);
                    srcIds.add(id);
                }
            }
            for (String phone : contact.getPhoneNumberList()) {
                // normalizeOrDropPhoneNumber is read here as giving "" for a dropped number, which
                // the next check skips.
                String number = ContactNormalizer.normalizeOrDropPhoneNumber(phone, country);
                if (!number.isEmpty()) {
                    aliases.add(TEL_PREFIX + number);
                    srcIds.add(id);
                }
            }
        }
        return new Pair<>(aliases.toArray(new String[0]), srcIds.toArray(new String[0]));
    }
}
