/*
 * Stores pending payment records as rows of payCacheInfo through PayCacheDBOpenHelper, opening and
 * closing the database on every call. insertPayCache writes one PayCacheInfo, findAllPayCache
 * rebuilds all of them, and deletePayCache removes rows by their liushui value.
 */
package cn.com.alvatec.www.alvatec_c.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.alvatec.www.alvatec_c.db.PayCacheDBOpenHelper;
import cn.com.alvatec.www.alvatec_c.domain.PayCacheInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付缓存
 */
public class PayCacheDAO {

	private PayCacheDBOpenHelper helper;

	public PayCacheDAO(Context context) {
		helper=new PayCacheDBOpenHelper(context);
	}

	/**
	 * 插入支付缓存
	 * @param info
	 */
	public void insertPayCache(PayCacheInfo info) {
		if (info != null) {
			// The array order must match the column list in the insert below; byte fields are
			// widened to int, and zanId is written into the tlPayId column.
			Object[] params={
					info.liushui,
					info.phone,
					(int) info.payType,
					info.payCount,
					(int) info.bankType,
					info.yueBandId,
					info.carOrderId,
					info.zanId,
					info.tlPayTime,
					(int) info.nextOrderState,
					info.teMaiCarId,
					info.dingStr,
					info.dingId,
					info.dingCash
					};

			SQLiteDatabase db=helper.getWritableDatabase();
			db.execSQL("insert into payCacheInfo(liushui,phone,payType,payCount,bankType,yueBandId,carOrderId,tlPayId,tlPayTime,nextOrderState,teMaiCarId,dingStr,dingId,dingCash) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",params);
			db.close();
		}

	}

	/**
	 * 删除支付缓存记录
	 * @param liushui
	 */
	public void deletePayCache(String liushui) {
		// A null or empty liushui skips the delete entirely; otherwise every row with that value
		// is removed.
		if (liushui != null&&!liushui.equals("")) {

			SQLiteDatabase db=helper.getWritableDatabase();
			db.delete("payCacheInfo", "liushui=?", new String[]{liushui});
			db.close();
		}

	}

	/**
	 * 读取所有支付缓存记录
	 * @return
	 */
	public List<PayCacheInfo> findAllPayCache() {
		List<PayCacheInfo> list = new ArrayList<PayCacheInfo>();

		SQLiteDatabase db=helper.getReadableDatabase();
		// There is no ORDER BY, so rows come back in whatever order SQLite returns; an empty table
		// yields an empty list.
		Cursor cursor=db.rawQuery("select liushui,phone,payType,payCount,bankType,yueBandId,carOrderId,tlPayId,tlPayTime,nextOrderState,teMaiCarId,dingStr,dingId,dingCash from payCacheInfo", null);
		while (cursor.moveToNext()) {
			String liushui=cursor.getString(0);
			String phonestr=cursor.getString(1);
			int payType=cursor.getInt(2);
			int payCount=cursor.getInt(3);
			int bankType=cursor.getInt(4);
			String yueBandId=cursor.getString(5);
			String carOrderId=cursor.getString(6);
			String tlPayId=cursor.getString(7);
			String tlpayTime=cursor.getString(8);
			int nextOrderState=cursor.getInt(9);
			String teMaiCarId=cursor.getString(10);
			String dingstr=cursor.getString(11);
			String dingId=cursor.getString(12);
			int dingCash=cursor.getInt(13);

			PayCacheInfo info=new PayCacheInfo();
			info.liushui=liushui;
			info.phone=phonestr;
			// The cast keeps only the low eight bits of the stored int, so a payType of 2 comes
			// back as 2, while 300 would read back as 44.
			info.payType=(byte) payType;
			info.payCount=payCount;
			info.bankType=(byte) bankType;
			info.yueBandId=yueBandId;
			info.carOrderId=carOrderId;
			// tlPayId is read back into zanId, matching how insertPayCache stores it.
			info.zanId=tlPayId;
			info.tlPayTime=tlpayTime;
			info.nextOrderState=(byte) nextOrderState;
			info.teMaiCarId=teMaiCarId;
			info.dingStr=dingstr;
			info.dingId=dingId;
			info.dingCash=dingCash;
			list.add(info);
		}
		cursor.close();
		db.close();
		return list;
	}

}
