/*
 * Checks RSdata's framing against a bare socket on loopback port 8888, which the reader connects
 * to. frame() builds test frames. They are sent as two frames in one write, as one frame split
 * over two writes, and as one frame whose 4-byte length is itself split. Each parsed frame must
 * land in AM.data_vec as a buffer of the full frame. The test polls that vector instead of waiting
 * on the reader, then closes the socket and expects the reader thread to end.
 */
package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.DATA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * RSdata joins a frame split over reads, even inside its length, splits frames that arrive in one
 * read, and ends when the backend closes the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class FramingRulesTest {
    /**
     * Layout: a 4-byte body length, a 2-byte event, 11 bytes of phone text, then body bytes 0, 1,
     * 2 and so on. That makes 17 + bodyLen bytes, so frame(6001, 5) is 22 bytes ending in byte 4.
     */
    private static byte[] frame(int ev, int bodyLen) {
        ByteBuffer b = ByteBuffer.allocate(17 + bodyLen);
        b.putInt(bodyLen).putShort((short) ev).put("13800000001".getBytes());
        for (int i = 0; i < bodyLen; i++) b.put((byte) i);
        return b.array();
    }

    @Test
    public void framesAreSplitAndJoined() throws Exception {
        AM.data_vec.clear();
        try (ServerSocket ss = new ServerSocket(8888, 1, InetAddress.getLoopbackAddress())) {
            RSdata reader = new RSdata(null);
            reader.start();
            try (Socket s = ss.accept()) {
                OutputStream out = s.getOutputStream();
                byte[] a = frame(6001, 5), b = frame(6002, 40), c = frame(6003, 300);
                byte[] ab = new byte[a.length + b.length];
                System.arraycopy(a, 0, ab, 0, a.length);
                System.arraycopy(b, 0, ab, a.length, b.length);
                out.write(ab);
                out.flush();
                Thread.sleep(300);
                // Only the first 100 of c's 317 bytes go now; the other 217 follow after a pause.
                out.write(c, 0, 100);
                out.flush();
                Thread.sleep(300);
                out.write(c, 100, c.length - 100);
                out.flush();
                // Polls at most 50 times, 100 ms apart, so a stuck reader fails the assert after
                // about 5 seconds.
                for (int i = 0; i < 50 && AM.data_vec.size() < 3; i++) Thread.sleep(100);
                assertEquals(3, AM.data_vec.size());
                int[] evs = {6001, 6002, 6003}, lens = {a.length, b.length, c.length};
                for (int i = 0; i < 3; i++) {
                    DATA d = AM.data_vec.get(i);
                    // Each entry must hold the whole frame, header included, not just its body.
                    assertEquals(lens[i], d.buf.remaining());
                    assertEquals(evs[i], d.buf.getShort(4));
                    // The last body byte is bodyLen - 1, which is the frame length minus 18. For c
                    // that is 317 - 18 = 299, which the byte cast wraps to 43.
                    assertEquals((byte) (lens[i] - 18), d.buf.get(lens[i] - 1));
                }

                // A read that ends two bytes into the next frame's length keeps them for that frame.
                byte[] e = frame(6005, 9), de = Arrays.copyOf(a, a.length + 2);
                // Only the first 2 bytes of e's 4-byte length follow a's copy in this write.
                System.arraycopy(e, 0, de, a.length, 2);
                out.write(de);
                out.flush();
                Thread.sleep(300);
                out.write(e, 2, e.length - 2);
                out.flush();
                // a's copy lands first, so the loop waits until the last entry has e's length.
                for (int i = 0; i < 50 && AM.data_vec.lastElement().buf.remaining() != e.length; i++) Thread.sleep(100);
                assertEquals(e.length, AM.data_vec.lastElement().buf.remaining());
                assertEquals(6005, AM.data_vec.lastElement().buf.getShort(4));
            }
            // The backend closing the connection ends the reader, which a reconnect then replaces.
            reader.join(3000);
            // Closing the accepted socket at the end of the inner try is what ends the reader
            // within the join's 3 seconds.
            assertFalse(reader.isAlive());
        }
    }
}
