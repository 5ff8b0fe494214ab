/*
 * Tests the time-settings and password screens end to end. Each test reaches its screen from the
 * launcher, types into fields, presses OK, and then checks the toast and the fields of the device
 * that StandInDevice holds. Devices are reset before every test, so a changed zone or password
 * does not carry over into the next test.
 */
package com.zenvonia.ICRAIG_LED;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenvonia.p2pComm.stub.StandInDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    private StandInDevice device;

    @Before
    public void setUp() {
        StandInDevice.reset();
        device = StandInDevice.find(1);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void timeSettingsAreReadChangedAndSaved() {
        // This is set before the screen opens because the screen is expected to show the device's
        // zone, with -5 shown as GMT-5.
        device.timeZone = -5;
        CamCfgNTPActivity setup = Screens.fromLight(0, R.id.btn_Setup, CamCfgNTPActivity.class);
        Spinner zone = (Spinner) setup.findViewById(R.id.spTimeZone);
        assertEquals("pool.ntp.org", Screens.text(setup, R.id.edNtpServer));
        assertEquals("GMT-5", zone.getSelectedItem());

        // A server made of only a space must be refused like an empty one.
        type(setup, R.id.edNtpServer, " ");
        Screens.click(setup, R.id.btnOK);
        assertEquals("Enter an NTP server", Screens.toast());

        type(setup, R.id.edNtpServer, "time.example.org");
        zone.setSelection(20);
        Screens.click(setup, R.id.btnOK);
        assertEquals("time.example.org", device.ntpServer);
        assertEquals(8, device.timeZone);
        // The refused attempt above reuses this same screen, and the screen is expected to be
        // finishing only after the accepted save.
        assertTrue(setup.isFinishing());
    }

    String changePassword(CAmCfgSetAccPwdActivity screen, String oldPwd, String newPwd, String confirmPwd) {
        type(screen, R.id.edOldPwd, oldPwd);
        type(screen, R.id.edNewPwd, newPwd);
        type(screen, R.id.edConfirmPwd, confirmPwd);
        Screens.click(screen, R.id.btnOK);
        // Returns the latest toast, which is still the previous one if this click shows none, so
        // every case checked must raise a toast of its own.
        return Screens.toast();
    }

    @Test
    public void passwordChangeChecksTheEntriesAndTheOldPassword() {
        CAmCfgSetAccPwdActivity screen = Screens.fromLight(0, R.id.btn_Pwd, CAmCfgSetAccPwdActivity.class);
        assertEquals("Enter a new password", changePassword(screen, "admin", "", ""));
        assertEquals("The new passwords do not match", changePassword(screen, "admin", "n3w", "new"));
        // The new entries match, so this case gets past the entry checks, and the old password
        // stays admin.
        assertEquals("The old password is wrong", changePassword(screen, "guess", "n3w", "n3w"));
        assertEquals("Password changed", changePassword(screen, "admin", "n3w", "n3w"));
        assertTrue(screen.isFinishing());
        // This passes only if the device now holds n3w. It also sets the password to next, which
        // the next setUp's reset undoes.
        assertTrue(device.setPassword("n3w", "next"));
    }

    @Test
    public void offlineDeviceShowsItsStatusOnBothScreens() {
        // Row 4 is device 5, which reset() never creates, so find(5) gives null and both screens
        // must report the device offline.
        Screens.click(Screens.fromLight(4, R.id.btn_Setup, CamCfgNTPActivity.class), R.id.btnOK);
        assertEquals("Device offline", Screens.toast());
        CAmCfgSetAccPwdActivity screen = Screens.fromLight(4, R.id.btn_Pwd, CAmCfgSetAccPwdActivity.class);
        assertEquals("Device offline", changePassword(screen, "admin", "n3w", "n3w"));
    }
}
