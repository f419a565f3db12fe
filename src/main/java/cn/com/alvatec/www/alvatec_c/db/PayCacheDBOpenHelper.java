/*
 * Opens "wachepay.db", holding the payCacheInfo table, at schema version 4. Creation makes the
 * version-1 columns and then runs each upgrade step from version 1. Upgrades add only the columns
 * introduced after the stored version.
 */
package cn.com.alvatec.www.alvatec_c.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PayCacheDBOpenHelper extends SQLiteOpenHelper {

	private static final int VERSION1 = 1;
	private static final int VERSION2 = 2;
	private static final int VERSION3 = 3;
	private static final int VERSION4 = 4;
	private static final int CURRENT_VERSION = VERSION4;
	/**
	 * Shared by the create and alter statements so they always target the same table.
	 */
	public static final String PAYCACHE_TABLENAME = "payCacheInfo";
	
    public PayCacheDBOpenHelper(Context context){
    	super(context, "wachepay.db", null, CURRENT_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// liushui is the primary key, so a second row with the same value is rejected by SQLite.
    	db.execSQL("create table " + PAYCACHE_TABLENAME + "(liushui varchar(50) primary key,phone varchar(50),payType integer,payCount integer,bankType integer,yueBandId varchar(50)," +
    			"carOrderId varchar(50),tlPayId varchar(50),tlPayTime varchar(50))");
    	// This adds nextOrderState, teMaiCarId and the three ding columns, so new installs match
    	// upgraded ones.
    	onUpgrade(db,VERSION1,CURRENT_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Cases fall through on purpose. For example, oldVersion 2 adds teMaiCarId, then dingStr,
    	// dingId and dingCash. Version 4 or any unknown value does nothing.
    	switch (oldVersion) {
		case VERSION1:
			db.execSQL("alter table " + PAYCACHE_TABLENAME + " add column nextOrderState integer");
		case VERSION2:
			db.execSQL("alter table " + PAYCACHE_TABLENAME + " add column teMaiCarId varchar(50)");
		case VERSION3:
			db.execSQL("alter table " + PAYCACHE_TABLENAME + " add column dingStr varchar(500)");
			db.execSQL("alter table " + PAYCACHE_TABLENAME + " add column dingId varchar(50)");
			db.execSQL("alter table " + PAYCACHE_TABLENAME + " add column dingCash integer");
		default:
			break;
		}
    }
    
}
