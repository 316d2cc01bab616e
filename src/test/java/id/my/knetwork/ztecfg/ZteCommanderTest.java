/*
 * Exercises ZteCommander against a ZteModem started on a free port with admin/s3cret, covering
 * login, writes to the admin, WiFi and WAN tables, and save or reboot. Each test gets a fresh
 * modem. The commander's logger appends to a list that logged() searches by substring, so results
 * are checked both in that log and in the modem's db map. One commander instance handles every
 * login within a test, and tearDown disconnects it before closing the server.
 */
package id.my.knetwork.ztecfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ZteModem;

public class ZteCommanderTest {
    private ZteModem modem;
    private final ZteCommander zte = new ZteCommander();
    private final List<String> log = new ArrayList<>();

    @Before public void setUp() throws Exception {
        modem = new ZteModem(0, "admin", "s3cret").start();
        zte.setLogger(log::add);
    }

    @After public void tearDown() throws Exception {
        zte.disconnect();
        modem.server.close();
    }

    private boolean login(String pass) {
        return zte.connect("127.0.0.1", modem.server.getLocalPort(), "admin", pass);
    }

    private boolean logged(String part) {
        return log.stream().anyMatch(l -> l.contains(part));
    }

    @Test public void loginSucceedsFailsOnWrongPasswordAndOnNoListener() throws Exception {
        assertTrue(login("s3cret"));
        assertTrue(logged("✓ Login berhasil!"));

        assertFalse(login("wrong"));
        assertTrue(logged("✗ Login gagal"));

        // Binding port 0 and then closing the socket leaves a port with no listener, so connect
        // meets a refused connection.
        int free;
        try (ServerSocket s = new ServerSocket(0)) { free = s.getLocalPort(); }
        assertFalse(zte.connect("127.0.0.1", free, "admin", "s3cret"));
        assertTrue(logged("✗ Koneksi gagal"));
    }

    @Test public void servicesLeaveTheirValuesInTheTables() {
        assertTrue(login("s3cret"));
        assertTrue(zte.configureAdmin("root", "it's a pass"));
        assertTrue(zte.configureWifi2g("Home 2G", "p'w 2"));
        assertTrue(zte.configureWifi5g("Home 5G", "pw5"));

        assertEquals(Map.of("UserName", "root", "Passwd", "it's a pass", "Enable", "1"),
                modem.db.get("AccessControl 0"));
        assertEquals(Map.of("SSID", "Home 2G", "AuthMode", "WPA2PSK", "EncrypType", "AES",
                "WPAKey", "p'w 2", "Enable", "1"), modem.db.get("WLAN_BSS 0"));
        assertEquals("Home 5G", modem.db.get("WLAN_BSS 4").get("SSID"));
        assertEquals("pw5", modem.db.get("WLAN_BSS 4").get("WPAKey"));
        // The read-backs reach the log
        assertTrue(logged("SSID = Home 2G"));
        assertTrue(logged("SSID = Home 5G"));
    }

    @Test public void pppoeWritesVlansAndCredentialsOnlyWhenTheyApply() {
        assertTrue(login("s3cret"));
        // For pppoe with a VLAN in the third argument and an empty fourth, the factory row gets
        // VLANIDMark, VLANTAGFlag and CONNECT_ALWAYS, and the credentials go to WANPPPCfg under
        // the same index.
        assertTrue(zte.configurePppoe(1, "pppoe", "100", "", "user@isp", "pw"));
        assertEquals(Map.of("Enable", "1", "WanType", "pppoe", "VLANIDMark", "100", "VLANTAGFlag", "1",
                "ConnMode", "CONNECT_ALWAYS"), modem.db.get("WANFacCfg 1"));
        assertEquals(Map.of("Username", "user@isp", "Password", "pw"), modem.db.get("WANPPPCfg 1"));

        // With IPoE only the SVLAN pair is written, without CONNECT_ALWAYS and without a
        // credentials row, even though a username and password are passed.
        assertTrue(zte.configurePppoe(2, "IPoE", "", "200", "user", "pw"));
        assertEquals(Map.of("Enable", "1", "WanType", "IPoE", "SVLAN", "200", "SVlanTag", "1"),
                modem.db.get("WANFacCfg 2"));
        assertNull(modem.db.get("WANPPPCfg 2"));
    }

    @Test public void saveKeepsTheSessionAndRebootCommits() throws Exception {
        assertTrue(login("s3cret"));
        assertTrue(zte.configureAdmin("root", "pw"));
        assertTrue(zte.save(false));
        // The modem records the command together with the db TreeMap's string form, so rows and
        // fields appear sorted by key.
        assertEquals("save {AccessControl 0={Enable=1, Passwd=pw, UserName=root}}", modem.saved);

        assertTrue(zte.configureAdmin("admin2", "pw"));
        assertTrue(zte.save(true));
        // Polls for up to 2 seconds (100 × 20 ms), because the modem's session thread may record
        // commitreboot after save(true) returns.
        for (int i = 0; i < 100 && !modem.saved.startsWith("commitreboot"); i++) Thread.sleep(20);
        assertEquals("commitreboot {AccessControl 0={Enable=1, Passwd=pw, UserName=admin2}}", modem.saved);
        assertTrue(logged("✓ Modem restart"));
    }
}
