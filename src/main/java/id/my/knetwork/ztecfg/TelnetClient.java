/*
 * A plain-socket Telnet client that connects with fixed timeouts, reads text until one of several
 * prompt strings appears, and sends CRLF-terminated lines. While it reads, it strips Telnet IAC
 * control sequences and refuses every option the server offers or requests. Each byte becomes one
 * char, so input is treated as Latin-1 to match the encoding send uses. connect must be called
 * before readUntil or send, because both use the streams it sets.
 */
package id.my.knetwork.ztecfg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Minimal raw TCP Telnet client — no libs like jsch
 * Handles basic Telnet option negotiation (IAC sequences).
 */
public class TelnetClient {

    private Socket socket;
    private InputStream  in;
    private OutputStream out;

    /**
     * Both values are in milliseconds: 8 s to open the connection and 10 s for each blocking read
     * and for a whole readUntil call.
     */
    private static final int CONNECT_TIMEOUT = 8000;
    private static final int READ_TIMEOUT    = 10000;

    // ── Telnet protocol bytes ────────────────────────────────────────────
    private static final int IAC  = 255;
    private static final int DONT = 254;
    private static final int DO   = 253;
    private static final int WONT = 252;
    private static final int WILL = 251;
    private static final int SB   = 250;
    private static final int SE   = 240;

    public void connect(String host, int port) throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        // Without this read timeout, in.read() could block forever; with it, readUntil gets a
        // SocketTimeoutException and returns what it has collected.
        socket.setSoTimeout(READ_TIMEOUT);
        in  = socket.getInputStream();
        out = socket.getOutputStream();
    }

    /**
     * Read incoming bytes, skip IAC sequences, accumulate characters.
     * Returns collected string when one of the {@code prompts} is seen.
     */
    public String readUntil(String... prompts) throws IOException {
        StringBuilder buf = new StringBuilder();
        // The overall deadline caps a readUntil call at roughly 10 s even when the server keeps
        // sending bytes that never match a prompt.
        long deadline = System.currentTimeMillis() + READ_TIMEOUT;

        while (System.currentTimeMillis() < deadline) {
            try {
                int b = in.read();
                if (b == -1) break;

                if ((b & 0xFF) == IAC) {
                    handleIac();
                    continue;
                }
                if (b == 0) continue; // NUL — ignore

                buf.append((char) b);
                String current = buf.toString();

                // Matching ignores case and looks at the whole buffer, so prompt "login:" matches
                // "Login:". With no prompts, the loop reads until the deadline, a timeout or end
                // of stream.
                for (String p : prompts) {
                    if (current.toLowerCase().contains(p.toLowerCase())) {
                        // The short pause lets the rest of the prompt line arrive, and
                        // drainAvailable then collects it without blocking.
                        try { Thread.sleep(80); } catch (InterruptedException ignored) {}
                        drainAvailable(buf);
                        return buf.toString();
                    }
                }
            } catch (SocketTimeoutException e) {
                // A read timeout ends the loop quietly, and the caller gets the partial text
                // rather than an exception.
                break;
            }
        }
        return buf.toString();
    }

    /**
     * Reads only bytes the stream reports as available, so it never waits; it applies the same IAC
     * and NUL filtering as readUntil.
     */
    private void drainAvailable(StringBuilder buf) {
        try {
            while (in.available() > 0) {
                int b = in.read();
                if (b == -1) break;
                if ((b & 0xFF) == IAC) { handleIac(); continue; }
                if (b != 0) buf.append((char) b);
            }
        } catch (IOException ignored) {}
    }

    /**
     * Runs right after an IAC byte has been read. Command bytes other than the five handled cases
     * are consumed without a reply, including a second 255.
     */
    private void handleIac() throws IOException {
        int cmd = in.read();
        if (cmd == -1) return;
        switch (cmd) {
            case WILL: case DO: {
                int opt = in.read();
                if (opt == -1) return;
                // Every offer is refused: IAC WILL 1 is answered with IAC WONT 1, and IAC DO 24
                // with IAC DONT 24.
                out.write(new byte[]{
                        (byte) IAC,
                        (byte) (cmd == WILL ? WONT : DONT),
                        (byte) opt
                });
                out.flush();
                break;
            }
            case WONT: case DONT:
                in.read(); // consume option byte
                break;
            // Subnegotiation data is discarded up to the IAC SE pair; prev starts at 0, so a
            // leading SE byte alone does not end the skip.
            case SB: {
                // Skip until IAC SE
                int prev = 0;
                int cur;
                while ((cur = in.read()) != -1) {
                    if (prev == IAC && cur == SE) break;
                    prev = cur;
                }
                break;
            }
        }
    }

    public void send(String text) throws IOException {
        // Each line gets CRLF appended, and characters outside ISO-8859-1 are encoded by getBytes
        // as the replacement '?'.
        out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    public void disconnect() {
        // The null check lets disconnect run safely when connect was never called; close errors
        // are ignored.
        try { if (socket != null) socket.close(); } catch (IOException ignored) {}
    }
}
