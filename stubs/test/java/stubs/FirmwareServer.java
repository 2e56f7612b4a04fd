/*
 * Stand-in for the firmware server (http://firmware.example/...), which can't be had here: a small
 * HTTP server on the loopback address that serves the files of one folder by the last segment of
 * the requested path. The run fills the folder (the version file AromaLamp_Version.txt, through
 * publishVersion, and the images) and points the app at this server as its HTTP proxy (http.proxyHost and http.proxyPort),
 * so the URLs in the code stay as they are.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirmwareServer implements AutoCloseable {
    private final HttpServer server;
    private final File folder;

    public FirmwareServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Routes the JVM's plain HTTP through this server. */
    public FirmwareServer useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    /** Writes the version file the app fetches: the newest version and what it brings. */
    public void publishVersion(String version, String description) throws IOException {
        Files.write(new File(folder, "AromaLamp_Version.txt").toPath(),
                ("{\"version\":\"" + version + "\",\"update_desc\":\"" + description + "\"}")
                        .getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
