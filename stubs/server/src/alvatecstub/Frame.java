/*
 * Stand-in for the app's backend ("超级主机"), which cannot be had: one request frame read off a
 * phone's connection. Header: i32 body length, i16 event code, 11-byte id (the sender's phone,
 * zero-padded); big-endian. The readers below walk the body the way CommRequest wrote it.
 */
package alvatecstub;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Frame {
    public static final Charset GBK = Charset.forName("GBK");
    public final int ev;
    /** Header id, decoded and trimmed: the phone the app put there ("" before any is known). */
    public final String id;
    public final ByteBuffer body;

    Frame(int ev, String id, byte[] body) {
        this.ev = ev;
        this.id = id;
        this.body = ByteBuffer.wrap(body);
    }

    public int left() { return body.remaining(); }
    public int u8() { return body.get() & 0xff; }
    public int i16() { return body.getShort(); }
    public int i32() { return body.getInt(); }
    /** Fixed slot of n bytes, UTF-8, trimmed. */
    public String str(int n) { return new String(bytes(n), StandardCharsets.UTF_8).trim(); }
    /** Fixed slot of n bytes, GBK, trimmed. */
    public String gbk(int n) { return new String(bytes(n), GBK).trim(); }
    /** i32 byte count followed by that many GBK bytes. */
    public String gbkn() { return gbk(i32()); }
    public byte[] bytes(int n) {
        byte[] b = new byte[n];
        body.get(b);
        return b;
    }
}
