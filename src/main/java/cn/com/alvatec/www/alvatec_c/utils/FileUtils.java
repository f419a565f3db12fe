package cn.com.alvatec.www.alvatec_c.utils;

import java.io.IOException;

public class FileUtils {

    /**
     * Runs the system chmod on the file and waits for it, so the new mode is in place when this
     * returns.
     * @param mode octal mode, for example "644"
     */
    public static void chmod(String path, String mode) {
        try {
            Process p = Runtime.getRuntime().exec(new String[]{"chmod", mode, path});
            p.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
