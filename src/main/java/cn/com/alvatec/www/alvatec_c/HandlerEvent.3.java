package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;

import cn.com.alvatec.www.alvatec_c.domain.AuthBrand;
import cn.com.alvatec.www.alvatec_c.domain.ChartData;
import cn.com.alvatec.www.alvatec_c.domain.Help;
import cn.com.alvatec.www.alvatec_c.domain.Quan;
import cn.com.alvatec.www.alvatec_c.domain.ResPool;
import cn.com.alvatec.www.alvatec_c.domain.TeYue;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

// Turns decoded server replies into broadcast intents.
public class HandlerEvent {
	
	
	private void msg_cancelYlRsp(MSG_H h, ByteBuffer buf)
	        throws UnsupportedEncodingException 
	{
		// A null argument returns before any intent is built, so listeners get no broadcast for
		// this reply.
		if (h == null || buf == null) {
			TRACE.S(0, "msg_cancelYlRsp()入参有null");
			return;
		}
		
		Intent intent = new Intent();
		intent.putExtra("cancelYl", true);
		
		//发广播
		sendLB(intent);
	}
	
	//祝福语的返回
	private void msg_getCongratulateRsp(MSG_H h, ByteBuffer buf)
	        throws UnsupportedEncodingException 
	{
		if (h == null || buf == null) {
			TRACE.S(0, "msg_getCongratulateRsp()入参有null");
			return;
		}
		
		int len = buf.getInt();
		// The length is checked against the remaining bytes before allocating, so a bad length
		// ends here with no broadcast.
		if (len < 0 || len > buf.remaining()) {
			TRACE.S(0, "msg_getCongratulateRsp()长度非法:" + len);
			return;
		}
		byte[] name = new byte[len];
		buf.get(name, 0, name.length);
		String msgs = new String(name, "GBK").trim();
		
		Intent intent = new Intent();
		intent.putExtra("congratulateMsg", msgs);
		
		//发广播
		sendLB(intent);		
	}
	
	
	private void msg_getUpdateAdvRsp(MSG_H h, ByteBuffer buf)
	        throws UnsupportedEncodingException 
	{
		if (h == null || buf == null) {
			TRACE.S(0, "msg_getUpdateAdvRsp()入参有null");
			return;
		}
		
		Intent intent = new Intent();
		intent.putExtra("updateAdvSuccess", true);
		
		//发广播
		sendLB(intent);
	}
	
	
	//创建账号返回
	private void msg_getMakeAccountRsp(MSG_H h, ByteBuffer buf)
	        throws UnsupportedEncodingException 
	{
		if (h == null || buf == null) {
			TRACE.S(0, "msg_getMakeAccountRsp()入参有null");
			return;
		}
		
		byte num = buf.get();
		Intent intent = new Intent();
		intent.putExtra("makeAccount", num);
		//发广播
		sendLB(intent);
	}
	
	//修改丁丁返回
	private void msg_getDingUpdateRsp(MSG_H h, ByteBuffer buf)
	        throws UnsupportedEncodingException 
	{
		if (h == null || buf == null) {
			TRACE.S(0, "msg_getDingUpdateRsp()入参有null");
			return;
		}
		
		byte num = buf.get();
		Intent intent = new Intent();
		intent.putExtra("dingUpdateResult", num);
		//发广播
		sendLB(intent);
	}
	
	//搜索丁丁返回
	private void msg_getDingSearchRsp(MSG_H h, ByteBuffer buf)
	        throws UnsupportedEncodingException 
	{
		if (h == null || buf == null) {
			TRACE.S(0, "msg_getDingSearchRsp()入参有null");
			return;
		}
		
		byte num = buf.get();
		Intent intent = new Intent();
		intent.putExtra("dingSearchResult", num);
		//发广播
		sendLB(intent);
	}
	
