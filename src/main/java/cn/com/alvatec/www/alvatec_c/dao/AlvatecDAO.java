/*
 * Keeps the app's local copy of vehicle base data, area and colour lookups, saved logins and
 * search keywords in the database opened by AlvatecDBOpenHelper. Each update method replaces a
 * whole table with the current contents of a map, either one in AM or one passed in. Each find
 * method copies a table back into such a map, keyed by id. Every method opens its own connection
 * through the helper and closes it before returning, so an instance holds no open database between
 * calls.
 */
package cn.com.alvatec.www.alvatec_c.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.alvatec.www.alvatec_c.db.AlvatecDBOpenHelper;
import cn.com.alvatec.www.alvatec_c.domain.SaveUserInfo;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.myinterface.BRAND_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SERIES_T;
import cn.com.alvatec.www.alvatec_c.myinterface.TYPE_T;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 车辆基础数据、用户登录信息及关键字记录的数据库操作
 *
 */
public class AlvatecDAO {
	private AlvatecDBOpenHelper helper;
	public AlvatecDAO(Context context){
		this.helper=new AlvatecDBOpenHelper(context);
	}

	

	/**
	 * 
	 * 更新车型
	 */
	public void updateCarType(){

		SQLiteDatabase db=helper.getWritableDatabase();
		// The DELETE and every INSERT commit together at endTransaction because
		// setTransactionSuccessful is called first; an empty AM.type_map leaves the table empty,
		// and with three entries this runs one DELETE and three INSERTs.
		db.beginTransaction();

		db.execSQL("DELETE FROM type_t");

		for(Map.Entry<String,TYPE_T> entry:AM.type_map.entrySet()){
			TYPE_T info=entry.getValue();

			db.execSQL("insert into type_t(id,name,price,belong) values(?,?,?,?)", new Object[]{info.id,info.name,info.price,info.belong});

		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	/**
	 * 
	 * 查询车型信息
	 */
	public void findCarType(){
		SQLiteDatabase db=helper.getReadableDatabase();
		// Rows are merged into AM.type_map with put, so an id already in the map is overwritten
		// and entries whose id is not in the table stay; if two rows share an id, the later one
		// read wins.
		Cursor cursor=db.rawQuery("select id,name,price,belong from type_t", null);
		while(cursor.moveToNext()){
			TYPE_T info=new TYPE_T();
			info.id=cursor.getString(0);
			info.name=cursor.getString(1);
			info.price=cursor.getString(2);
			info.belong=cursor.getString(3);
			
			
		     AM.type_map.put(info.id, info);
		}
		cursor.close();
		db.close();
	
	
	}


	/**
	 * 更新 车品牌
	 * 
	 */
	public void updateCarBrand(){
		
	    SQLiteDatabase db=helper.getWritableDatabase();
			db.beginTransaction();
			String sql;
			db.execSQL("DELETE FROM brand_t");
			sql="insert into brand_t(id,name,abb,cap,pic) values(?,?,?,?,?)";
			// Same replace-all pattern as updateCarType: the table ends up holding exactly the
			// values of AM.brand_map, one row per map entry.
			for(Map.Entry<String,BRAND_T> entry:AM.brand_map.entrySet()){
				BRAND_T info=entry.getValue();
				db.execSQL(sql, new Object[]{info.id,info.name,info.abb,info.cap,info.pic});
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();

		
	}
	
	/**
	 * 
	 * 查询所有品牌信息
	 */
	public void findCarBrand(){
		
		SQLiteDatabase db=helper.getReadableDatabase();
			Cursor cursor=db.rawQuery("select id,name,abb,cap,pic from brand_t", null);
			while(cursor.moveToNext()){
				BRAND_T info=new BRAND_T();
				info.id=cursor.getString(0);
				info.name=cursor.getString(1);
				info.abb=cursor.getString(2);
				info.cap=cursor.getString(3);
				info.pic=cursor.getString(4);
				
				
			     AM.brand_map.put(info.id, info);
			}
			cursor.close();
			db.close();
	
	}

	/**
	 * 
	 * 更新车系
	 */

	public void updateCarSeries(){

			SQLiteDatabase db=helper.getWritableDatabase();
			db.beginTransaction();

			db.execSQL("DELETE FROM series_t");
			String sql="insert into series_t(id,name,dis,belong,lp,hp,pic) values(?,?,?,?,?,?,?)";

			// The seven SERIES_T fields are written in the column order of the insert statement,
			// so adding a field means changing both lists together.
			for(Map.Entry<String,SERIES_T> entry:AM.series_map.entrySet()){
				SERIES_T info=entry.getValue();

				db.execSQL(sql, new Object[]{info.id,info.name,info.dis,info.belong,info.lp,info.hp,info.pic});

			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
	}
	
	
	/**
	 * 
	 * 查询所有车系信息
	 */
	public void findCarSeries(){

		SQLiteDatabase db=helper.getReadableDatabase();
		Cursor cursor=db.rawQuery("select id,name,dis,belong,lp,hp,pic from series_t", null);
		while(cursor.moveToNext()){
			SERIES_T info=new SERIES_T();
			info.id=cursor.getString(0);
			info.name=cursor.getString(1);
			info.dis=cursor.getString(2);
			info.belong=cursor.getString(3);
			info.lp=cursor.getString(4);
			info.hp=cursor.getString(5);
			info.pic=cursor.getString(6);
			
		     AM.series_map.put(info.id, info);
		}
		cursor.close();
		db.close();
	
	}

	
	
	
	/**
	 * 更新地址信息
	 * @param map
	 * @param tablename
	 */
	public void updateArea(Map<String,String> map,String tablename){

		SQLiteDatabase db=helper.getWritableDatabase();
			db.beginTransaction();

			// The table name is joined into the SQL text, so tablename must name an area table
			// with id and name columns; the map's keys become id and its values name.
			db.execSQL("DELETE FROM "+tablename);
			
			String sql="insert into "+tablename+"(id,name) values(?,?)";
			
			for(Map.Entry<String,String> entry:map.entrySet()){
				String key=entry.getKey();
				String value=entry.getValue();
				
				db.execSQL(sql, new Object[]{key,value});
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		
		
	}
	
	/**
	 * 把城区信息 读出来
	 * @param map
	 * @param tablename
	 */
	public void findArea(Map<String,String> map,String tablename){
		SQLiteDatabase db=helper.getReadableDatabase();
			// Reads any table with id and name columns into the caller's map, adding to what it
			// already holds.
			Cursor cursor=db.rawQuery("select id,name from "+tablename, null);
			while(cursor.moveToNext()){
				String id=cursor.getString(0);
				String name=cursor.getString(1);
				map.put(id, name);
			}
			cursor.close();
			db.close();
		
		
	}
	
	/**
	 * 更新颜色表
	 * @param map
	 */
	public void updateOutcolor(Map<String,String> map){
		
	    SQLiteDatabase db=helper.getWritableDatabase();
			db.beginTransaction();
			String sql;
			// outColor is replaced the same way as the area tables, taking ids from the map's keys
			// and names from its values.
			db.execSQL("DELETE FROM outColor");
			sql="insert into outColor (id,name) values(?,?)";
			for(Map.Entry<String,String> entry:map.entrySet()){
				String key=entry.getKey();
				String value=entry.getValue();
				db.execSQL(sql, new Object[]{key,value});
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		
		
	}
	
	/**
	 * 把颜色信息读出来
	 * @param map
	 */
	public void findOutColor(Map<String, String> map) {
					
					SQLiteDatabase db=helper.getReadableDatabase();
						Cursor cursor=db.rawQuery("select id,name from outColor", null);
						while(cursor.moveToNext()){
							String id=cursor.getString(0);
							String name=cursor.getString(1);
							map.put(id, name);
						}
						cursor.close();
						db.close();
					
					
			}
	
	/**
	 * 
	 * 查询所有保存的用户信息
	 * @return
	 */
	public List<SaveUserInfo> findAllUser() {
				
		List<SaveUserInfo> infos=new ArrayList<SaveUserInfo>();
				SQLiteDatabase db=helper.getReadableDatabase();
		// Sorted by time descending, so the first element is the most recently stored login; an
		// empty table gives an empty list, never null.
		Cursor cursor=db.rawQuery("select phone,password from userLogin_t order by time desc", null);
		while(cursor.moveToNext()){
					SaveUserInfo info=new SaveUserInfo();
					info.phone=cursor.getString(0);
					info.password=cursor.getString(1);
					infos.add(info);
				}
				cursor.close();
				db.close();
				
				
				return infos;
			
			
		}

	
	/**
	 * 
	 * 删除指定的用户信息
	 * @param phone
	 */
	public void deleteUser(String phone) {
		
		
			SQLiteDatabase db=helper.getWritableDatabase();
				
				// Removes every saved row with this phone, so repeated inserts for one phone are
				// all cleared together.
				db.delete("userLogin_t", "phone=?", new String[]{phone});
				db.close();
			
			
		}
	
	/**
	 * 插入用户登录信息
	 * @param phone
	 * @param pass
	 * @param time
	 */
	public void insertUser(String phone, String pass, String time) {
		
			SQLiteDatabase db=null;
			// Any failure opening the database or inserting is caught and printed, so the call
			// returns normally even when the row was not stored; the finally block closes the
			// database on either path.
			try{
				db=helper.getWritableDatabase();
			String sql="insert into userLogin_t (phone,password,time) values(?,?,?)";
			db.execSQL(sql, new Object[]{phone,pass,time});
			}catch (Exception e) {
				e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
			
	}
	
	
	/**
	 * Returns stored search keywords newest first; nothing here removes duplicates, so a keyword
	 * inserted twice appears twice.
	 */
	public List<String> findKeywordRecord() {
		
		List<String> list=new ArrayList<String>();

		SQLiteDatabase db=helper.getReadableDatabase();
				Cursor cursor=db.rawQuery("select keyword from keywordRecordTable order by time desc", null);
				while(cursor.moveToNext()){
					String keyword=cursor.getString(0);
				    list.add(keyword);
				}
				cursor.close();
				db.close();
		return list;
	}
	
	/**
	 * 
	 * 插入车型关键字记录
	 * @param str
	 */
	public void insertKeywordRecord(String str,String time) {
				SQLiteDatabase db=null;
				// Errors are caught and printed as in insertUser, and the database is closed in
				// finally.
				try{
					db=helper.getWritableDatabase();
				String sql="insert into keywordRecordTable (keyword,time) values(?,?)";
				db.execSQL(sql, new Object[]{str,time});
				}catch (Exception e) {
					e.printStackTrace();

			}finally{
				if(db!=null){
					db.close();
				}
			}
	}
	
	/**
	 * 根据指定关键字删除车型关键字记录
	 */
	public void deleteKeywordRecord(String keyword) {
		SQLiteDatabase db=helper.getWritableDatabase();
		// Deletes every record whose keyword equals the argument exactly.
		db.delete("keywordRecordTable", "keyword=?", new String[]{keyword});
		db.close();
	}
	/**
	 * 清空关键字记录
	 */
	public void clearKeywordRecord() {
		SQLiteDatabase db=helper.getWritableDatabase();
		db.execSQL("DELETE FROM keywordRecordTable");
		db.close();
	}
	
	
	

}
