/*
 * Drives a modem's shell over one Telnet session. connect logs in, then the configure methods and
 * save send sendcmd DB commands one at a time through exec, and disconnect closes the session.
 * Every method uses the same TelnetClient, so connect must return true before the other calls can
 * do useful work, and calls run one after another. Progress and cleaned device replies go to an
 * optional Logger. Each public method turns an IOException into a logged message and a false
 * result, and commands already sent are not undone.
 */
package id.my.knetwork.ztecfg;

import java.io.IOException;

/**
 * Mengonfigurasi modem ZTE via Telnet prompt.
 */
public class ZteCommander {

    public interface Logger { void log(String message); }

    private final TelnetClient telnet = new TelnetClient();
    /**
     * Optional sink that stays null until setLogger is called; while it is null, log drops every
     * message.
     */
    private Logger logger;
    public void setLogger(Logger l) { this.logger = l; }
    private void log(String msg) { if (logger != null) logger.log(msg); }

    // ── Koneksi ───────────────────────────────────────────────────────────

    public boolean connect(String ip, int port, String user, String pass) {
        try {
            log("Menghubungkan ke " + ip + ":" + port + "…");
            telnet.connect(ip, port);

            // Each login step waits for its prompt before sending the next answer, so the username
            // always goes out before the password.
            String r = telnet.readUntil("login:", "Login:", "Username:");
            log(clean(r));
            telnet.send(user);

            r = telnet.readUntil("assword:");
            log(clean(r));
            telnet.send(pass);

            r = telnet.readUntil("#", "$ ", "> ", "incorrect", "failed", "denied");
            log(clean(r));

            // Failure words are checked before prompt characters, so a reply containing both
            // counts as a failed login.
            if (r.contains("incorrect") || r.contains("failed") || r.contains("denied")) {
                log("✗ Login gagal — cek username/password Telnet.");
                return false;
            }
            if (r.contains("#") || r.contains("$") || r.contains(">")) {
                log("✓ Login berhasil!");
                return true;
            }
            // Reached when the reply has neither a failure word nor a prompt character.
            log("✗ Tidak dapat prompt shell.");
            return false;

        } catch (IOException e) {
            log("✗ Koneksi gagal: " + e.getMessage());
            return false;
        }
    }

    public void disconnect() {
        telnet.disconnect();
        log("\nKoneksi ditutup.");
    }

    // ── Konfigurasi ───────────────────────────────────────────────────────

    public boolean configureAdmin(String username, String password) {
        try {
            log("\n[Admin Web Modem]");
            // Values pass through shellQuote, so spaces or quotes in them reach the device as a
            // single argument.
            exec("sendcmd 1 DB set AccessControl 0 UserName " + shellQuote(username));
            exec("sendcmd 1 DB set AccessControl 0 Passwd " + shellQuote(password));
            exec("sendcmd 1 DB set AccessControl 0 Enable 1");
            return true;
        } catch (IOException e) {
            log("✗ Error admin: " + e.getMessage());
            return false;
        }
    }

    public boolean configureWifi2g(String ssid, String pass) {
        try {
            log("\n[WiFi 2.4GHz]");
            exec("sendcmd 1 DB set WLAN_BSS 0 SSID " + shellQuote(ssid));
            exec("sendcmd 1 DB set WLAN_BSS 0 AuthMode WPA2PSK");
            exec("sendcmd 1 DB set WLAN_BSS 0 EncrypType AES");
            exec("sendcmd 1 DB set WLAN_BSS 0 WPAKey " + shellQuote(pass));
            exec("sendcmd 1 DB set WLAN_BSS 0 Enable 1");
            log("  [verifikasi]");
            // Prints the stored record back, so its fields appear in the log through exec's reply
            // handling.
            exec("sendcmd 1 DB p WLAN_BSS 0");
            return true;
        } catch (IOException e) {
            log("✗ Error WiFi 2.4GHz: " + e.getMessage());
            return false;
        }
    }

