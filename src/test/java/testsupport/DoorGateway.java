package testsupport;

import android.content.Context;

import com.talvelio.api.lling.wifi.WifiConnector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Plays the Wi-Fi door gateway on loopback, answering each request line from a table (else NONE). */
public final class DoorGateway implements AutoCloseable {
    /**
     * Concurrent collections because the server thread reads answers and appends to requests while
     * the test thread writes and reads them.
     */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final ServerSocket server;

    public DoorGateway(Context context) throws IOException {
        // Port 0 lets the system pick a free port; binding to loopback keeps the gateway off other
        // interfaces.
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        // commit is synchronous, so the host and port are stored before the constructor returns
        // and before any connection attempt.
        context.getSharedPreferences(WifiConnector.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(WifiConnector.KEY_HOST, "127.0.0.1")
                .putInt(WifiConnector.KEY_PORT, server.getLocalPort()).commit();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // close makes accept throw, which ends the loop through the return below; any I/O
                // error on one connection also stops the whole server.
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        String request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                        requests.add(request);
                        String answer = answers.get(request);
                        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                        // The trailing newline ends the reply, so a client reading one line gets
                        // it.
                        out.write((answer == null ? "NONE" : answer) + "\n");
                        out.flush();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "door-gateway");
        // Daemon, so a gateway a test never closes does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
