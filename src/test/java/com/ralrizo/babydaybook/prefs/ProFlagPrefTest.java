/*
 * Turns Pro on, then checks how the stored value is read back. A fresh PrefsMgr accepts the value
 * only when it decrypts with this device's uid to "true". A value encrypted for another device is
 * refused, and so is a correctly encrypted "false".
 */
package com.ralrizo.babydaybook.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.events.ProStatusChangedEvent;
import com.ralrizo.babydaybook.utils.AES256Cipher;
import com.ralrizo.babydaybook.utils.MyDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pro flag is stored encrypted with this device's key and read back when the preferences load;
 * a value encrypted with another device's key is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ProFlagPrefTest {

    @Test
    public void proFlagReadsBackOnlyWithThisDeviceKey() throws Exception {
        PrefsMgr prefs = PrefsMgr.getInstance();
        DataTestUtil.EventRecorder recorder = new DataTestUtil.EventRecorder();
        assertFalse(prefs.isProOn());

        prefs.turnOnPro();
        String stored = prefs.prefs.getString(PrefsMgr.PREF_ENC_PRO, null);
        // The stored string must not be the plain word, only its ciphertext.
        assertNotEquals("true", stored);
        assertEquals("true", AES256Cipher.decodeString(stored, MyDevice.getInstance().deviceUid));
        // A new PrefsMgr reloads from storage, so this tests the read path and not a cached field.
        assertTrue(new PrefsMgr().isProOn());
        assertEquals(1, recorder.of(ProStatusChangedEvent.class).size());

        prefs.prefs.edit().putString(PrefsMgr.PREF_ENC_PRO, AES256Cipher.encodeString("true", "other_device")).apply();
        // The value encrypted with "other_device" does not read back as on here.
        assertFalse(new PrefsMgr().isProOn());

        prefs.prefs.edit().putString(PrefsMgr.PREF_ENC_PRO, AES256Cipher.encodeString("false", MyDevice.getInstance().deviceUid)).apply();
        // The right key alone is not enough; the decrypted value must be "true".
        assertFalse(new PrefsMgr().isProOn());
    }
}
