/*
 * Stand-in for the app's backend ("超级主机"), which cannot be had: builds reply bodies in the
 * layouts HandlerEvent parses (big-endian ints, fixed zero-padded string slots) and whole frames.
 */
package alvatecstub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Out {
    private final ByteArrayOutputStream b = new ByteArrayOutputStream();

    public Out u8(int v) { b.write(v); return this; }
    public Out i16(int v) { b.write(v >> 8); b.write(v); return this; }
    public Out i32(int v) { i16(v >> 16); return i16(v); }
    /** UTF-8 text in an n-byte slot, cut to fit, padded with zeros. */
    public Out str(String s, int n) { return slot(s, n, StandardCharsets.UTF_8); }
    /** GBK text in an n-byte slot, cut to fit, padded with zeros. */
    public Out gbk(String s, int n) { return slot(s, n, Frame.GBK); }
    /** i32 byte count followed by the GBK bytes. */
    public Out gbkn(String s) {
        byte[] x = s.getBytes(Frame.GBK);
        return i32(x.length).raw(x);
    }
    public Out raw(byte[] x) { b.write(x, 0, x.length); return this; }
    public byte[] bytes() { return b.toByteArray(); }

    private Out slot(String s, int n, Charset cs) {
        if (s == null) s = "";
        byte[] x = s.getBytes(cs);
        while (x.length > n) x = (s = s.substring(0, s.length() - 1)).getBytes(cs);
        raw(x);
        for (int i = x.length; i < n; i++) b.write(0);
        return this;
    }

    /** Header (i32 len, i16 ev, id in 11 bytes) followed by the body. */
    static byte[] frame(int ev, String id, byte[] body) {
        return new Out().i32(body.length).i16(ev).str(id, 11).raw(body).bytes();
    }
}
