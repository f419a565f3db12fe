/*
 * Reads and writes the same vehicle, area and colour tables as AlvatecDAO, but through one
 * SQLiteDatabase that BaseDataDBOpenHelper.openDatabase opens in the constructor and the object
 * keeps. Every method first checks that this database is non-null and open, and otherwise does
 * nothing, so a failed open or an earlier close turns every call into a no-op. writeAllDataToDb
 * and readAllDataFromDb run each update or find in turn and then close the database. After either
 * of them the object does no more work, and a new BaseDataDAO is needed for the next batch.
 */
package cn.com.alvatec.www.alvatec_c.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.alvatec.www.alvatec_c.db.BaseDataDBOpenHelper;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.myinterface.BRAND_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SERIES_T;
import cn.com.alvatec.www.alvatec_c.myinterface.TYPE_T;

import java.util.Map;

public class BaseDataDAO {

	/**
	 * The single connection all methods share; it is closed only by closeDb, directly or through
	 * the two batch methods.
	 */
	private SQLiteDatabase db;

	public BaseDataDAO(Context context) {
		BaseDataDBOpenHelper helper = new BaseDataDBOpenHelper();
		db=helper.openDatabase(context);
	}

	/**
	 * 
	 * 查询所有品牌信息
	 */
	public void findCarBrand() {
		if (db != null && db.isOpen()) {
			Cursor cursor = db
					.rawQuery("select id,name,abb,cap,pic from brand_t", null);
			while (cursor.moveToNext()) {
				BRAND_T info = new BRAND_T();
				info.id = cursor.getString(0);
				info.name = cursor.getString(1);
				info.abb = cursor.getString(2);
				info.cap = cursor.getString(3);
				info.pic = cursor.getString(4);
				// Merges into AM.brand_map by id, overwriting existing ids and keeping entries not
				// in the table.
				AM.brand_map.put(info.id, info);
			}
			cursor.close();
		}

	}

	/**
	 * 
	 * 查询所有车系信息
	 */
	public void findCarSeries() {
		if (db != null && db.isOpen()) {
			Cursor cursor = db
					.rawQuery(
							"select id,name,dis,belong,lp,hp,pic from series_t",
							null);
			while (cursor.moveToNext()) {
				SERIES_T info = new SERIES_T();
				info.id = cursor.getString(0);
				info.name = cursor.getString(1);
				info.dis = cursor.getString(2);
				info.belong = cursor.getString(3);
				info.lp = cursor.getString(4);
				info.hp = cursor.getString(5);
				info.pic = cursor.getString(6);
				// Column indexes 0 to 6 follow the select list, so the query and these reads
				// change together.
				AM.series_map.put(info.id, info);
			}
			cursor.close();

		}
	}

	/**
	 * 
	 * 查询车型信息
	 */
	public void findCarType() {
		if (db != null && db.isOpen()) {
			Cursor cursor = db
					.rawQuery(
							"select id,name,price,belong from type_t",
							null);
			while (cursor.moveToNext()) {
				TYPE_T info = new TYPE_T();
				info.id = cursor.getString(0);
				info.name = cursor.getString(1);
				info.price = cursor.getString(2);
				info.belong = cursor.getString(3);
				AM.type_map.put(info.id, info);
			}
			cursor.close();
		}
	}

	/**
	 * 把城区信息 读出来
	 * 
	 * @param map
	 * @param tablename
	 */
	public void findArea(Map<String, String> map, String tablename) {
		if (db != null && db.isOpen()) {
			// tablename is joined into the SQL text, so it must name a table with id and name
			// columns, such as the six area tables used below.
			Cursor cursor = db.rawQuery("select id,name from " + tablename,
					null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String name = cursor.getString(1);
				map.put(id, name);
			}
			cursor.close();
		}

	}

	/**
	 * 把颜色信息读出来
	 * @param map
	 */
	public void findOutColor(Map<String, String> map) {
		if (db != null && db.isOpen()) {
			Cursor cursor = db.rawQuery("select id,name from outColor",
					null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String name = cursor.getString(1);
				map.put(id, name);
			}
			cursor.close();
		}

	}

