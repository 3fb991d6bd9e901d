package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the servers the app's data points at (feeds, audio files and streams, web pages),
 * which can't be had here. It serves the files under stubs/server/www on 127.0.0.1:18163; the tests
 * and the README's start command start it in their own JVM.
 */
public final class StandInServer {
    public static final int PORT = 18163;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    private static HttpServer server;

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", StandInServer::serveFile);
        IcyStreamServer.start();
        server.createContext("/stream", IcyStreamServer::redirect);
        server.createContext("/7.html", IcyStreamServer::stats);
        server.start();
    }

    static File root() {
        File here = new File("stubs/server/www");
        return here.isDirectory() ? here : new File(System.getProperty("user.dir"), "../stubs/server/www");
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(root(), exchange.getRequestURI().getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root().getCanonicalPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            case "html": return "text/html";
            case "xml": return "application/xml";
            case "png": return "image/png";
            case "pls": return "audio/x-scpls";
            case "m3u": return "audio/x-mpegurl";
            case "asx": return "video/x-ms-asf";
            case "xspf": return "application/xspf+xml";
            default: return "application/octet-stream";
        }
    }
}
