/*
 * Writes a blank 1200×900 JPEG to a temp file and has the buyer pick it as a chat picture. A
 * second account connects as a Peer and talks the raw protocol. The Peer reads the pushed 6533
 * message, takes the GBK picture marker out of it, asks for the file by name with 5520, and
 * compares the 6537 reply with the copy the app saved under GV.APPPATH. The test then opens the
 * zoom screen from the chat row and checks that a picker result with no file path keeps the chat
 * on top.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import cn.com.alvatec.www.alvatec_c.global.GV;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A picture from the gallery is uploaded (5574), sent as a chat message, fetched by the peer (5520) and shown zoomed. */
public class ChatPictureJobTest extends JobTest {
    @Test
    public void pictureUploadedSentAndZoomed() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        try (Peer kefu = new Peer("13700000002", "123456")) {
            login("13900000001", "123456");
            app.click("rb_mainCenter");
            app.tapRow("gv", 3);
            app.waitFor(Chatmain_Activity.class, 3000);
            app.click("iv_jia");
            // The plus icon starts a gallery pick intent, and app.pick answers it with the temp
            // file.
            assertEquals(Intent.ACTION_PICK, app.outside.getAction());
            app.pick(photo);
            app.run(2000);
            ByteBuffer b = kefu.until(6533);
            // The first 15 bytes of the body are the sender id; the int that follows is the byte
            // length of the GBK text.
            b.position(15);
            byte[] t = new byte[b.getInt()];
            b.get(t);
            String marker = new String(t, Charset.forName("GBK"));
            assertTrue(marker, marker.matches("\\[％\\d{8}\\.jpg％]"));
            // For a marker such as [％12345678.jpg％], characters 2 to 13 give the 12-character name
            // 12345678.jpg.
            String name = marker.substring(2, 14);
            kefu.send(5520, Peer.slot(name, 12));
            b = kefu.until(6537);
            // The first 12 bytes of the reply body come before the file content; everything after
            // them must match the saved file byte for byte.
            byte[] got = new byte[b.remaining() - 12];
            b.position(12);
            b.get(got);
            assertArrayEquals(Files.readAllBytes(new File(GV.APPPATH, name).toPath()), got);
            ListView lv = (ListView) app.view("chat_list");
            // Row 0's view is built through the adapter and its picture view is clicked to open
            // the zoom screen.
            lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_pic).performClick();
            assertTrue(app.waitFor(ZoomImageActivity.class, 2000) instanceof ZoomImageActivity);
            assertEquals(GV.APPPATH + "/" + name, app.top().getIntent().getStringExtra("imageFile"));
            // A picker address with no file path behind it leaves the chat open.
            app.back();
            app.click("iv_jia");
            app.answer(new Intent().setData(Uri.parse("content://picker.without.files/1")));
            assertTrue(app.top() instanceof Chatmain_Activity);
        }
    }
}