	/**
	 * 
	 * 更新车型
	 */
	public void updateCarType() {

		if (db != null && db.isOpen()) {
			// There is no db.close here, unlike AlvatecDAO, because the connection is reused by
			// the following calls; the DELETE and INSERTs commit together at endTransaction.
			db.beginTransaction();

			db.execSQL("DELETE FROM type_t");

			for (Map.Entry<String, TYPE_T> entry : AM.type_map.entrySet()) {
				TYPE_T info = entry.getValue();

				db.execSQL(
						"insert into type_t(id,name,price,belong) values(?,?,?,?)",
						new Object[] { info.id, info.name, info.price,
								info.belong });

			}
			db.setTransactionSuccessful();
			db.endTransaction();
			
		}

	}

	/**
	 * 
	 * 更新车系
	 */

	public void updateCarSeries() {

		if (db != null && db.isOpen()) {
			db.beginTransaction();

			db.execSQL("DELETE FROM series_t");
			String sql = "insert into series_t(id,name,dis,belong,lp,hp,pic) values(?,?,?,?,?,?,?)";

			// The table is emptied first, so after the commit series_t holds exactly one row per
			// entry of AM.series_map.
			for (Map.Entry<String, SERIES_T> entry : AM.series_map.entrySet()) {
				SERIES_T info = entry.getValue();

				db.execSQL(
						sql,
						new Object[] { info.id, info.name, info.dis,
								info.belong, info.lp, info.hp, info.pic });

			}
			db.setTransactionSuccessful();
			db.endTransaction();
			
		}
	}

	/**
	 * 更新 车品牌
	 * 
	 */
	public void updateCarBrand() {
		if (db != null && db.isOpen()) {
			db.beginTransaction();
			String sql;
			db.execSQL("DELETE FROM brand_t");
			sql = "insert into brand_t(id,name,abb,cap,pic) values(?,?,?,?,?)";
			for (Map.Entry<String, BRAND_T> entry : AM.brand_map.entrySet()) {
				BRAND_T info = entry.getValue();
				db.execSQL(sql, new Object[] { info.id, info.name, info.abb,
						info.cap, info.pic });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			
		}
	}

	/**
	 * 更新地址信息
	 * 
	 * @param map
	 * @param tablename
	 */
	public void updateArea(Map<String, String> map, String tablename) {

		if (db != null && db.isOpen()) {
			db.beginTransaction();

			// Each call replaces one area table; an empty map leaves the table empty.
			db.execSQL("DELETE FROM " + tablename);

			String sql = "insert into " + tablename + "(id,name) values(?,?)";

			for (Map.Entry<String, String> entry : map.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();

				db.execSQL(sql, new Object[] { key, value });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			
		}

	}
	/**
	 * 更新颜色表
	 * @param map
	 */
	public void updateOutcolor(Map<String, String> map) {
		if (db != null && db.isOpen()) {
			db.beginTransaction();
			String sql;
			db.execSQL("DELETE FROM outColor");
			sql = "insert into outColor (id,name) values(?,?)";
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				db.execSQL(sql, new Object[] { key, value });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * 
	 * 把所有信息存到本地数据库
	 */
	public void writeAllDataToDb() {
		// The six area tables go first, then brand, series, type and colour; each runs in its own
		// transaction, so a failure partway leaves the earlier tables already committed.
		updateArea(AM.city_map, "city_t");
		updateArea(AM.province_map, "province_t");
		updateArea(AM.district_map, "district_t");
		updateArea(AM.maincity_map, "mcity_t");
		updateArea(AM.mainp_map, "mainp_t");
		updateArea(AM.maind_map, "maind_t");
		updateCarBrand();
		updateCarSeries();
		updateCarType();
		updateOutcolor(AM.outColor_map);
		// Closing here means any later call on this object skips its work.
		closeDb();

	}

	/**
	 * 
	 * 从本地数据库读出信息
	 */
	public void readAllDataFromDb() {
		// Each find only adds to the AM maps, so calling this on maps that already hold data
		// merges rather than replaces.
		findCarType();
		findCarBrand();
		findCarSeries();
		findArea(AM.city_map, "city_t");
		findArea(AM.district_map, "district_t");
		findArea(AM.province_map, "province_t");
		findArea(AM.maincity_map, "mcity_t");
		findArea(AM.maind_map, "maind_t");
		findArea(AM.mainp_map, "mainp_t");
		findOutColor(AM.outColor_map);
		closeDb();
	}

	public void closeDb() {

		// The guard makes a second call harmless.
		if (db != null && db.isOpen()) {
			db.close();
		}

	}

}
