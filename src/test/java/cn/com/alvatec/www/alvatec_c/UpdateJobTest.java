/*
 * Prepares a directory holding a blank 4096-byte file under the app's download name and points the
 * stub server at it through a system property. It then raises the server version and logs in
 * without the guide. The download runs to 100%, but the file is rejected, so the test expects the
 * failure toast, no file left in the app path, and the login screen still on top.
 */
package cn.com.alvatec.www.alvatec_c;

import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.utils.SpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An outdated app gets the update notice at login and downloads the apk from the download
 * host; a file not signed like this app is not offered for install.
 */
public class UpdateJobTest extends JobTest {
    @Test
    public void updateNoticeDownloadsTheApk() throws Exception {
        Path dir = Files.createTempDirectory("apk");
        System.setProperty("alvatecstub.apk", dir.toString());
        Files.write(dir.resolve(GV.currDownName), new byte[4096]);
        server.store.version = "2016120119";
        server.store.updateTip = "新版本已发布";
        // With firstEnter false, Index_Activity skips the guide and goes straight to the login
        // screen.
        SpUtils.setBoolean("firstEnter", false);
        app.launch(Index_Activity.class, new Intent(Intent.ACTION_MAIN));
        app.waitFor(Login_Activity2.class, 8000);
        app.type("phone", "13800000001");
        app.type("password", "123456");
        app.click("btn_login");
        app.run(2000);
        assertEquals("新版本已发布", ChnpassJobTest.dialogMessage());
        app.dialogClick("cd_pos");
        app.run(3000);
        // The newest shown dialog is the progress dialog. A progress of 100 shows the whole file
        // arrived before it was turned down.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1)).getProgress());
        assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(new java.io.File(GV.APPPATH, GV.currDownName).exists());
        assertTrue(app.top() instanceof Login_Activity2);
    }
}
