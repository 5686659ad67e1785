/*
 * Checks that checkServer returns the ASCII form of an internationalised host name, returns an IP
 * literal unchanged, and returns a name that cannot be converted exactly as given.
 */
package com.vc.utils.network;

import static org.junit.Assert.assertEquals;

import com.vc.TrueConfSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeIdnTest {

    @Test
    public void checkServerGivesTheAsciiFormOrTheNameAsItWas() {
        TrueConfSDK sdk = TrueConfSDK.getInstance();
        assertEquals("xn--e1afmkfd.xn--p1ai", sdk.checkServer("пример.рф"));
        assertEquals("127.0.0.1", sdk.checkServer("127.0.0.1"));
        // A label longer than 63 characters is no valid IDN: it comes back unchanged.
        String tooLong = new String(new char[64]).replace('\0', 'ж') + ".рф";
        // new char[64] is 64 NUL characters. Replacing them gives a first label of 64 letters, one
        // more than the limit.
        assertEquals(tooLong, sdk.checkServer(tooLong));
    }
}
