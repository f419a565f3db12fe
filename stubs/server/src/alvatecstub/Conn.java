/*
 * Stand-in for the app's backend ("超级主机"), which cannot be had: one phone's TCP connection.
 * A reader thread parses frames and hands them to the server; a writer thread sends queued
 * frames, each in one write and a short pause apart, since the app's reassembly (RSdata) loses
 * data when a read ends a few bytes into the next frame's header.
 */
package alvatecstub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Conn {
    /** Largest body the app accepts: its 2,048,000-byte buffer less the header. */
    static final int MAX_BODY = 2048 * 1000 - 17;
    static final int GAP_MS = 40;

    public final Server server;
    private final Socket sock;
    private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    /** Phone this connection stands for (set by Server.bind), or null. */
    volatile String phone;
    private Thread writer;

    Conn(Server server, Socket sock) {
        this.server = server;
        this.sock = sock;
    }

    public Store store() { return server.store; }
    public String ip() { return sock.getInetAddress().getHostAddress(); }
    public boolean isOpen() { return !sock.isClosed(); }

    /** Queues a frame; its header id is the bound phone (zeros when none). */
    public void send(int ev, byte[] body) { queue.add(Out.frame(ev, phone, body)); }
    public void send(int ev, Out body) { send(ev, body.bytes()); }

    void start() {
        writer = new Thread(this::writeLoop, "stub-writer");
        writer.setDaemon(true);
        writer.start();
        Thread reader = new Thread(this::readLoop, "stub-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop() {
        try {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            while (true) {
                int len = in.readInt();
                int ev = in.readShort();
                byte[] id = new byte[11];
                in.readFully(id);
                if (len < 0 || len > MAX_BODY) break;
                byte[] body = new byte[len];
                in.readFully(body);
                server.dispatch(this, new Frame(ev, new String(id, StandardCharsets.UTF_8).trim(), body));
            }
        } catch (IOException e) {
            // peer went away
        } finally {
            close();
        }
    }

    private void writeLoop() {
        try {
            OutputStream out = sock.getOutputStream();
            while (true) {
                out.write(queue.take());
                out.flush();
                Thread.sleep(GAP_MS);
            }
        } catch (IOException | InterruptedException e) {
            close();
        }
    }

    void close() {
        try {
            sock.close();
        } catch (IOException ignored) {
        }
        writer.interrupt();
        server.drop(this);
    }
}
