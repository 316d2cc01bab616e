/*
 * Drives a single-screen form that applies chosen settings (admin web login, 2.4 GHz and 5 GHz
 * WiFi, PPPoE/WAN) to a modem over Telnet through ZteCommander. Checkboxes show or hide their
 * input cards; Apply opens a confirmation dialog, and confirming calls startTask. startTask
 * snapshots every field on the main thread and then runs connect, the selected configure calls and
 * save on a background thread. Log lines and the final UI reset are posted back through uiHandler.
 * The running flag blocks a second run until done clears it.
 */
package id.my.knetwork.ztecfg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

public class MainActivity extends AppCompatActivity {

    // ── Input fields ─────────────────────────────────────────────────────────
    private TextInputEditText etIp, etTelnetUser, etTelnetPass;
    private TextInputEditText etAdminUser, etAdminPass;
    private TextInputEditText etSsid2g, etWifiPass2g, etSsid5g, etWifiPass5g;
    private TextInputEditText etWanIdx, etCVlan, etSVlan, etPppoeUser, etPppoePass;

    // ── Checkboxes & cards ───────────────────────────────────────────────────
    private CheckBox cbAdmin, cbWifi2g, cbWifi5g, cbPppoe, cbReboot;
    private MaterialCardView cardAdmin, cardWifi, cardPppoe;
    private LinearLayout layout5g;
    private AutoCompleteTextView ddConnType;

    // ── UI ───────────────────────────────────────────────────────────────────
    private MaterialButton btnApply;
    private TextView tvLog;
    private ScrollView scrollLog;

