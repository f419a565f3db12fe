/*
 * Gives the app a read-write handle on a prebuilt "baseData.db" kept under GV.APPPATH. The
 * constructor compares the version saved in SpUtils with a fixed version string and deletes the
 * file on mismatch. openDatabase copies the bundled asset whenever the file is missing, then opens
 * it. The new version is saved only when an existing file is opened, so construction must come
 * before openDatabase for a stale copy to be replaced.
 */
package cn.com.alvatec.www.alvatec_c.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseDataDBOpenHelper {

	public static final String baseDataDBName = "baseData.db";
	public static final String filePath = GV.APPPATH +"/"+ baseDataDBName ;
	
	
    /**
     * Deleting a stale file here makes the next openDatabase call copy the asset again.
     */
    public BaseDataDBOpenHelper() {
    	checkBaseDataVersion();
	}
    
    public SQLiteDatabase openDatabase(Context context) {  
    	SQLiteDatabase ds = null;
        File jhPath = new File(filePath);  
        //查看数据库文件是否存在  
        if(jhPath.exists()){  
        	TRACE.S(2, "存在数据库");
        	// The version is saved on every successful open, including the recursive open just
        	// after a copy. The next construction then keeps the file.
        	SpUtils.setString("baseDataVersion", "2016120118");
            //存在则直接返回打开的数据库  
            ds =  SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE);  
            return ds;  
        }else{  
        	TRACE.S(2, "不存在数据库");
            InputStream is = null;
            FileOutputStream fos = null;
            try {  
                //得到资源  
                AssetManager am = context.getAssets();  
                //得到数据库的输入流  
                is = am.open(baseDataDBName);  
                //用输出流写到数据库文件  
                fos = new FileOutputStream(jhPath);  
                //创建byte数组  用于1KB写一次  
                byte[] buffer = new byte[1024];  
                int count = 0;  
                // Copies up to 1024 bytes per pass until read reports no more data, which is -1 at
                // end of stream.
                while((count=is.read(buffer))>0){  
                  fos.write(buffer,0,count);  
                }  
                //最后关闭就可以了  
                fos.flush();  
                fos.close();  
                is.close();  
            } catch (IOException e) {  
                e.printStackTrace();
                // Returns null when the asset cannot be read or the file cannot be written.
                // Callers must handle a null database.
                return ds;
            } finally {
                // Closes both streams whether or not the copy succeeded. Close errors are ignored.
                try { if (fos != null) fos.close(); } catch (IOException ignored) {}
                try { if (is != null) is.close(); } catch (IOException ignored) {}
            }   
            //数据库文件已写入，再执行一次这个方法，就可以返回数据库了  
            return openDatabase(context);  
        }  
    }
    
    /**
     * 检查是否保存有基础数据版本
     */
    public void checkBaseDataVersion(){
		//检查是否保存有基础数据版本
		String baseDataVersion = SpUtils.getString("baseDataVersion", "");
		// A missing saved version reads as "", which never matches, so the file is deleted on
		// first run if it exists.
		if("2016120118".equals(baseDataVersion)){
			TRACE.S(2, "数据库版本一致");
		}else{
			TRACE.S(2, "数据库版本不一致");
			//检查是否存在旧数据库，存在则删
			File file = new File(filePath);
			if(file.exists()) {file.delete();}
		}
    }
}