	//获取图表数据
	private void msg_getChartRsp(MSG_H h, ByteBuffer buf)
	        throws UnsupportedEncodingException 
	{
		if (h == null || buf == null) {
			TRACE.S(0, "msg_getChartRsp()入参有null");
			return;
		}
		
		ChartData chartData = new ChartData();
		chartData.saleuser = buf.getInt();
		chartData.puruser = buf.getInt();
		chartData.cususer = buf.getInt();
		chartData.finuser = buf.getInt();
		chartData.other = buf.getInt();
		int i = 0;
		// The reply is 5 ints then three blocks of 24 ints, 77 ints or 308 bytes in all, read in
		// this order.
		for (i = 0; i < 24; i++) {
			chartData.time[i] = buf.getInt();
		}
		
		for (i = 0; i < 24; i++) {
			chartData.saleTime[i] = buf.getInt();
		}
		
		for (i = 0; i < 24; i++) {
			chartData.purTime[i] = buf.getInt();
		}		
		
		
		Intent intent = new Intent();
		intent.putExtra("chartData", chartData);
		//发广播
		sendLB(intent);
	}
	
	
	//返回修改品牌权限
	private void msg_getUpdateAuthRsp(MSG_H h, ByteBuffer buf)
	        throws UnsupportedEncodingException 
	{
		if (h == null || buf == null) {
			TRACE.S(0, "msg_getUpdateAuthRsp()入参有null");
			return;
		}
		
		byte num = buf.get();
		Intent intent = new Intent();
		intent.putExtra("updateAuthResult", num);
		//发广播
		sendLB(intent);
	}
	
	//返回可访问权限
	private void msg_getAuthRsp(MSG_H h, ByteBuffer buf)
	        throws UnsupportedEncodingException 
	{
		if (h == null || buf == null) {
			TRACE.S(0, "msg_getAuthRsp()入参有null");
			return;
		}
		
		AuthBrand authBrand = new AuthBrand();
		
		// h.len selects the layout: 0 means no payload and valid is forced to 1, 1 means a single
		// validity byte, and 1 + 3n means a validity byte followed by n three-character brand ids.
		// Any other length sends an AuthBrand with nothing set here.
		if (h.len == 0) {
			authBrand.valid = 1;
		}
		
		else if (h.len == 1) { //权限
			authBrand.valid = buf.get();
		}
		
		else if ( (h.len - 1) % 3 == 0){  //有有效权限
			int size = h.len - 1;
			int i = 0;
			
			// For example, h.len 7 gives size 6 and authNum 2, so the brands are taken from
			// characters [0,3) and [3,6).
			int authNum = size / 3;
			
			// The validity byte is read before the size check, so size is compared with what
			// remains after it.
			authBrand.valid = buf.get();
			
			if (size < 0 || size > buf.remaining()) {
				TRACE.S(0, "msg_getAuthRsp()长度非法:" + size);
				return;
			}
			
			byte[] name = new byte[size];
			buf.get(name, 0, name.length);
			String brands = new String(name, "utf-8").trim();
			
			for (i = 0; i < authNum; i++) {
				String str = brands.substring(i * 3, (i + 1) * 3);
				
				authBrand.mainBrandList.add(str);
			}
		}
			
		

		
		Intent intent = new Intent();
		intent.putExtra("authBrand", authBrand);
		//发广播
		sendLB(intent);
	}
	
