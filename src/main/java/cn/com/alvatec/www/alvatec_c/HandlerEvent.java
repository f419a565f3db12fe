package cn.com.alvatec.www.alvatec_c;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class HandlerEvent {
	private static Map<String, Long> picNameCache = new HashMap<String, Long>();
	private static HandlerEvent handlerEvent;

	private HandlerEvent(){}
	public static HandlerEvent getInstance(){
		if(handlerEvent==null){
			handlerEvent=new HandlerEvent();
		}
		return handlerEvent;
	}

	/**
	 * 获取本地图片
	 *
	 */
	public static void getBitmapForImgResourse(String url, ImageView mImageView) {
		FileInputStream is = null;
		try {
			is = new FileInputStream(url);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			// RGB_565 uses 2 bytes per pixel and keeps no alpha.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			Bitmap btp = BitmapFactory.decodeStream(is, null, opts);
			if (null != mImageView) {
				mImageView.setImageBitmap(btp);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 发包请求图片（同一图片3秒内不重复请求）
	 * @param picName 图片名
	 */
	public static void getpicturereq(String picName){
		// Past 100 entries the whole cache is dropped, so every name can be requested again at
		// once.
		if (picNameCache.size() > 100) {
			picNameCache.clear();
		}
		if (picName != null && !picName.equals("")) {
			// Only names ending in .jpg or .png are throttled; any other non-empty name skips this
			// check and is sent every time.
			if (picName.length() > 4 && (picName.endsWith(".jpg") || picName.endsWith(".png"))) {
				long newTime = System.currentTimeMillis();
				if (!picNameCache.containsKey(picName)) {
					picNameCache.put(picName, newTime);
				} else {
					long oldTime = picNameCache.get(picName);
					if (newTime - oldTime < 3000) {
						return;
					} else {
						picNameCache.put(picName, newTime);
					}
				}
			}
			MSG_H msg = new MSG_H();
			msg.ev = 5520;
			msg.id = GV.MYPHONE;
			msg.len = 12;
			ByteBuffer sBuffer=ByteBuffer.allocate(msg.len + 17);
			((Buffer) sBuffer).clear();
			RS.write_msghead(sBuffer, msg);
			byte[] name = picName.getBytes();
			int pos=sBuffer.position();
			sBuffer.put(name, 0, name.length);
			// 图片名字段固定占12字节
			((Buffer) sBuffer).position(pos+12);
			RSdata rsdata= new RSdata(sBuffer);
			rsdata.start();
		}
	}

}