    public boolean configureWifi5g(String ssid, String pass) {
        try {
            log("\n[WiFi 5GHz]");
            exec("sendcmd 1 DB set WLAN_BSS 4 SSID " + shellQuote(ssid));
            exec("sendcmd 1 DB set WLAN_BSS 4 AuthMode WPA2PSK");
            exec("sendcmd 1 DB set WLAN_BSS 4 EncrypType AES");
            exec("sendcmd 1 DB set WLAN_BSS 4 WPAKey " + shellQuote(pass));
            exec("sendcmd 1 DB set WLAN_BSS 4 Enable 1");
            // Same sequence as configureWifi2g on record 4, without the verification heading.
            exec("sendcmd 1 DB p WLAN_BSS 4");
            return true;
        } catch (IOException e) {
            log("✗ Error WiFi 5GHz: " + e.getMessage());
            return false;
        }
    }

    public boolean configurePppoe(int wanIdx, String connType,
                                   String cVlan, String sVlan,
                                   String pppoeUser, String pppoePass) {
        try {
            log("\n[WAN/PPPoE  index=" + wanIdx + "]");
            exec("sendcmd 1 DB set WANFacCfg " + wanIdx + " Enable 1");
            exec("sendcmd 1 DB set WANFacCfg " + wanIdx + " WanType " + shellQuote(connType));

            // cVlan, sVlan, pppoeUser and pppoePass must be non-null because isEmpty is called on
            // them. An empty string skips its commands, so no VLAN tag or credential is sent.
            if (!cVlan.isEmpty()) {
                exec("sendcmd 1 DB set WANFacCfg " + wanIdx + " VLANIDMark " + shellQuote(cVlan));
                exec("sendcmd 1 DB set WANFacCfg " + wanIdx + " VLANTAGFlag 1");
            }
            if (!sVlan.isEmpty()) {
                exec("sendcmd 1 DB set WANFacCfg " + wanIdx + " SVLAN " + shellQuote(sVlan));
                exec("sendcmd 1 DB set WANFacCfg " + wanIdx + " SVlanTag 1");
            }
            // connType is matched case-insensitively, so "pppoe" also gets the always-connect mode
            // and the credential commands. Other types get only Enable, WanType and the VLAN
            // settings.
            if ("PPPoE".equalsIgnoreCase(connType)) {
                exec("sendcmd 1 DB set WANFacCfg " + wanIdx + " ConnMode CONNECT_ALWAYS");
                if (!pppoeUser.isEmpty())
                    exec("sendcmd 1 DB set WANPPPCfg " + wanIdx + " Username " + shellQuote(pppoeUser));
                if (!pppoePass.isEmpty())
                    exec("sendcmd 1 DB set WANPPPCfg " + wanIdx + " Password " + shellQuote(pppoePass));
            }
            return true;
        } catch (IOException e) {
            log("✗ Error PPPoE: " + e.getMessage());
            return false;
        }
    }

    public boolean save(boolean reboot) {
        try {
            log("\n[Simpan]");
            exec("sendcmd 1 DB save");
            if (reboot) {
                log("Reboot modem…");
                // Sent directly rather than through exec, so no reply is read and save returns
                // right after sending.
                telnet.send("sendcmd 1 DB commitreboot");
                log("✓ Modem restart — tunggu ~60 detik.");
            } else {
                log("✓ Tersimpan. Perubahan aktif setelah modem di-reboot.");
            }
            return true;
        } catch (IOException e) {
            log("✗ Error save: " + e.getMessage());
            return false;
        }
    }

    // ── Helper ────────────────────────────────────────────────────────────

    private void exec(String cmd) throws IOException {
        log("$ " + cmd);
        telnet.send(cmd);
        // The reply has the echoed command text removed, then one trailing # or $ and surrounding
        // whitespace stripped. For example, "cmd\nOK\n# " becomes "OK" and is logged indented,
        // while an empty remainder logs nothing.
        String resp = telnet.readUntil("#", "$ ");
        // Bersihkan echo command dan prompt
        String clean = resp.replace(cmd, "").trim()
                           .replaceAll("[#$]\\s*$", "").trim();
        if (!clean.isEmpty()) log("  " + clean);
    }

    private static String shellQuote(String s) {
        // Each embedded quote closes the quoting, adds an escaped quote and reopens it, so it's
        // becomes 'it'\''s'. A null argument becomes the quoted text 'null'.
        return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
    }

    private String clean(String s) {
        if (s == null) return "";
        // Collapses every whitespace run, including line breaks, into one space, so each login
        // reply logs on a single line.
        return s.replaceAll("\\s+", " ").trim();
    }
}
