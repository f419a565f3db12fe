/*
 * Stand-in for the app's backend ("超级主机"), which cannot be had. A TCP server on 127.0.0.1
 * speaking the app's frames (one connection per phone, pushes to it), plus a small HTTP server
 * that the app reaches as its HTTP proxy (SMS gateway, update download; see Http).
 * Start: java -cp gson.jar:classes alvatecstub.Server [tcpPort [httpPort [outbox]]]
 * System properties: alvatecstub.dir (folder with seed.json, pictures/, apk/; default
 * stubs/server when that exists, else .), alvatecstub.outbox (SMS outbox file), alvatecstub.apk,
 * alvatecstub.reports (folder of the staff's reports, see Staff.report).
 */
package alvatecstub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Server {
    /** Request handlers by event code; each job group adds its own with one register call. */
    public static final Map<Integer, Handler> HANDLERS = new HashMap<>();

    static {
        Account.register(HANDLERS);
        Personal.register(HANDLERS);
        Cars.register(HANDLERS);
        Staff.register(HANDLERS);
        Trade.register(HANDLERS);
        Boards.register(HANDLERS);
    }

    public final Store store;
    public final Path dir, outbox;
    public final int tcpPort, httpPort;
    private final ServerSocket listener;
    private final HttpServer http;
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private final Map<String, Conn> online = new HashMap<>();

    private Server(int tcpPort, int httpPort, Path outbox) throws IOException {
        String d = System.getProperty("alvatecstub.dir");
        dir = Paths.get(d != null ? d : Files.isDirectory(Paths.get("stubs/server")) ? "stubs/server" : ".");
        this.outbox = outbox;
        store = Store.load(dir.resolve("seed.json"));
        listener = new ServerSocket(tcpPort, 50, InetAddress.getLoopbackAddress());
        this.tcpPort = listener.getLocalPort();
        http = Http.start(this, httpPort);
        this.httpPort = http.getAddress().getPort();
        Thread t = new Thread(this::acceptLoop, "stub-accept");
        t.setDaemon(true);
        t.start();
    }

    /** Binds both ports on 127.0.0.1 (0 = any free port) and returns once listening. */
    public static Server start(int tcpPort, int httpPort) throws IOException {
        String tmp = Paths.get(System.getProperty("java.io.tmpdir"), "alvatec-sms-outbox.txt").toString();
        return new Server(tcpPort, httpPort, Paths.get(System.getProperty("alvatecstub.outbox", tmp)));
    }

    public void stop() {
        http.stop(0);
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) c.close();
    }

    public static void main(String[] a) throws Exception {
        if (a.length > 2) System.setProperty("alvatecstub.outbox", a[2]);
        Server s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8888, a.length > 1 ? Integer.parseInt(a[1]) : 8889);
        System.out.println("alvatec backend stand-in: TCP 127.0.0.1:" + s.tcpPort + ", HTTP proxy 127.0.0.1:"
                + s.httpPort + ", data " + s.dir.toAbsolutePath() + ", SMS outbox " + s.outbox.toAbsolutePath());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket so = listener.accept();
                so.setTcpNoDelay(true);
                Conn c = new Conn(this, so);
                c.start();
                conns.add(c);
            }
        } catch (IOException e) {
            // listener closed
        }
    }

    void dispatch(Conn c, Frame f) {
        Handler h = HANDLERS.get(f.ev);
        if (h == null) {
            log("no handler for " + f.ev + " from " + f.id);
            return;
        }
        synchronized (store) {
            try {
                Staff.seen(store, f);
                h.handle(c, f);
            } catch (Exception e) {
                log("event " + f.ev + " from " + f.id + " failed: " + e);
            }
        }
    }

    /** Makes c the connection that stands for phone (pushes to phone go there). */
    public synchronized void bind(String phone, Conn c) {
        if (c.phone != null) online.remove(c.phone, c);
        c.phone = phone;
        online.put(phone, c);
    }

    /** Logs phone in on c: the phone's other connections get 6008 (logged in elsewhere) and are let go. */
    public synchronized void login(String phone, Conn c) {
        for (Conn o : conns) {
            if (o != c && phone.equals(o.phone)) {
                o.send(6008, new byte[0]);
                o.phone = null;
            }
        }
        bind(phone, c);
    }

    public synchronized void unbind(Conn c) {
        if (c.phone != null) online.remove(c.phone, c);
        c.phone = null;
    }

    /** Phones that have a connection now. */
    public synchronized int onlineCount() {
        return online.size();
    }

    /** Sends a notice to the phone's connection, if it has one. */
    public synchronized void push(String phone, int ev, byte[] body) {
        Conn c = online.get(phone);
        if (c != null) c.send(ev, body);
    }

    synchronized void drop(Conn c) {
        conns.remove(c);
        if (c.phone != null) online.remove(c.phone, c);
    }

    static void log(String s) {
        System.err.println("[alvatecstub] " + s);
    }
}
