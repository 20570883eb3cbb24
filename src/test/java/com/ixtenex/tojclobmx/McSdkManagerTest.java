/*
 * Checks McSdkManager.getStr on the key and string format that config.txt uses.
 */
package com.ixtenex.tojclobmx;

import static org.junit.Assert.assertEquals;

import com.ixtenex.McSdkManager;

import org.junit.Test;

public class McSdkManagerTest {

    private final McSdkManager sdk = McSdkManager.getInstance();

    @Test
    public void getStrReadsTheValueAfterTheKeyOrGivesEmpty() {
        // The first string tag holds 7 but comes before the key, so the search after Check_Agree
        // finds 0.
        String text = "<key>Other</key><string>7</string>\n<key>Check_Agree</key>\n<string>0</string>";
        assertEquals("0", sdk.getStr(text, "Check_Agree", "<string>", "</string>"));
        assertEquals("", sdk.getStr(text, "Missing", "<string>", "</string>"));
        // A missing start or end tag after the key gives an empty string.
        assertEquals("", sdk.getStr("<key>Check_Agree</key>", "Check_Agree", "<string>", "</string>"));
        assertEquals("", sdk.getStr("<key>Check_Agree</key><string>0", "Check_Agree", "<string>", "</string>"));
    }
}
