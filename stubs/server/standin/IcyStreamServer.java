package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * Stand-in for a live radio station's stream server (SHOUTcast kind), which can't be had here; part
 * of StandInServer. StandInServer sends GET /stream here, to a port of its own on 127.0.0.1 (the JDK's
 * HttpServer can't answer HTTP/1.0 with lower-case icy headers): it loops an audio file of www at the
 * file's bit rate as a live stream and, when asked with "Icy-MetaData: 1", puts a StreamTitle block of
 * the current song after every METAINT bytes. StandInServer's GET /7.html answers the station's
 * statistics from this server's state.
 */
public final class IcyStreamServer {
    static final String FILE = "audio/remote2.wav";
    static final String NAME = "Stand-in Radio";
    static final int METAINT = 8192;
    static final int MAX_LISTENERS = 32;
    /** The song on air, which whoever runs the station (a test, say) sets. */
    public static volatile String song = "Stand-in Radio - Silence";
    private static final AtomicInteger listeners = new AtomicInteger();
    private static final Set<String> addresses = Collections.synchronizedSet(new HashSet<String>());
    private static volatile int peak;
    private static ServerSocket socket;

    static void start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket client = socket.accept();
                    daemon(() -> stream(client));
                }
            } catch (IOException e) {
                // the server is closed
            }
        });
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    static void redirect(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Location",
                "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/stream");
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** current listeners, status (1: on air whenever this server runs), peak, max, unique listeners, bit rate, song. */
    static void stats(HttpExchange exchange) throws IOException {
        byte[] body = ("<html><body>" + listeners.get() + ",1," + peak + "," + MAX_LISTENERS + "," + addresses.size() + ","
                + bitrate(new File(StandInServer.root(), FILE)) + "," + song + "</body></html>").getBytes(ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    /** In kbit/s, from the file's audio format. */
    static int bitrate(File file) throws IOException {
        try {
            AudioFormat format = AudioSystem.getAudioFileFormat(file).getFormat();
            return Math.round(format.getSampleRate() * format.getSampleSizeInBits() * format.getChannels() / 1000);
        } catch (UnsupportedAudioFileException e) {
            throw new IOException(e);
        }
    }

    private static void stream(Socket client) {
        try (Socket connection = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), ISO_8859_1));
            boolean metadata = false;
            for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine())
                metadata |= line.replace(" ", "").equalsIgnoreCase("Icy-MetaData:1");
            OutputStream out = connection.getOutputStream();
            if (listeners.get() >= MAX_LISTENERS) {
                out.write("HTTP/1.0 503 Service Unavailable\r\n\r\n".getBytes(ISO_8859_1));
                return;
            }
            File file = new File(StandInServer.root(), FILE);
            byte[] audio = Files.readAllBytes(file.toPath());
            int bitrate = bitrate(file);
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + StandInServer.contentType(FILE) + "\r\nicy-name: " + NAME
                    + "\r\nicy-br: " + bitrate + (metadata ? "\r\nicy-metaint: " + METAINT : "") + "\r\n\r\n").getBytes(ISO_8859_1));
            addresses.add(connection.getInetAddress().getHostAddress());
            synchronized (IcyStreamServer.class) {
                peak = Math.max(peak, listeners.incrementAndGet());
            }
            try {
                // An eighth of a second of audio at a time, at the file's bit rate
                for (int position = 0, untilMetadata = METAINT; ; ) {
                    int length = Math.min(Math.min(audio.length - position, untilMetadata), bitrate * 125 / 8);
                    out.write(audio, position, length);
                    position = (position + length) % audio.length;
                    untilMetadata -= length;
                    if (untilMetadata == 0) {
                        untilMetadata = METAINT;
                        if (metadata)
                            out.write(metadataBlock(song));
                    }
                    out.flush();
                    Thread.sleep(length * 8L / bitrate);
                }
            } finally {
                listeners.decrementAndGet();
            }
        } catch (IOException | InterruptedException e) {
            // the listener left
        }
    }

    /** A length byte N, then StreamTitle='song'; zero padded to N x 16 bytes. */
    static byte[] metadataBlock(String song) {
        byte[] text = ("StreamTitle='" + song + "';").getBytes(ISO_8859_1);
        byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
        block[0] = (byte) ((text.length + 15) / 16);
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }
}