	//一次性返回所有待分配车辆资源
	private void msg_getResPoolRsp(MSG_H h, ByteBuffer buf)
	        throws UnsupportedEncodingException 
	{
		if (h == null || buf == null) {
			TRACE.S(0, "msg_getResPoolRsp()入参有null");
			return;
		}
		
		// The shared list is cleared in place rather than replaced, so holders of the same
		// reference see the new contents. Receivers get only a flag and must read AM.allResPool.
		if (AM.allResPool != null) {
			AM.allResPool.clear();
		}
		else {
			AM.allResPool = new ArrayList<ResPool>();
		}
		
		// Each record is a fixed 480 bytes (1+1+3+11+50+6+9+20+9+10+50+10+300). A trailing piece
		// shorter than that makes get throw BufferUnderflowException partway through the list.
		while (buf.position() < buf.limit()) {
			
			ResPool m = new ResPool();
			
			byte[] name = new byte[1];
			buf.get(name, 0, name.length);
			m.vaild = (new String(name, "utf-8")).trim();
			
			name = new byte[1];
			buf.get(name, 0, name.length);
			m.origin = (new String(name, "utf-8")).trim();
			
			name = new byte[3];
			buf.get(name, 0, name.length);
			m.num = (new String(name, "utf-8")).trim();
			
			name = new byte[11];
			buf.get(name, 0, name.length);
			m.phone = (new String(name, "utf-8")).trim();
			
			name = new byte[50];
			buf.get(name, 0, name.length);
			// name, innerColor and noteText are GBK; the other fields are decoded as utf-8.
			m.name = (new String(name, "GBK")).trim();
			
			name = new byte[6];
			buf.get(name, 0, name.length);
			m.cityId = (new String(name, "utf-8")).trim();
			
			name = new byte[9];
			buf.get(name, 0, name.length);
			m.typeId = (new String(name, "utf-8")).trim();
			
			name = new byte[20];
			buf.get(name, 0, name.length);
			m.selfprice = (new String(name, "utf-8")).trim();
			
			name = new byte[9];
			buf.get(name, 0, name.length);
			m.outColorId = (new String(name, "utf-8")).trim();
			
			name = new byte[10];
			buf.get(name, 0, name.length);
			m.innerColor = (new String(name, "GBK")).trim();
			
			name = new byte[50];
			buf.get(name, 0, name.length);
			m.motorId = (new String(name, "utf-8")).trim();
			
			name = new byte[10];
			buf.get(name, 0, name.length);
			m.factorDate = (new String(name, "utf-8")).trim();
			
			name = new byte[300];
			buf.get(name, 0, name.length);
			m.noteText = (new String(name, "GBK")).trim();
			
			
			// The picture name does not come from the reply. It is h0.jpg to h22.jpg, picked again
			// on every reload.
			Random r=new Random();  
			int num = r.nextInt(23);   // [0,23)之间的随机数  
			m.picName = "h" + num + ".jpg";
			
			AM.allResPool.add(m);
		}
		
		Intent intent = new Intent();
		intent.putExtra("allResPool", true);
		//发广播
		sendLB(intent);
	}
	
	//群发的返回
	private void msg_getMassRsp(MSG_H h, ByteBuffer buf)
	        throws UnsupportedEncodingException 
	{
		if (h == null || buf == null) {
			TRACE.S(0, "msg_getMassRsp()入参有null");
			return;
		}
		
		Intent intent = new Intent();
		intent.putExtra("Mass", true);
		//发广播
		sendLB(intent);
	}
	
	//服关删除私信
	private void msg_getDeleteSiXinRsp(MSG_H h, ByteBuffer buf)
	        throws UnsupportedEncodingException 
	{
		if (h == null || buf == null) {
			TRACE.S(0, "msg_getDeleteSiXinRsp()入参有null");
			return;
		}
		
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("deleteSiXin", true);
		//发广播
		sendLB(intent);
	}
	
	//删除求助返回
	private void msg_getDeleteHelpRsp(MSG_H h, ByteBuffer buf)
	        throws UnsupportedEncodingException 
	{
		if (h == null || buf == null) {
			TRACE.S(0, "msg_getDeleteHelpRsp()入参有null");
			return;
		}
		
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("deleteHelp", true);
		//发广播
		sendLB(intent);
	}
	
	
	//发布求助的返回
	private void msg_getAddHelpRsp(MSG_H h, ByteBuffer buf)
	        throws UnsupportedEncodingException 
	{
		if (h == null || buf == null) {
			TRACE.S(0, "msg_getAddHepRsp()入参有null");
			return;
		}
		
		// The byte is widened to int, so this extra is an int (0xFF becomes -1). Receivers must
		// read it as an int, while makeAccount and payZan are stored as byte.
		int res = buf.get();
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("addHelp", res);
		//发广播
		sendLB(intent);
	}
	
