package cn.com.alvatec.www.alvatec_c;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/** A second user on a raw socket to the backend stand-in: logs in, sends request frames, reads what it is sent. */
public class Peer implements AutoCloseable {
    private final Socket s;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final String phone;

    public Peer(String phone, String pass) throws IOException {
        this.phone = phone;
        s = new Socket("127.0.0.1", 8888);
        s.setSoTimeout(5000);
        in = new DataInputStream(s.getInputStream());
        out = new DataOutputStream(s.getOutputStream());
        send(5002, (pass + "2016120118").getBytes(), new byte[]{0, 99});
        until(6002);
    }

    /** Sends one request frame, its body the parts joined. */
    public void send(int ev, byte[]... parts) throws IOException {
        int len = 0;
        for (byte[] p : parts) len += p.length;
        out.writeInt(len);
        out.writeShort(ev);
        out.write(slot(phone, 11));
        for (byte[] p : parts) out.write(p);
        out.flush();
    }

    /** Reads frames until one with code ev comes and returns its body; fails after 5 s. */
    public ByteBuffer until(int ev) throws IOException {
        while (true) {
            int len = in.readInt();
            int code = in.readShort();
            in.readFully(new byte[11]);
            byte[] body = new byte[len];
            in.readFully(body);
            if (code == ev) return ByteBuffer.wrap(body);
        }
    }

    /** True if a frame with code ev comes within ms. */
    public boolean gets(int ev, int ms) throws IOException {
        s.setSoTimeout(ms);
        try {
            until(ev);
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        } finally {
            s.setSoTimeout(5000);
        }
    }

    /** Text in an n-byte slot, zero-padded. */
    public static byte[] slot(String text, int n) {
        byte[] b = new byte[n];
        byte[] t = text.getBytes();
        System.arraycopy(t, 0, b, 0, t.length);
        return b;
    }

    /** A chat message body (5509): peer id, GBK text with its length. */
    public static byte[] msg(String peerId, String text) {
        byte[] t = text.getBytes(Charset.forName("GBK"));
        return ByteBuffer.allocate(19 + t.length).put(slot(peerId, 15)).putInt(t.length).put(t).array();
    }

    @Override
    public void close() throws IOException {
        s.close();
    }
}
