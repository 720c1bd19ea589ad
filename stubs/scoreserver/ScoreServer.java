// Stand-in for the app's score server, which can't be had here: a small HTTP server that answers
// each GET with the file at the request's path under a folder. It takes the absolute-form requests
// that a client sends to an HTTP proxy, so the JVM settings http.proxyHost=127.0.0.1 and
// http.proxyPort=<its port> point the app's own addresses at it unchanged.
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

public class ScoreServer {
    private final File root;
    private final HttpServer server;

    /** Serves the files under root on 127.0.0.1; port 0 takes a free one. */
    public ScoreServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The query (the app appends ?<millis>) is ignored; only the path names the file.
        String path = exchange.getRequestURI().getPath();
        File file = new File(root, path);
        int status = 404;
        byte[] body = new byte[0];
        if (file.isFile()) {
            status = 200;
            body = Files.readAllBytes(file.toPath());
            String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            if (accept != null && accept.contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(body);
                }
                body = zipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
        }
        System.out.println("score server: " + path + " " + status);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
