/*
 * Opens the local "wachee.db" database at schema version 3. A new install creates the base tables
 * and then runs every upgrade step from version 1, so new and upgraded installs end with the same
 * schema. An upgrade runs only the steps after the stored version.
 */
package cn.com.alvatec.www.alvatec_c.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlvatecDBOpenHelper extends SQLiteOpenHelper {

	private static final int VERSION1 = 1;
	private static final int VERSION2 = 2;
	private static final int VERSION3 = 3;
	/**
	 * Raising this means adding a matching case at the end of onUpgrade, because onCreate relies
	 * on onUpgrade to finish the schema.
	 */
	private static final int CURRENT_VERSION = VERSION3;
	
    public AlvatecDBOpenHelper(Context context){
    	super(context, "wachee.db", null, CURRENT_VERSION);
    }
    
    /**
     * Runs only when the database file does not exist yet. It creates the version-1 tables,
     * including userLogin_t with just a phone column.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建基础数据表
        db.execSQL("create table city_t(id varchar(50) primary key,name varchar(50))");
        db.execSQL("create table district_t(id varchar(50) primary key,name varchar(50))");
        db.execSQL("create table province_t(id varchar(50) primary key,name varchar(50))");
        db.execSQL("create table mcity_t(id varchar(50) primary key,name varchar(50))");
        db.execSQL("create table maind_t(id varchar(50) primary key,name varchar(50))");
        db.execSQL("create table mainp_t(id varchar(50) primary key,name varchar(50))");
        db.execSQL("create table brand_t(id varchar(50) primary key,name varchar(50),abb varchar(50),cap varchar(50),pic varchar(50))");
        db.execSQL("create table series_t(id varchar(50) primary key,name varchar(50),dis varchar(50),belong varchar(50),lp varchar(50),hp varchar(50),pic varchar(50))");
        db.execSQL("create table type_t(id varchar(50) primary key,name varchar(50),price varchar(50),belong varchar(50))");
        db.execSQL("create table outColor(id varchar(50) primary key,name varchar(50))");
        
        db.execSQL("create table userLogin_t(phone varchar(50) primary key)");
        // Applying the 1→3 steps here adds the password and time columns and the keyword table.
        // Without this, new installs would lack them.
        onUpgrade(db,VERSION1,CURRENT_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// The cases fall through on purpose, so each step from oldVersion onward runs in order.
    	// For example, oldVersion 2 runs only the keywordRecordTable step. newVersion is not read.
    	switch (oldVersion) {
		case VERSION1:
			db.execSQL("alter table userLogin_t add column password varchar(50)");
			db.execSQL("alter table userLogin_t add column time varchar(50)");
		case VERSION2:
			db.execSQL("create table keywordRecordTable(keyword varchar(80) primary key,time varchar(50))");
		// oldVersion 3, or any value not listed, changes nothing.
		default:
			break;
		}
    }

}
