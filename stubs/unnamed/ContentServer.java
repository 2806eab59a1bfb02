// Stand-in for the content host of the editor's downloadable effects, stickers and fonts: a small
// HTTP server on the loopback address that serves the placeholder files of stubs/content.
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {

    /** The setting the content JSON's {content_host} placeholder resolves through (see FirebaseRemoteConfig). */
    public static final String HOST_SETTING = "content_host";

    private final File root;
    private final HttpServer server;

    /** Serves the files under root on 127.0.0.1 at port (0: any free port). */
    public ContentServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
    }

    public ContentServer start() {
        server.start();
        return this;
    }

    /** host:port the server answers on, the value for the content_host setting. */
    public String getHost() {
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** GET /a/b.png answers root/a/b.png; anything else outside root or missing is a 404. */
    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        boolean found = "GET".equals(exchange.getRequestMethod()) && file.isFile()
                && file.getPath().startsWith(root.getPath() + File.separator);
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