	//返回当前时段求助
	private void msg_getHelpRsp(MSG_H h, ByteBuffer buf)
	        throws UnsupportedEncodingException 
	{
		if (h == null || buf == null) {
			TRACE.S(0, "msg_getHelpRsp()入参有null");
			return;
		}
		
		if (AM.helpList != null) {
			AM.helpList.clear();
		}
		else {
			AM.helpList = new ArrayList<Help>();
		}
		
		// Each record is 15 bytes of user id, 23 bytes of time, then a 4-byte length and that many
		// GBK bytes of message.
		while (buf.position() < buf.limit()) {
			Help m = new Help();
			
			byte[] name = new byte[15];
			buf.get(name, 0, name.length);
			m.userId = (new String(name, "utf-8")).trim();
			
			name = new byte[23];
			buf.get(name, 0, name.length);
			m.time = (new String(name, "utf-8")).trim();
			
			int len = buf.getInt();
			if (len < 0 || len > buf.remaining()) {
				TRACE.S(0, "msg_getHelpRsp()长度非法:" + len);
				// break rather than return: records parsed so far stay in AM.helpList and the
				// broadcast is still sent.
				break;
			}
			name = new byte[len];
			buf.get(name, 0, name.length);
			m.message = (new String(name, "GBK")).trim();
			
			AM.helpList.add(m);
		}
		
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("helpList", true);
		//发广播
		sendLB(intent);
	}
	
	//发券的返回
	protected void msg_addQuanRsp(MSG_H h, ByteBuffer buf)
		throws IOException, InterruptedException 
	{		
		if(h == null || buf == null) {
			TRACE.S(0, "msg_addQuanRsp()入参有null");
			return;
		}
		
		int res = buf.get();
		
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("addQuan", res);
		//发广播
		sendLB(intent);
	}
	
	//得到一共发了多少券
	protected void msg_getQuanRsp(MSG_H h, ByteBuffer buf)
		throws IOException, InterruptedException 
	{		
		if(h == null || buf == null) {
			TRACE.S(0, "msg_getQuanRsp()入参有null");
			return;
		}
				
		int num = buf.getInt();
		
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("getQuan", num);
		//发广播
		sendLB(intent);
	}
	
	//返回我自己的券
	protected void msg_getMyQuanRsp(MSG_H h, ByteBuffer buf)
		throws IOException, InterruptedException 
	{		
		if(h == null || buf == null) {
			TRACE.S(0, "msg_getMyQuanRsp()入参有null");
			return;
		}
		
		// The list is replaced before the count is read. A failure midway leaves a partly filled
		// list, and a count of zero or less leaves it empty.
		AM.quanList = new ArrayList<Quan>();
		
		int num = buf.getInt();

		int i = 0;
		// Each coupon is 36 bytes: type 1, value 4, valid 1, then three 10-byte strings.
		for (i = 0; i < num; i++) {
			Quan m = new Quan();
			m.setQuanType(buf.get());
			m.quanZhi = buf.getInt();
			m.valid = buf.get();
			
			byte[] name = new byte[10];
			buf.get(name, 0, name.length);
			m.startTime = (new String(name, "utf-8")).trim();
			
			name = new byte[10];
			buf.get(name, 0, name.length);
			m.endTime = (new String(name, "utf-8")).trim();
			
			name = new byte[10];
			buf.get(name, 0, name.length);
			m.id = (new String(name, "utf-8")).trim();
			
			AM.quanList.add(m);
		}
		
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("myQuanList", true);
		//发广播
		sendLB(intent);
	}
	
	//下发销售员的特约
	protected void msg_TeYueRsp(MSG_H h, ByteBuffer buf)
		throws IOException, InterruptedException 
	{
		if(h == null || buf == null) {
			TRACE.S(0, "msg_TeYueRsp()入参有null");
			return;
		}
	
		AM.teYueSet = new HashSet<>();
		
		int num = buf.getInt();
	
		int i = 0, y;
		// Each entry is 15 + 1 + 3 × brandNum + 100 bytes. For example, brandNum 2 takes 122
		// bytes. Entries go into a HashSet, so reply order is not kept.
		for (i = 0; i < num; i++) {
			TeYue m = new TeYue();
			byte[] name = new byte[15];
			buf.get(name, 0, name.length);
			m.userId = (new String(name, "utf-8")).trim();
			
			m.brandNum = buf.get();
			
			// brandNum is a signed byte, so values read as negative skip the brand loop.
			for (y = 0; y < m.brandNum; y ++) {
				name = new byte[3];
				buf.get(name, 0, name.length);
				String brandId = (new String(name, "utf-8")).trim();
				
				m.brandList.add(brandId);
			}
			
			name = new byte[100];
			buf.get(name, 0, name.length);
			m.des = (new String(name, "GBK")).trim();
			
			AM.teYueSet.add(m);
		}
		
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("teYueList", true);
		//发广播
		sendLB(intent);
	}
	
