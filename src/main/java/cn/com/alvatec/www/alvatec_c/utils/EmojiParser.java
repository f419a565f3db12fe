package cn.com.alvatec.www.alvatec_c.utils;

import android.content.Context;

/**
 * Turns system emoji characters in outgoing chat text into the app's own face tokens
 * (GV.FACE_TYPE_LEFT + four digits + GV.FACE_TYPE_RIGHT, for example "[0841]"), which
 * ParseEmojiMsgUtil draws with the pictures of MsgFaceUtils.
 *
 * The project holds no table that pairs a system emoji with a face code: MsgFaceUtils only pairs
 * each code with its drawable, and the face panel already inserts the tokens themselves. So no
 * character has a token to become, and parseEmoji returns the text as it is.
 */
public class EmojiParser {

    private static EmojiParser instance;

    private EmojiParser() {
    }

    public static synchronized EmojiParser getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiParser();
        }
        return instance;
    }

    public String parseEmoji(String text) {
        return text;
    }
}
