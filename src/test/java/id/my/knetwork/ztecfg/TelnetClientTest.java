/*
 * Checks TelnetClient's option handling against a raw ServerSocket peer on a free port. The peer
 * sends two option requests, a subnegotiation and a login prompt, and the test checks both the
 * text the client returns and the bytes it sends back.
 */
package id.my.knetwork.ztecfg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class TelnetClientTest {
    @Test public void refusesEveryOptionAndSkipsSubnegotiation() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            TelnetClient client = new TelnetClient();
            client.connect("127.0.0.1", server.getLocalPort());
            try (Socket peer = server.accept()) {
                OutputStream out = peer.getOutputStream();
                // WILL ECHO, DO TERMINAL-TYPE, SB TERMINAL-TYPE SEND "xy" SE, then text
                out.write(new byte[]{-1, -5, 1, -1, -3, 24, -1, -6, 24, 1, 'x', 'y', -1, -16,
                        'L', 'o', 'g', 'i', 'n', ':', ' '});
                // The result holds only the prompt text, so the option and subnegotiation bytes,
                // including the xy payload, must be removed from what readUntil returns.
                assertEquals("Login: ", client.readUntil("login:"));
                // Six bytes: one three-byte refusal for each requested option, and no reply to the
                // subnegotiation.
                assertArrayEquals(new byte[]{-1, -4, 1, -1, -2, 24}, peer.getInputStream().readNBytes(6));
            }
            client.disconnect();
        }
    }
}
