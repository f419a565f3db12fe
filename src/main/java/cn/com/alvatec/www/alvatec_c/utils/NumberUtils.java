/*
 * Turns integer money strings into two-decimal text scaled down by 10000 and looks up a car type's
 * price in the shared AM.type_map. It also computes price differences and builds random digit
 * strings. The String and int money helpers both end in the float overload, which does the
 * rounding.
 */
package cn.com.alvatec.www.alvatec_c.utils;

import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.myinterface.TYPE_T;

import java.text.DecimalFormat;
import java.util.Random;

public class NumberUtils {
	/**
	 * Throws NumberFormatException on non-integer text. For example, "123456" becomes 12.3456,
	 * which prints as "12.35".
	 */
	public static String moneyFormat(String money) {
		int moneyI = Integer.parseInt(money);
		return moneyFormatInt(moneyI);
	}

	public static String moneyFormatInt(int money) {
		float moneyF = money / 10000f;
		return moneyFormat(moneyF);
	}

	public static String moneyFormat(float moneyF) {
		
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(moneyF);
	}

	/**
	 * The id must be exactly 9 characters before AM.type_map is searched. When the id is missing
	 * from the map, or the map is null, the result is "" if formatted or "0" if raw. When the id
	 * has the wrong length, the result is "无" if formatted or "0" if raw.
	 */
	public static String getGuanJiaForCarId(String carTypeId, boolean isFormat) {
		String s;
		if (carTypeId.length() == 9) {
			// 车型编号有效
			if (AM.type_map != null) {
				TYPE_T type_t = AM.type_map.get(carTypeId);
				if (type_t != null) {
					if (isFormat) {
						s = NumberUtils.moneyFormat(type_t.price);
					} else {
						s = type_t.price;
					}
				} else {
					if (isFormat) {
						s = "";
					} else {
						s = "0";
					}
				}
			} else {
				if (isFormat) {
					s = "";
				} else {
					s = "0";
				}
			}
		} else {
			if (isFormat) {
				s = "无";
			} else {
				s = "0";
			}
		}
		return s;
	}

	/**
	 * Formats the difference without its sign. For example, "150000" and "200000" give -50000,
	 * then -5.0, then "5.00". moneyChaJia keeps the sign.
	 */
	public static String moneyChaJiaFormat(String guanJia, String yiKouJia) {
		int guanJiaI = Integer.parseInt(guanJia);
		int yikoujiaI = Integer.parseInt(yiKouJia);
		int chajiaI = guanJiaI - yikoujiaI;
		float chajiaF = chajiaI / 10000f;
		return moneyFormat(Math.abs(chajiaF));
	}
	public static int moneyChaJia(String guanJia, String yiKouJia) {
		int guanJiaI = Integer.parseInt(guanJia);
		int yikoujiaI = Integer.parseInt(yiKouJia);
		return guanJiaI - yikoujiaI;
	}

	public static String getRandom6() {
		// nextInt(899999) gives 0 to 899998, so the result runs from 100000 to 999998 and always
		// has six digits.
		int randIdx = (new Random().nextInt(899999)) + 100000;
		return String.valueOf(randIdx);
	}


	/**
	 * 生成8位随机数
	 * 
	 * @return
	 */
	public static String getRandom8() {
		int randidx1 = new Random().nextInt(99999999);
		// The zero-padded pattern keeps small draws at eight characters, for example 42 becomes
		// "00000042".
		DecimalFormat decimalFormat = new DecimalFormat("00000000");
		return decimalFormat.format(randidx1);
	}

	/**
	 * 生成10位随机数
	 * 
	 * @return
	 */
	public static String getRandom10() {
		Random rand = new Random();
		int randidx1 = rand.nextInt(99999);
		int randidx2 = rand.nextInt(99999);
		// Each half is padded to five digits, so the joined string is always ten characters long.
		DecimalFormat decimalFormat = new DecimalFormat("00000");
		String code1 = decimalFormat.format(randidx1);
		String code2 = decimalFormat.format(randidx2);
		return code1 + code2;
	}
}
