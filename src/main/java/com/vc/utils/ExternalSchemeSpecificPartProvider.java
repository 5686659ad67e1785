/*
 * Builds the scheme-specific part of an external call link from a callee, login details and flags.
 * The public method adds each command through append, which skips empty values and joins commands
 * with '&'. Both append and the callee use encode, which URL-encodes a value a set number of times
 * so it survives the receiving service's repeated decoding. The result is the encoded callee, then
 * '?', then the commands; without a callee it begins with '?'.
 */
package com.vc.utils;

import com.vc.service.ExternalSchemeHelperService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the scheme-specific part that ExternalSchemeHelperService parses:
 * "callTo?login=..&password=..&encrypt=1&templogin=0&h=..", with the peer or conference to call
 * first and the commands after it.
 * <p>
 * The service URL-decodes the whole part twice before it splits it on '?', '&' and '=', and the
 * first segment (the peer) a third time, so the values are URL-encoded twice and the peer three
 * times. Any character then comes back as it was, except '&', '=' and '?', which the split cuts.
 */
public class ExternalSchemeSpecificPartProvider {

    /**
     * Values written for the on/off commands; OFF appears only for the two flags that are always
     * sent.
     */
    private static final String ON = "1";
    private static final String OFF = "0";

    /**
     * Empty or null strings are left out; so are autoClose, loginForce and isConference when
     * false. The password encryption and temporary login flags are always written, so they do not
     * carry over from an earlier request. isConference makes callTo a conference to join rather
     * than a peer to call, and needs callTo.
     *
     * @param callTo       peer or conference to call once logged in
     * @param domain       the "d" command: a domain to find the server by, instead of serverList
     * @param serverList   servers to connect to, separated by commas
     */
    public static String provide(String callTo, String login, String password, String domain, String serverList,
                                 boolean encryptPassword, boolean autoClose, boolean loginForce, boolean loginTemp,
                                 boolean isConference) {
        // The commands are written in a fixed order: login and password, the two always-present
        // flags, domain and servers, then the optional force, autoclose and conference entries.
        StringBuilder commands = new StringBuilder();
        append(commands, ExternalSchemeHelperService.COMMAND_LOGIN, login);
        append(commands, ExternalSchemeHelperService.COMMAND_PASSWORD, password);
        append(commands, ExternalSchemeHelperService.COMMAND_ENCRYPT, encryptPassword ? ON : OFF);
        append(commands, ExternalSchemeHelperService.COMMAND_TEMPLOGIN, loginTemp ? ON : OFF);
        append(commands, ExternalSchemeHelperService.COMMAND_DNS, domain);
        append(commands, ExternalSchemeHelperService.COMMAND_HOST, serverList);
        if (loginForce) {
            append(commands, ExternalSchemeHelperService.COMMAND_FORCE, ON);
        }
        if (autoClose) {
            append(commands, ExternalSchemeHelperService.COMMAND_AUTOCLOSE, ON);
        }
        // The conference command is added only with a callee, since it changes how the callee is
        // read and means nothing alone.
        boolean hasCallTo = callTo != null && !callTo.isEmpty();
        if (hasCallTo && isConference) {
            append(commands, ExternalSchemeHelperService.COMMAND_CONFERENCE, ExternalSchemeHelperService.COMMAND_CONFERENCE_MULTI);
        }
        // The callee is encoded three times, one more than the commands; for example "a b" becomes
        // "a+b", then "a%2Bb", then "a%252Bb".
        return (hasCallTo ? encode(callTo, 3) : "") + "?" + commands;
    }

    /**
     * Puts '&' before every command except the first, so the list never starts with a separator.
     */
    private static void append(StringBuilder commands, String name, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        if (commands.length() > 0) {
            commands.append('&');
        }
        commands.append(name).append('=').append(encode(value, 2));
    }

    /**
     * Each pass encodes the previous pass's output, so '%' from one pass becomes "%25" in the
     * next.
     */
    private static String encode(String value, int times) {
        try {
            for (int i = 0; i < times; i++) {
                value = URLEncoder.encode(value, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is an encoding every Java runtime must support, so this exception is not
            // expected; it is rethrown unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
        return value;
    }
}