	//服关成功收藏销售
		protected void msg_CollectSuserRsp(MSG_H h, ByteBuffer buf)
			throws IOException, InterruptedException 
		{		
			if(h == null || buf == null) {
				TRACE.S(0, "msg_CollectSuserRsp()入参有null");
				return;
			}
			
			Intent intent = new Intent();
			intent.setAction("alvatec_c_broadcast");
			intent.putExtra("collectSuser", true);
			//发广播
			sendLB(intent);
		}
	
	//服关赞选中的词汇
	protected void msg_PayZanRsp(MSG_H h, ByteBuffer buf)
		throws IOException, InterruptedException 
	{
		if(h == null || buf == null) {
			TRACE.S(0, "msg_PayZanRsp()入参有null");
			return;
		}
		
		byte success = buf.get();
		
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("payZan", success);
		//发广播
		sendLB(intent);
	}
	
	//服关传来上传图片的文件名
	protected void msg_UploadHeadPicRsp(MSG_H h, ByteBuffer buf)
		throws IOException, InterruptedException 
	{
		if(h == null || buf == null) {
			TRACE.S(0, "msg_UploadFileRsp()入参有null");
			return;
		}
		
		String name = "fail";
		
		byte success = buf.get();
		// Only status 0 carries the 12-byte file name; any other status sends the name "fail".
		if (success == 0x00) {
			byte[] f = new byte[12];
			buf.get(f, 0, f.length);
			name = (new String(f, "utf-8")).trim();
			
			TRACE.S(2, "文件名：" + name);
		}
		
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("uploadFileName", name);
		//发广播
		sendLB(intent);
	}
	
	
	//服关传来上传文件的返回值
	protected void msg_UploadFileRsp(MSG_H h, ByteBuffer buf)
		throws IOException, InterruptedException 
	{
		if(h == null || buf == null) {
			TRACE.S(0, "msg_UploadFileRsp()入参有null");
			return;
		}
		
		// Stored as an int extra, like addHelp and addQuan.
		int ret = buf.get();
		
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("uploadFileResult", ret);
		//发广播
		sendLB(intent);
	}
	
	//服关回复提交话术成功
	protected void msg_commitHuaShuRsp(MSG_H h, ByteBuffer buf)
		throws IOException, InterruptedException 
	{
		if(h == null || buf == null) {
			TRACE.S(0, "msg_commitHuaShuRsp()入参有null");
			return;
		}
		
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("commitHuaShu", true);
		//发广播
		sendLB(intent);
	}
	
	//话术的返回
	protected void msg_getHuaShuRsp(MSG_H h, ByteBuffer buf)
		throws IOException, InterruptedException 
	{
		if(h == null || buf == null) {
			TRACE.S(0, "msg_getHuaShuRsp()入参有null");
			return;
		}
		
		// 跳过状态字节
		buf.get();
		// The status byte is skipped, so the text is sent whatever its value. A bad size returns
		// without a broadcast.
		int size = buf.getInt();
		if (size < 0 || size > buf.remaining()) {
			TRACE.S(0, "msg_getHuaShuRsp()长度非法:" + size);
			return;
		}
		byte[] name = new byte[size];
		buf.get(name, 0, name.length);
		String detail = (new String(name, "GBK")).trim();
		
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("huaShuDetail", detail);
		//发广播
		sendLB(intent);
	}
		
	//取消下定的返回
	protected void msg_getCanclePayRsp(MSG_H h, ByteBuffer buf)
		throws IOException, InterruptedException 
	{
		if(h == null || buf == null) {
			TRACE.S(0, "msg_getCanclePayRsp()入参有null");
			return;
		}
		
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("canclePay", true);
		//发广播
		sendLB(intent);
	}
	
	//意向金的返回
	protected void msg_getCachePayRsp(MSG_H h, ByteBuffer buf)
		throws IOException, InterruptedException 
	{
		if(h == null || buf == null) {
			TRACE.S(0, "msg_getCachePayRsp()入参有null");
			return;
		}
	
		byte success = buf.get();
		
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("cachePay", success);
		//发广播
		sendLB(intent);
	}
}
