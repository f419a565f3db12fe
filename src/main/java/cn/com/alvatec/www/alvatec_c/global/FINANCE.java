/*
 * Holds rate and fee settings as mutable static fields with built-in defaults, and saves or
 * restores them through SpUtils under keys equal to the field names. writeLocal and readLocal
 * handle the same keys. readLocal passes each current value as the default, so a key never written
 * keeps its in-memory value.
 */
package cn.com.alvatec.www.alvatec_c.global;

import cn.com.alvatec.www.alvatec_c.utils.SpUtils;

/**
 * 费率
 * 
 */
public class FINANCE {
	public static int bzj=1000;
	
	public static int cyj=1000;
	
	public static int dzflv=3;
	
	public static int ylflv=5000;
	
	public static int fwflv=300;//服务费率
	
	public static int[] zjflv={1000,300,400,500,600,700,800,900,1000,1500};
	
	public static int xcf=100;
	
	public static int dyf=8;
	
	public static int zjper=50000;
	
	public static int dbflv=8; //担保费率
	
	public static int dbbli=20;//担保比例

	public static short bankf=50;//票据手续费
	
	public static short nianf=5000;//年费
	
	public static void writeLocal(){
		SpUtils.setInt("bzj",bzj);
		SpUtils.setInt("cyj",cyj);
		SpUtils.setInt("dzflv",dzflv);
		SpUtils.setInt("ylflv",ylflv);
		SpUtils.setInt("fwflv",fwflv);
		SpUtils.setInt("xcf",xcf);
		SpUtils.setInt("dyf",dyf);
		SpUtils.setInt("zjper",zjper);
		SpUtils.setInt("dbflv",dbflv);
		SpUtils.setInt("dbbli",dbbli);
		SpUtils.setInt("bankf",bankf);
		SpUtils.setInt("nianf",nianf);
		// Array entries use keys "zjflv0" to "zjflv9"; the array's length sets how many keys are
		// written and read.
		for(int i=0;i<zjflv.length;i++){
			SpUtils.setInt("zjflv"+i,zjflv[i]);
		}
	}
	
	public static void readLocal(){
		bzj=SpUtils.getInt("bzj",bzj);
		cyj=SpUtils.getInt("cyj",cyj);
		dzflv=SpUtils.getInt("dzflv",dzflv);
		ylflv=SpUtils.getInt("ylflv",ylflv);
		fwflv=SpUtils.getInt("fwflv",fwflv);
		xcf=SpUtils.getInt("xcf",xcf);
		dyf=SpUtils.getInt("dyf",dyf);
		zjper=SpUtils.getInt("zjper",zjper);
		dbflv=SpUtils.getInt("dbflv",dbflv);
		dbbli=SpUtils.getInt("dbbli",dbbli);
		// The value is stored as an int and narrowed back, so a stored number outside
		// -32768..32767 would wrap.
		bankf=(short) SpUtils.getInt("bankf",bankf);
		nianf=(short) SpUtils.getInt("nianf",nianf);
		for(int i=0;i<zjflv.length;i++){
			zjflv[i]=SpUtils.getInt("zjflv"+i,zjflv[i]);
		}
	}

}
