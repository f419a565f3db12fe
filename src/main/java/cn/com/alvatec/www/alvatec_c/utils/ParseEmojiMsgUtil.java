/*
 * Finds each face token in a text and looks it up in a token-to-drawable map that is built on
 * first use. Each token it finds is covered with an image span. The characters of the text stay as
 * they were, and only their display changes.
 */
package cn.com.alvatec.www.alvatec_c.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import cn.com.alvatec.www.alvatec_c.global.GV;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把消息文字里的表情码 "[NNNN]" 换成 MsgFaceUtils 中对应的表情图片
 */
public class ParseEmojiMsgUtil {

	/** "[" + four digits + "]". Picture markers "[％...％]" never match it. */
	private static final Pattern FACE_PATTERN = Pattern.compile(Pattern.quote(GV.FACE_TYPE_LEFT)
			+ "\\d{4}" + Pattern.quote(GV.FACE_TYPE_RIGHT));

	/** Token to drawable id, built once from the two parallel arrays of MsgFaceUtils. */
	private static Map<String, Integer> faceMap;

	/**
	 * 解析表情，每个已知表情码换成 sizePx 见方的图片；未知的码保持原文字
	 */
	public static SpannableString getExpressionString(Context context, String text, int sizePx) {
		SpannableString spannableString = new SpannableString(text);
		Map<String, Integer> faces = getFaceMap();
		Matcher matcher = FACE_PATTERN.matcher(text);
		while (matcher.find()) {
			// For "hi[0841]" the match runs from 2 to 8, so the span covers those six characters
			// on screen.
			Integer resId = faces.get(matcher.group());
			if (resId == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, sizePx, sizePx);
			ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			// Exclusive at both ends, so text typed next to a face does not join its span.
			spannableString.setSpan(imageSpan, matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	private static synchronized Map<String, Integer> getFaceMap() {
		if (faceMap == null) {
			faceMap = new HashMap<>();
			// faceImgNames[i] pairs with faceImgs[i]; a name listed twice keeps the later
			// drawable.
			for (int i = 0; i < MsgFaceUtils.faceImgNames.length; i++) {
				faceMap.put(MsgFaceUtils.faceImgNames[i], MsgFaceUtils.faceImgs[i]);
			}
		}
		return faceMap;
	}
}
