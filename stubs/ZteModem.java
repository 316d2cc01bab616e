// Stand-in for the ZTE modem's Telnet service (the modem is a device these machines lack): a small
// telnetd with a login and a shell that runs the `sendcmd 1 DB` commands on tables kept in memory.
// Start: java stubs/ZteModem.java [port] [user] [password]   (defaults: 23 admin admin)
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ZteModem {
    /** "TABLE ROW" to its fields and their values. */
    public final Map<String, Map<String, String>> db = new TreeMap<>();
    /** The last save or commitreboot, with the tables it wrote. */
    public volatile String saved;
    public final ServerSocket server;
    private final String user, pass;

    public ZteModem(int port, String user, String pass) throws IOException {
        server = new ServerSocket(port);
        this.user = user;
        this.pass = pass;
    }

    public static void main(String[] a) throws IOException {
        ZteModem modem = new ZteModem(a.length > 0 ? Integer.parseInt(a[0]) : 23,
                a.length > 1 ? a[1] : "admin", a.length > 2 ? a[2] : "admin");
        System.out.println("Modem stand-in listening on port " + modem.server.getLocalPort());
        modem.serve();
    }

    public ZteModem start() {
        Thread t = new Thread(this::serve);
        t.setDaemon(true);
        t.start();
        return this;
    }

    private void serve() {
        try {
            while (true) {
                Socket s = server.accept();
                new Thread(() -> session(s)).start();
            }
        } catch (IOException stopped) {}
    }

    private void session(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            // As a telnetd opens: WILL ECHO, DO TERMINAL-TYPE, then SB TERMINAL-TYPE SEND SE.
            out.write(new byte[]{-1, -5, 1, -1, -3, 24, -1, -6, 24, 1, -1, -16});
            write(out, "Login: ");
            String u = line(in);
            write(out, "Password: ");
            String p = line(in);
            if (!user.equals(u) || !pass.equals(p)) {
                write(out, "\r\nLogin incorrect\r\n");
                return;
            }
            write(out, "\r\n# ");
            for (String cmd; (cmd = line(in)) != null; ) {
                write(out, cmd + "\r\n" + run(cmd) + "# ");
                if (cmd.equals("sendcmd 1 DB commitreboot")) return;
            }
        } catch (IOException closed) {}
    }

    private String run(String cmd) {
        List<String> w = words(cmd);
        if (w.size() < 4 || !String.join(" ", w.subList(0, 3)).equals("sendcmd 1 DB")) {
            return "sh: " + cmd + ": not found\r\n";
        }
        synchronized (db) {
            switch (w.get(3)) {
                case "set":
                    if (w.size() != 8) break;
                    db.computeIfAbsent(w.get(4) + " " + w.get(5), k -> new TreeMap<>()).put(w.get(6), w.get(7));
                    return "";
                case "p":
                    if (w.size() != 6) break;
                    StringBuilder b = new StringBuilder();
                    db.getOrDefault(w.get(4) + " " + w.get(5), Map.of())
                            .forEach((f, v) -> b.append(f).append(" = ").append(v).append("\r\n"));
                    return b.toString();
                case "save":
                case "commitreboot":
                    saved = w.get(3) + " " + db;
                    System.out.println(saved + (w.get(3).equals("save") ? "" : "\nRestarting."));
                    return "";
            }
        }
        return "sendcmd: " + cmd + ": not found\r\n";
    }

    /** Splits a command line as a shell does: 'quoted' text and \-escaped characters stay literal. */
    private static List<String> words(String s) {
        List<String> w = new ArrayList<>();
        StringBuilder b = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ' || c == '\t') {
                if (b != null) w.add(b.toString());
                b = null;
                continue;
            }
            if (b == null) b = new StringBuilder();
            if (c == '\'') {
                int e = s.indexOf('\'', i + 1);
                if (e < 0) e = s.length();
                b.append(s, i + 1, e);
                i = e;
            } else if (c == '\\' && i + 1 < s.length()) {
                b.append(s.charAt(++i));
            } else {
                b.append(c);
            }
        }
        if (b != null) w.add(b.toString());
        return w;
    }

    /** Reads one line, passing over the client's option replies (IAC WONT/DONT option). */
    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return null;
            if (c == 255) in.skipNBytes(2);
            else if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