    /**
     * Bound to the main looper so background-thread code can hand log text and UI resets to the UI
     * thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by the main thread (set in startTask, cleared in a posted runnable from done) and
     * read by confirmApply; volatile keeps the latest value visible across threads.
     */
    private volatile boolean running = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Views must be bound first, because setupDropdown and setupListeners dereference the
        // fields bindViews fills.
        bindViews();
        setupDropdown();
        setupListeners();
    }

    // ── View binding ─────────────────────────────────────────────────────────

    private void bindViews() {
        etIp             = findViewById(R.id.etIp);
        etTelnetUser     = findViewById(R.id.etTelnetUser);
        etTelnetPass     = findViewById(R.id.etTelnetPass);
        cbAdmin          = findViewById(R.id.cbAdmin);
        cbWifi2g         = findViewById(R.id.cbWifi2g);
        cbWifi5g         = findViewById(R.id.cbWifi5g);
        cbPppoe          = findViewById(R.id.cbPppoe);
        cbReboot         = findViewById(R.id.cbReboot);
        cardAdmin        = findViewById(R.id.cardAdmin);
        etAdminUser      = findViewById(R.id.etAdminUser);
        etAdminPass      = findViewById(R.id.etAdminPass);
        cardWifi         = findViewById(R.id.cardWifi);
        etSsid2g         = findViewById(R.id.etSsid2g);
        etWifiPass2g     = findViewById(R.id.etWifiPass2g);
        layout5g         = findViewById(R.id.layout5g);
        etSsid5g         = findViewById(R.id.etSsid5g);
        etWifiPass5g     = findViewById(R.id.etWifiPass5g);
        cardPppoe        = findViewById(R.id.cardPppoe);
        ddConnType       = findViewById(R.id.ddConnType);
        etWanIdx         = findViewById(R.id.etWanIdx);
        etCVlan          = findViewById(R.id.etCVlan);
        etSVlan          = findViewById(R.id.etSVlan);
        etPppoeUser      = findViewById(R.id.etPppoeUser);
        etPppoePass      = findViewById(R.id.etPppoePass);
        btnApply         = findViewById(R.id.btnApply);
        tvLog            = findViewById(R.id.tvLog);
        scrollLog        = findViewById(R.id.scrollLog);
    }

    // ── Dropdown ─────────────────────────────────────────────────────────────

    private void setupDropdown() {
        String[] types = {"PPPoE", "IPoE", "Bridge"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                types
        );
        ddConnType.setAdapter(adapter);
        // Passing false sets the initial value without running the adapter filter, so opening the
        // dropdown still lists all three types.
        ddConnType.setText("PPPoE", false);
    }

    // ── Listeners ────────────────────────────────────────────────────────────

    private void setupListeners() {
        // Cards start in whatever visibility the layout gives them; these listeners only react to
        // later check changes.
        cbAdmin.setOnCheckedChangeListener((v, on) ->
                cardAdmin.setVisibility(on ? View.VISIBLE : View.GONE));

        cbWifi2g.setOnCheckedChangeListener((v, on) ->
                refreshWifiCard());

        // The 5 GHz box toggles its own sub-layout and also recomputes the shared WiFi card, which
        // belongs to both bands.
        cbWifi5g.setOnCheckedChangeListener((v, on) -> {
            layout5g.setVisibility(on ? View.VISIBLE : View.GONE);
            refreshWifiCard();
        });

        cbPppoe.setOnCheckedChangeListener((v, on) ->
                cardPppoe.setVisibility(on ? View.VISIBLE : View.GONE));

        btnApply.setOnClickListener(v -> confirmApply());
        findViewById(R.id.btnClearLog).setOnClickListener(v -> tvLog.setText(""));
    }

    /**
     * The WiFi card stays visible while either band is checked; for example, unchecking 2.4 GHz
     * while 5 GHz is checked leaves it shown.
     */
    private void refreshWifiCard() {
        boolean show = cbWifi2g.isChecked() || cbWifi5g.isChecked();
        cardWifi.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // ── Apply flow ────────────────────────────────────────────────────────────

    private void confirmApply() {
        // Rejects a new run while a background task is still active, since the flag is only
        // cleared after disconnect in done.
        if (running) { toast("Masih ada proses berjalan…"); return; }
        // Reboot alone does not count as a selection, because only the admin, WiFi and PPPoE boxes
        // are tested here.
        if (!cbAdmin.isChecked() && !cbWifi2g.isChecked()
                && !cbWifi5g.isChecked() && !cbPppoe.isChecked()) {
            toast("Pilih minimal satu layanan yang ingin diterapkan.");
            return;
        }

        StringBuilder sb = new StringBuilder("Yang akan diterapkan:\n");
        if (cbAdmin.isChecked())   sb.append("• Login admin web\n");
        if (cbWifi2g.isChecked())  sb.append("• WiFi 2.4GHz\n");
        if (cbWifi5g.isChecked())  sb.append("• WiFi 5GHz\n");
        if (cbPppoe.isChecked())   sb.append("• PPPoE\n");
        if (cbReboot.isChecked())  sb.append("• Reboot setelah selesai\n");

        // Nothing starts until the positive button is pressed; Batal dismisses the dialog with no
        // action.
        new AlertDialog.Builder(this)
                .setTitle("Konfirmasi")
                .setMessage(sb.toString())
                .setPositiveButton("Terapkan", (d, w) -> startTask())
                .setNegativeButton("Batal", null)
                .show();
    }

    /** Helper: safely read text from a TextInputEditText */
    private String getTrimmedText(TextInputEditText e) {
        // A null Editable becomes an empty string, so callers can call isEmpty or parse the result
        // without a null check.
        return e.getText() != null ? e.getText().toString().trim() : "";
    }

    /** Helper: safely read text from an AutoCompleteTextView */
    private String getTrimmedText(AutoCompleteTextView e) {
        return e.getText() != null ? e.getText().toString().trim() : "";
    }

    private void startTask() {
        // ── Read all UI values on main thread before going to background ──
        String ip          = getTrimmedText(etIp);
        String telnetUser  = getTrimmedText(etTelnetUser);
        String telnetPass  = getTrimmedText(etTelnetPass);

        boolean doAdmin    = cbAdmin.isChecked();
        boolean doWifi2g   = cbWifi2g.isChecked();
        boolean doWifi5g   = cbWifi5g.isChecked();
        boolean doPppoe    = cbPppoe.isChecked();
        boolean doReboot   = cbReboot.isChecked();

        String adminUser   = getTrimmedText(etAdminUser);
        String adminPass   = getTrimmedText(etAdminPass);
        String ssid2g      = getTrimmedText(etSsid2g);
        String wifiPass2g  = getTrimmedText(etWifiPass2g);
        String ssid5g      = getTrimmedText(etSsid5g);
        String wifiPass5g  = getTrimmedText(etWifiPass5g);
        String connType    = getTrimmedText(ddConnType);
        String cVlan       = getTrimmedText(etCVlan);
        String sVlan       = getTrimmedText(etSVlan);
        String pppoeUser   = getTrimmedText(etPppoeUser);
        String pppoePass   = getTrimmedText(etPppoePass);

        // An empty or non-numeric WAN index falls back to 0; for example, "abc" throws
        // NumberFormatException and leaves wanIdx at 0.
        int wanIdx = 0;
        try { wanIdx = Integer.parseInt(getTrimmedText(etWanIdx)); }
        catch (NumberFormatException ignored) {}
        final int finalWanIdx = wanIdx;

        // ── Basic validation ─────────────────────────────────────────────
        if (ip.isEmpty()) { toast("IP modem harus diisi"); return; }

        // The flag and disabled button are set on the main thread before the worker starts, so a
        // quick second tap is already refused.
        running = true;
        btnApply.setEnabled(false);
        appendLog("\n══════════════════════════════\n");

        ZteCommander zte = new ZteCommander();
        // The logger may be invoked from the worker thread, so each message is posted to the main
        // thread before it touches tvLog.
        zte.setLogger(msg -> uiHandler.post(() -> appendLog(msg + "\n")));

        new Thread(() -> {
            boolean ok = zte.connect(ip, 23, telnetUser, telnetPass);
            // If connect fails, the configure steps and save are skipped, but done still runs so
            // the UI is re-enabled.
            if (!ok) { done(zte); return; }

            if (doAdmin)  zte.configureAdmin(adminUser, adminPass);
            if (doWifi2g) zte.configureWifi2g(ssid2g, wifiPass2g);
            if (doWifi5g) zte.configureWifi5g(ssid5g, wifiPass5g);
            if (doPppoe)  zte.configurePppoe(finalWanIdx, connType, cVlan, sVlan, pppoeUser, pppoePass);

            // save runs after whichever configure calls were selected; the reboot choice is passed
            // through to it.
            zte.save(doReboot);
            uiHandler.post(() -> appendLog("\n✓ Selesai!\n"));
            done(zte);
        }).start();
    }

    /**
     * Called on the worker thread, so disconnect happens off the UI thread, and only the state
     * reset and scroll are posted back.
     */
    private void done(ZteCommander zte) {
        zte.disconnect();
        uiHandler.post(() -> {
            running = false;
            btnApply.setEnabled(true);
            scrollLog.post(() -> scrollLog.fullScroll(View.FOCUS_DOWN));
        });
    }

    private void appendLog(String msg) {
        tvLog.append(msg);
        // Scrolling is posted so it runs after the appended text has been laid out; otherwise the
        // last line could stay out of view.
        scrollLog.post(() -> scrollLog.fullScroll(View.FOCUS_DOWN));
    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
