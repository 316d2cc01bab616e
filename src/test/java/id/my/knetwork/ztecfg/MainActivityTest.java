/*
 * Drives MainActivity under Robolectric through its views and checks what it shows: service boxes
 * toggle their cards, Apply asks for confirmation, and a confirmed run reaches the ZteModem server
 * over Telnet and leaves its steps in the log. A fresh activity is built before each test. The
 * helpers idle the main looper after clicks, so posted work such as dialogs and toasts has run
 * before anything is asserted. A confirmed run is awaited by polling until Apply is enabled again.
 */
package id.my.knetwork.ztecfg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ZteModem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Generic, so each caller picks the view type at the call site, as in this.<TextView>view(id);
     * a wrong type fails with ClassCastException where the result is used.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void type(int id, String text) {
        this.<TextView>view(id).setText(text);
    }

    /**
     * setChecked fires the box's change listener right away, so card visibility can be asserted on
     * the next line.
     */
    private void tick(int... ids) {
        for (int id : ids) this.<CheckBox>view(id).setChecked(true);
    }

    /** Clicks Apply and returns the confirmation dialog, or null when none opened. */
    private AlertDialog apply() {
        // Reset first so getLatestDialog reports only a dialog opened by this click, and null when
        // Apply refuses, for example with no service ticked.
        ShadowDialog.reset();
        view(R.id.btnApply).performClick();
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String log() {
        return this.<TextView>view(R.id.tvLog).getText().toString();
    }

    @Test public void opensWithTheToolbarAsActionBar() {
        assertEquals("ZTE Config", activity.getSupportActionBar().getTitle());
        assertEquals("ZTE Config", this.<Toolbar>view(R.id.toolbar).getTitle());
        assertFalse(shown(R.id.cardAdmin) || shown(R.id.cardWifi) || shown(R.id.cardPppoe));
    }

    @Test public void sectionsFollowTheirBoxes() {
        tick(R.id.cbAdmin);
        assertTrue(shown(R.id.cardAdmin));

        tick(R.id.cbWifi5g);
        assertTrue(shown(R.id.cardWifi) && shown(R.id.layout5g));
        tick(R.id.cbWifi2g);
        // With 2.4GHz still ticked, unchecking 5GHz hides only the 5GHz fields and keeps the WiFi
        // card; the card goes only once both boxes are off.
        this.<CheckBox>view(R.id.cbWifi5g).setChecked(false);
        assertTrue(shown(R.id.cardWifi));
        assertFalse(shown(R.id.layout5g));
        this.<CheckBox>view(R.id.cbWifi2g).setChecked(false);
        assertFalse(shown(R.id.cardWifi));

        tick(R.id.cbPppoe);
        assertTrue(shown(R.id.cardPppoe));
        this.<CheckBox>view(R.id.cbPppoe).setChecked(false);
        assertFalse(shown(R.id.cardPppoe));
    }

    @Test public void connectionTypesArePppoeIpoeBridgeWithPppoePreset() {
        AutoCompleteTextView dd = view(R.id.ddConnType);
        ListAdapter types = dd.getAdapter();
        assertEquals(3, types.getCount());
        assertEquals("PPPoE IPoE Bridge", types.getItem(0) + " " + types.getItem(1) + " " + types.getItem(2));
        assertEquals("PPPoE", dd.getText().toString());
    }

    @Test public void applyAsksFirstAndChecksTheIp() {
        // With nothing ticked no dialog opens, and a toast asks for at least one service instead.
        assertNull(apply());
        assertEquals("Pilih minimal satu layanan yang ingin diterapkan.", ShadowToast.getTextOfLatestToast());

        tick(R.id.cbWifi5g, R.id.cbReboot);
        AlertDialog dialog = apply();
        assertEquals("Konfirmasi", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        // The message holds one bullet line per ticked item, each ending in a newline, WiFi before
        // reboot.
        assertEquals("Yang akan diterapkan:\n• WiFi 5GHz\n• Reboot setelah selesai\n",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(view(R.id.btnApply).isEnabled());
        assertEquals("", log());

        press(apply(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("IP modem harus diisi", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.btnApply).isEnabled());
        assertEquals("", log());
    }

    @Test public void fullRunAgainstTheModemThenClear() throws Exception {
        // Fixed port 23, because the test types only an IP address; the modem accepts admin/admin,
        // matching the Telnet fields typed below.
        ZteModem modem = new ZteModem(23, "admin", "admin").start();
        try {
            type(R.id.etIp, "127.0.0.1");
            type(R.id.etTelnetUser, "admin");
            type(R.id.etTelnetPass, "admin");
            tick(R.id.cbAdmin, R.id.cbWifi2g, R.id.cbWifi5g, R.id.cbPppoe, R.id.cbReboot);
            type(R.id.etAdminUser, "boss");
            type(R.id.etAdminPass, "it's me");
            type(R.id.etSsid2g, "Rumah");
            type(R.id.etWifiPass2g, "pass 2g");
            type(R.id.etSsid5g, "Rumah 5G");
            type(R.id.etWifiPass5g, "pass5g");
            type(R.id.etWanIdx, "2");
            type(R.id.etCVlan, "10");
            type(R.id.etPppoeUser, "u@isp");
            type(R.id.etPppoePass, "pp");
            press(apply(), DialogInterface.BUTTON_POSITIVE);
            assertFalse(view(R.id.btnApply).isEnabled());
            // A second Apply while the run is still going is refused with a toast.
            apply();
            assertEquals("Masih ada proses berjalan…", ShadowToast.getTextOfLatestToast());
            awaitApplyEnabled();

            String log = log();
            for (String part : new String[]{"✓ Login berhasil!", "[Admin Web Modem]", "[WiFi 2.4GHz]", "[WiFi 5GHz]",
                    "[WAN/PPPoE  index=2]", "[Simpan]", "✓ Selesai!"}) {
                assertTrue(part, log.contains(part));
            }
            // The modem's tables show where each field landed, with the WAN rows numbered by the
            // typed index 2. Values with a space or an apostrophe come back whole only if the app
            // quotes or escapes them for the modem's shell-style word splitting.
            assertEquals("it's me", modem.db.get("AccessControl 0").get("Passwd"));
            assertEquals("pass 2g", modem.db.get("WLAN_BSS 0").get("WPAKey"));
            assertEquals("Rumah 5G", modem.db.get("WLAN_BSS 4").get("SSID"));
            assertEquals("10", modem.db.get("WANFacCfg 2").get("VLANIDMark"));
            assertEquals("u@isp", modem.db.get("WANPPPCfg 2").get("Username"));
            ScrollView scroll = view(R.id.scrollLog);
            // The log is scrolled to its end: scrollY equals the content height minus the viewport
            // height.
            assertEquals(scroll.getChildAt(0).getHeight() - scroll.getHeight(), scroll.getScrollY());

            type(R.id.etTelnetPass, "wrong");
            press(apply(), DialogInterface.BUTTON_POSITIVE);
            awaitApplyEnabled();
            assertTrue(log().contains("✗ Login gagal"));

            // A WAN index that is no number means 0
            type(R.id.etTelnetPass, "admin");
            type(R.id.etWanIdx, "2a");
            press(apply(), DialogInterface.BUTTON_POSITIVE);
            awaitApplyEnabled();
            assertEquals("u@isp", modem.db.get("WANPPPCfg 0").get("Username"));

            view(R.id.btnClearLog).performClick();
            assertEquals("", log());
        } finally {
            // Closing the server socket ends the modem's accept loop and frees the port, even when
            // an assertion above has failed.
            modem.server.close();
        }
    }

    /**
     * Polls at most 600 times at 50 ms each, about 30 seconds, and idles the looper each time so
     * work posted to the main thread runs. The final assert fails the test if Apply never comes
     * back.
     */
    private void awaitApplyEnabled() throws InterruptedException {
        for (int i = 0; i < 600 && !view(R.id.btnApply).isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(view(R.id.btnApply).isEnabled());
    }
}
