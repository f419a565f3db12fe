/*
 * Decodes binary replies from the server and turns each one into shared application state plus an
 * in-process broadcast. Event_handle checks a received buffer, parses its header, verifies the
 * body length, and switches on the event code to a single msg_ handler. Each handler reads
 * fixed-width fields (UTF-8 or GBK, usually trimmed) and length-prefixed texts from the buffer's
 * current position, fills or replaces static fields of AM, GV and FINANCE, and most then call
 * sendLB with an extra key that receivers test for. Several handlers rely on state left by others:
 * the brand, series and type maps feed the car-list handlers, AM.user_t must exist before login or
 * message replies arrive, and GV.WHO decides which follow-up broadcast a user-info reply triggers.
 * Outside the switch, getpicturereq sends throttled picture requests and getBitmapForImgResourse
 * decodes a local image file into a view.
 */
package cn.com.alvatec.www.alvatec_c;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import cn.com.alvatec.www.alvatec_c.dao.BaseDataDAO;
import cn.com.alvatec.www.alvatec_c.domain.AuthBrand;
import cn.com.alvatec.www.alvatec_c.domain.BankInfo;
import cn.com.alvatec.www.alvatec_c.domain.CashOutRecord;
import cn.com.alvatec.www.alvatec_c.domain.ChartData;
import cn.com.alvatec.www.alvatec_c.domain.ChenJiaoBang;
import cn.com.alvatec.www.alvatec_c.domain.Consum;
import cn.com.alvatec.www.alvatec_c.domain.DealBang;
import cn.com.alvatec.www.alvatec_c.domain.Help;
import cn.com.alvatec.www.alvatec_c.domain.JiangJiaBang;
import cn.com.alvatec.www.alvatec_c.domain.MyMessage;
import cn.com.alvatec.www.alvatec_c.domain.OnLineInfo;
import cn.com.alvatec.www.alvatec_c.domain.Quan;
import cn.com.alvatec.www.alvatec_c.domain.ReSouBang;
import cn.com.alvatec.www.alvatec_c.domain.ResPool;
import cn.com.alvatec.www.alvatec_c.domain.TeYue;
import cn.com.alvatec.www.alvatec_c.domain.WxPrepayIdInfo;
import cn.com.alvatec.www.alvatec_c.domain.YlPrepayIdInfo;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.DATA;
import cn.com.alvatec.www.alvatec_c.global.FINANCE;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.manager.MyUserInfoManager;
import cn.com.alvatec.www.alvatec_c.myinterface.BRAND_T;
import cn.com.alvatec.www.alvatec_c.myinterface.HC_T;
import cn.com.alvatec.www.alvatec_c.myinterface.LOAN_T;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_T;
import cn.com.alvatec.www.alvatec_c.myinterface.MYCAR_T;
import cn.com.alvatec.www.alvatec_c.myinterface.ORDER_T;
import cn.com.alvatec.www.alvatec_c.myinterface.PRA_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SALE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SERIES_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SERVICE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.TYPE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.T_PRICE;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.myinterface.WALLET_T;
import cn.com.alvatec.www.alvatec_c.myinterface.YUE_T;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * Holds no per-instance state. The only static state is the picture request cache; everything else
 * a handler produces goes into external static fields or out through sendLB. Handlers therefore
 * depend on the order in which replies arrive, not on which instance runs them.
 */
public class HandlerEvent {
	/**
	 * Maps each picture name to the System.currentTimeMillis() value of its last sent request.
	 * getpicturereq reads it to suppress repeats and empties it completely once it grows past 100
	 * entries.
	 */
	private static Map<String, Long> picNameCache = new HashMap<String, Long>();
	/**
	 * The single instance returned by getInstance. It is created lazily on the first call and
	 * reused after that.
	 */
	private static HandlerEvent handlerEvent;

	private HandlerEvent(){}
	/**
	 * Creates the instance on the first call and returns the same object on every later call. The
	 * null check has no locking, so the single-instance guarantee holds only when the first calls
	 * come from one thread.
	 */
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
		// Treats url as a local file path for FileInputStream, not as a network address. A missing
		// file only prints a stack trace and leaves the view unchanged. The finally block closes
		// the stream whether or not decoding succeeded.
		FileInputStream is = null;
		try {
			is = new FileInputStream(url);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			// RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888 uses. A 100 by 100
			// image then takes 20000 bytes rather than 40000, at the cost of dropping alpha.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			Bitmap btp = BitmapFactory.decodeStream(is, null, opts);
			// The image is decoded before this check, so a null view still pays for decoding and
			// the bitmap is simply discarded.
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
		// The whole cache is dropped once it holds 101 names, not just the oldest entries. A name
		// requested a moment before the clear can therefore be requested again at once.
		if (picNameCache.size() > 100) {
			picNameCache.clear();
		}
		if (picName != null && !picName.equals("")) {
			// Only names longer than 4 characters that end in .jpg or .png pass through the cache.
			// Any other non-empty name skips this block and is sent on every call without
			// throttling.
			if (picName.length() > 4 && (picName.endsWith(".jpg") || picName.endsWith(".png"))) {
				long newTime = System.currentTimeMillis();
				if (!picNameCache.containsKey(picName)) {
					picNameCache.put(picName, newTime);
				} else {
					long oldTime = picNameCache.get(picName);
					// Repeats within 3000 ms are dropped, and the stored time is left unchanged.
					// Example: a request at 10000 ms is stored; a request at 12500 gives 2500 <
					// 3000 and returns; a request at 13500 gives 3500, so it is sent and 13500
					// replaces the stored time.
					if (newTime - oldTime < 3000) {
						return;
					} else {
						picNameCache.put(picName, newTime);
					}
				}
			}
			MSG_H msg = new MSG_H();
			// The outgoing message uses event code 5520, the local GV.MYPHONE as its id, and a
			// 12-byte body that holds only the picture name.
			msg.ev = 5520;
			msg.id = GV.MYPHONE;
			msg.len = 12;
			// The buffer covers the header plus the 12-byte body. A freshly allocated ByteBuffer
			// is zero-filled, so any part of the name field that the name does not cover stays
			// zero.
			ByteBuffer sBuffer=ByteBuffer.allocate(msg.len + GV.HEADLEN);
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



    /**
     * Reads the header of an incoming message and routes the buffer to the handler
     * that matches its event code.
     */
	public void Event_handle(ByteBuffer buf, SocketChannel c) throws IOException,
            InterruptedException, UnsupportedEncodingException, SQLException {
        // A null or zero-limit buffer is dropped before the header is read, so no handler ever
        // sees an empty buffer.
        if (buf == null) {
            TRACE.S(1, "Event_handle()buffer为空");
            return;
        }
        if (buf.limit() == 0) {
            TRACE.S(1, "Event_handle()消息limit异常");
            return;
        }

        // The channel is recorded before parsing. msg_synAll later attaches GV.m_cc to every
        // sub-packet it queues, so a packet is tied to the connection it arrived on.
        GV.m_cc = c;
        MSG_H msg_h = RS.get_msghead(buf);

        // After a successful header read, the buffer position sits at the start of the body. Every
        // handler reads from there onward.
        if (msg_h == null) {
            TRACE.S(1, "Event_handle()消息头解释失败.");
            return;
        }

        // the header takes 17 bytes of the buffer
        if (msg_h.len != (buf.limit() - 17)) {
            // Reached when the header's body length disagrees with the bytes received. Example: a
            // 63-byte buffer must declare len 46, as a registration reply does. The packet is then
            // dropped without calling any handler.
            TRACE.S(1, "事件号：" + (int) msg_h.ev + ",消息长度不对：" + msg_h.len + ", 实际长："
                    + buf.limit() + "- GV.HEADLEN");
            return;
        }

        // Each event code maps to exactly one handler. Some handlers serve several codes: paired
        // codes for brands, series and types first reset and then append, and three different
        // codes all rebuild the same order map. Unknown codes fall through to default.
        switch (msg_h.ev) {
            case 6511:
                TRACE.S(2, "收到超级主机送来县市信息");
                msg_citydata(msg_h, buf);
                break;
            case 6512:
                TRACE.S(2, "收到超级主机送来省份信息");
                msg_prodata(msg_h, buf);
                break;
            case 6513:
                TRACE.S(2, "收到超级主机送来地区信息");
                msg_discdata(msg_h, buf);
                break;
            // 6509 and 6510 share msg_typedata. Only 6509 clears the type map, so a 6510 packet
            // adds to rows loaded earlier. The same reset-then-append split applies to 6507/6508
            // and 6505/6506.
            case 6509:
            case 6510:
                TRACE.S(2, "收到超级主机送来车型信息");
                msg_typedata(msg_h, buf);
                break;
            case 6507:
            case 6508:
                TRACE.S(2, "收到超级主机送来系列信息");
                msg_seriesdata(msg_h, buf);
                break;
            case 6505:
            case 6506:
                TRACE.S(2, "收到超级主机送来品牌信息");
                msg_branddata(msg_h, buf);
                break;
            case 6515:
                TRACE.S(2, "收到超级主机送来精简省份信息");
                msg_mprodata(msg_h, buf);
                break;
            case 6516:
                TRACE.S(2, "收到超级主机送来精简地区信息");
                msg_mdiscdata(msg_h, buf);
                break;
            case 6514:
                TRACE.S(2, "收到超级主机送来精简县市信息");
                msg_mcitydata(msg_h, buf);
                break;
            // Another terminal logged in with this account. The handler broadcasts the notice and
            // raises GV.qiangZhiLogout.
            case 6008:
                TRACE.S(2, "收到其他终端登录");
                msg_getLogoutMsg(msg_h,buf);
                break;

            case 6002:
                TRACE.S(2, "收到超级主机登录成功回应");
                msg_loginsuccess(msg_h, buf);
                break;
            case 6004:
                TRACE.S(2, "收到超级主机登录失败回应");
                msg_loginfail(msg_h, buf);
                break;

            case 6005:
                TRACE.S(2, "更改密码成功");
                msg_chnpasssucc(msg_h, buf);
                break;
            case 6006:
                TRACE.S(2, "更改密码失败");
                msg_chnpassfail(msg_h, buf);
                break;

            case 6001:
                TRACE.S(2, "收到超级主机注册成功回应");
                msg_regsuccess(msg_h, buf);
                break;
            case 6007:
                TRACE.S(2, "收到超级主机注册失败回应");
                msg_regfail();
                break;

            // msg_getsalecarfail has an empty body, so this code produces no broadcast and changes
            // no state.
            case 6080:
                TRACE.S(2, "收到超级主机获取车源失败信息");
                msg_getsalecarfail();
                break;

            case 6081:
                TRACE.S(2, "收到超级主机更新车源失败信息");
                msg_updatesalecarfail(msg_h, buf);
                break;

            case 6525:
                TRACE.S(2, "收到超级主机订阅成功信息");
                msg_yuesucc(msg_h, buf);
                break;

            case 6208:
                TRACE.S(2, "收到超级主机订阅详情信息");
                msg_yuesearch(msg_h, buf);
                break;

            case 6209:
                TRACE.S(2, "收到超级主机订阅详情失败信息");
                msg_yuesearchfail();
                break;

            case 6529:
                TRACE.S(2, "收到超级主机订阅列表信息");
                msg_yuelist(msg_h, buf);
                break;

            case 6530:
                TRACE.S(2, "收到超级主机搜车结果信息");
                msg_searchresult(msg_h, buf);
                break;

            case 6083:
                TRACE.S(2, "收到超级主机VIP操作成功信息");
                msg_VIPhandlesucc();
                break;

            case 6211:
                TRACE.S(2, "收到超级主机获取收藏响应消息");
                msg_getmycollectmsg(msg_h, buf);
                break;

            case 6213:
                TRACE.S(2, "收到超级主机删除订单响应消息");
                msg_getdeletemsg(msg_h, buf);
                break;

            case 6210:
                TRACE.S(2, "收到超级主机获取卖家车源响应消息");
                msg_gethiscarmsg(msg_h, buf);
                break;

            case 6212:
                TRACE.S(2, "收到超级主机获取运费响应消息");
                msg_getyunfeimsg(msg_h, buf);
                break;

            case 6084:
                TRACE.S(2, "收到超级主机删除系列响应消息");
                msg_getdeleteseriesmsg(msg_h, buf);
                break;

            case 6202:
                TRACE.S(2, "收到超级主机创建订单成功信息");
                msg_createordersucc(msg_h, buf);
                break;

            case 6203:
                TRACE.S(2, "收到超级主机创建订单失败信息");
                msg_createorderfail(msg_h, buf);
                break;

            case 6205:
                TRACE.S(2, "收到超级主机支付服务响应消息");
                msg_loanrspmsg();
                break;
            case 6200:
                TRACE.S(2, "收到超级主机送来订单平台服务信息");
                msg_getservice(msg_h, buf);
                break;

            case 6500:
                TRACE.S(2, "收到超级主机修改用户信息回应");
                msg_upuserinforsp(msg_h, buf);
                break;

            case 6517:
                TRACE.S(2, "收到超级主机更新订单状态成功信息");
                msg_updateorderstatesucc(msg_h, buf);
                break;

            case 6588:
                TRACE.S(2, "收到超级主机更新车源成功信息");
                msg_updatesalecarsucc();
                break;

            case 6501:
                TRACE.S(2, "收到超级主机获取个人订单成功信息");
                msg_getmyorder(msg_h, buf);
                break;

            case 6503:
                TRACE.S(2, "收到超级主机用户信息回应");
                msg_getuserinfo(msg_h, buf);
                break;

            case 6521:
                TRACE.S(2, "收到版本要更新通知");
                msg_versionChange(msg_h, buf);
                break;

            case 6522:
                TRACE.S(2, "收到超级主机送来我的私信");
                msg_getmymsg(msg_h, buf);
                break;

            case 6523:
                TRACE.S(2, "收到超级主机私信发送成功信息");
                // The send-success notice is built inline under action "alvatec_c_broadcast", with
                // the extra "sendMsgSuccess" holding the string "sendMsgSuccess".
                Intent intent_order = new Intent();
                intent_order.setAction("alvatec_c_broadcast");
                intent_order.putExtra("sendMsgSuccess", "sendMsgSuccess");
                this.sendLB(intent_order);
                break;

            case 6589:
                TRACE.S(2, "收到超级主机获取卖家车源响应消息2");
                msg_gethiscarmsg2(msg_h, buf);
                break;

            case 6590:
                TRACE.S(2, "收到超级主机搜车结果信息2");
                msg_searchresult2(msg_h, buf);
                break;

            case 6606:
                TRACE.S(2, "收到超级主机获取车源响应信息");
                msg_getsalecarsucc2(msg_h, buf);
                break;

            case 6531:
                TRACE.S(2, "收到超级主机订单小费信息");
                msg_getorderfee(msg_h, buf);
                break;

            case 6591:
                TRACE.S(2, "收到超级主机获取个人订单成功信息2");
                msg_getmyorder2(msg_h, buf);
                break;

            case 6532:
                TRACE.S(2, "收到超级主机版本比对回应");
                msg_checkverrsp(msg_h, buf);
                break;

            case 6533:
                TRACE.S(2, "收到超级主机推送来私信");
                msg_pushmsg(msg_h, buf);
                break;

            case 6534:
                TRACE.S(2, "收到超级主机抽奖信息");
                msg_goodluckmsg(msg_h, buf);
                break;

            case 6535:
                TRACE.S(2, "收到超级主机送来钱包信息");
                msg_mywalletmsg(msg_h, buf);
                break;

            case 6536:
                TRACE.S(2, "收到超级主机财务费率信息");
                msg_financeind(msg_h, buf);
                break;

            case 6537:
                TRACE.S(2, "收到超级主机图片响应消息");
                msg_getpicturemsg(msg_h, buf);
                break;

            case 6538:
                TRACE.S(2, "收到超级主机评价成功响应消息");
                // This intent has no action of its own. sendLB assigns the shared action, so it
                // reaches the same receivers as the intents that do set one.
                Intent intent = new Intent();
                intent.putExtra("pingJiaResult", "success");
                sendLB(intent);
                break;
            case 6539:
                TRACE.S(2, "收到超级主机修改订单备注成功响应消息");
                Intent intent2 = new Intent();
                intent2.putExtra("updateOrderNoteResult", true);
                sendLB(intent2);
                break;
            case 6541:
                TRACE.S(2, "收到微信预付订单信息");
                msg_getPrepayId(msg_h, buf);
                break;

            case 6544:
                TRACE.S(2, "收到超级主机送来送来外饰颜色");
                msg_outColorData(msg_h, buf);
                break;

            case 6545:
                TRACE.S(2, "收到在线人数信息");
                msg_getOnlineCount(msg_h, buf);
                break;

            case 6547:
                TRACE.S(2, "收到服务器重启登出");
                msg_getRestartSever(msg_h, buf);
                break;

            // 6548, 6568 and 6501 all go to msg_getmyorder. Each one clears and rebuilds
            // AM.order_map, so whichever of them arrives last decides its contents.
            case 6548:
                TRACE.S(2, "收到查询到所有待处理订单");
                msg_getmyorder(msg_h,buf);
                break;
            case 6546:
                TRACE.S(2, "收到钱包充值回应");
                msg_getAddMoney(msg_h,buf);
                break;
            case 6552:
                TRACE.S(2, "收到保活回应");
                msg_getKeepOnline(msg_h,buf);
                break;
            case 6549:
                TRACE.S(2, "收到今日特推单条");
                msg_getMyOneTui(msg_h,buf);
                break;
            case 6550:
                TRACE.S(2, "收到特卖列表回应");
                msg_getTeMaiList(msg_h,buf);
                break;
            case 6551:
                TRACE.S(2, "收到修改费率成功回应");
                msg_getChangeFeilv(msg_h,buf);
                break;

            case 6555:
                TRACE.S(2, "收到获取留言板回应");
                msg_getMessage(msg_h,buf);
                break;
            case 6556:
                TRACE.S(2, "收到增加留言回应");
                msg_getAddMessage(msg_h,buf);
                break;
            case 6557:
                TRACE.S(2, "收到删除留言回应");
                msg_getDeleteMessage(msg_h,buf);
                break;
            case 6558:
                TRACE.S(2, "收到生成报表回应");
                msg_getMakeBb(msg_h,buf);
                break;
            case 6553:
                TRACE.S(2, "收到银联预付订单回应");
                msg_getYLPrePayId(msg_h,buf);
                break;
            case 6554:
                TRACE.S(2, "收到所有消费信息");
                msg_getAllConsum(msg_h,buf);
                break;
            case 6565:
                TRACE.S(2, "收到我的消费信息");
                msg_getConsum(msg_h,buf);
                break;

            case 6566:
                TRACE.S(2, "收到缓存支付数据回应");
                msg_getCachePayRsp(msg_h, buf);
                break;
            case 6567:
                TRACE.S(2, "收到取消缓存支付数据回应");
                msg_getCanclePayRsp(msg_h, buf);
                break;
            case 6568:
                TRACE.S(2, "收到未关闭订单回应");
                msg_getmyorder(msg_h, buf);
                break;
            case 6569:
                TRACE.S(2, "收到话术详情回应");
                msg_getHuaShuRsp(msg_h, buf);
                break;
            case 6570:
                TRACE.S(2, "收到话术提交回应");
                msg_commitHuaShuRsp(msg_h, buf);
                break;
            case 6571:
                TRACE.S(2, "收到上传头像成功回应");
                msg_UploadHeadPicRsp(msg_h, buf);
                break;
            case 6572:
                TRACE.S(2, "收到支付点赞回应");
                msg_PayZanRsp(msg_h, buf);
                break;

            case  6575:
                TRACE.S(2, "收到特约列表回应");
                msg_TeYueRsp(msg_h, buf);
                break;
            case 6576:
                TRACE.S(2, "收到超级主机送来我的私信2");
                msg_getmymsg2(msg_h, buf);
                break;
            case 6577:
                TRACE.S(2, "收到用户信息回应2");
                msg_getuserinfo2(msg_h, buf);
                break;
            case 6578:
                TRACE.S(2, "收到新增券回应");
                msg_addQuanRsp(msg_h, buf);
                break;
            case 6579:
                TRACE.S(2, "收到领取优惠券回应");
                msg_getQuanRsp(msg_h, buf);
                break;
            case 6580:
                TRACE.S(2, "收到我的优惠券回应");
                msg_getMyQuanRsp(msg_h, buf);
                break;
            case 6581:
                TRACE.S(2, "收到获取有偿互助回应");
                msg_getHelpRsp(msg_h, buf);
                break;
            case 6582:
                TRACE.S(2, "收到发布有偿互助回应");
                msg_getAddHelpRsp(msg_h, buf);
                break;
            case 6583:
                TRACE.S(2, "收到删除有偿互助回应");
                msg_getDeleteHelpRsp(msg_h, buf);
                break;
            case 6584:
                TRACE.S(2, "收到上传文件成功回应");
                msg_UploadFileRsp(msg_h, buf);
                break;
            // 6585 carries several packed sub-packets. msg_synAll queues them on AM.data_vec
            // instead of dispatching them here.
            case 6585:
                TRACE.S(2, "收到打包的同步数据信息");
                msg_synAll(msg_h, buf);
                break;
            case 6586:
                TRACE.S(2, "收到删除私信回应");
                msg_getDeleteSiXinRsp(msg_h, buf);
                break;

            case 6518:
                TRACE.S(2, "收到提现申请回应");
                msg_getCashOutApply(msg_h, buf);
                break;

            case 6562:
                TRACE.S(2, "收到提现记录回应");
                msg_getCashOutRecord(msg_h, buf);
                break;

            case 6519:
                TRACE.S(2, "收到更新提现状态回应");
                msg_getCashOutUpdate(msg_h, buf);
                break;
            case 6563:
                TRACE.S(2, "收到银行账号信息回应");
                msg_getBankInfo(msg_h, buf);
                break;

            case 6564:
                TRACE.S(2, "收到用户信息回应3");
                msg_getuserinfo3(msg_h, buf);
                break;

            case 6592:
                TRACE.S(2, "收到特卖列表回应2");
                msg_getTeMaiList2(msg_h, buf);
                break;

            case 6593:
                TRACE.S(2, "收到群发回应");
                msg_getMassRsp(msg_h, buf);
                break;

            case 6594:
                TRACE.S(2, "收到资源池回应");
                msg_getResPoolRsp(msg_h, buf);
                break;

            case 6595:
                TRACE.S(2, "收到更新授权响应");
                msg_getUpdateAuthRsp(msg_h, buf);
                break;

            case 6596:
                TRACE.S(2, "收到获取授权响应");
                msg_getAuthRsp(msg_h, buf);
                break;

            case 6597:
                TRACE.S(2, "收到统计响应");
                msg_getChartRsp(msg_h, buf);
                break;

            case 6598:
                TRACE.S(2, "收到订金寻车支付响应");
                msg_getDingSearchRsp(msg_h, buf);
                break;

            case 6599:
                TRACE.S(2, "收到订金寻车更新状态响应");
                msg_getDingUpdateRsp(msg_h, buf);
                break;

            case 6602:
                TRACE.S(2, "收到更新广告响应");
                msg_getUpdateAdvRsp(msg_h, buf);
                break;

            case 6603:
                TRACE.S(2, "收到喜报响应");
                msg_getCongratulateRsp(msg_h, buf);
                break;

            case 6600:
                TRACE.S(2, "收到成交榜回应");
                msg_getDeal(msg_h, buf);
                break;

            case 6601:
                TRACE.S(2, "收到创建虚拟号响应");
                msg_getMakeAccountRsp(msg_h, buf);
                break;

            case 6604:
                TRACE.S(2, "取消银联支付响应");
                msg_cancelYlRsp(msg_h,buf);
                break;

            // 6608 goes to msg_getsalecarsucc, whose per-type record carries extra resource name,
            // phone, number and origin fields. 6606 goes to msg_getsalecarsucc2, which uses the
            // shorter record.
            case 6608:
                TRACE.S(2, "收到超级主机获取车源响应信息(银牌用户）");
                msg_getsalecarsucc(msg_h, buf);
                break;

            // 6607, 6605 and 6588 all end in msg_updatesalecarsucc, which reads no body and sends
            // the same success text.
            case 6607:
                TRACE.S(2, "收到超级主机更新车源成功信息(银牌)");
                msg_updatesalecarsucc();
                break;

            case 6605:
                TRACE.S(2, "收到超级主机更新车源成功信息");
                msg_updatesalecarsucc();
                break;

            case 6524:
                TRACE.S(2, "收到加入特卖响应");
                msg_getAddTeMai(msg_h, buf);
                break;

            case 6214:
                TRACE.S(2, "收到买家收藏卖家回应");
                msg_CollectSuserRsp(msg_h, buf);
                break;

            case 5559:
                TRACE.S(2, "收到热搜榜回应");
                msg_getReSou(msg_h, buf);
                break;

            case 5560:
                TRACE.S(2, "收到降价榜回应");
                msg_getJiangJia(msg_h, buf);
                break;

            case 5561:
                TRACE.S(2, "收到英雄榜回应");
                msg_getHero(msg_h, buf);
                break;

            // An unrecognised code leaves the buffer unread and sends no broadcast.
            default:
                TRACE.S(2, "收到一条没有见过的消息: " + (int) msg_h.ev);
                break;
        }
    }

	// Turns decoded server replies into broadcast intents.
	
	
	private void msg_cancelYlRsp(MSG_H h, ByteBuffer buf)
	        throws UnsupportedEncodingException 
	{
		// The body is not read at all. Only the arrival of this event matters, and receivers get
		// cancelYl set to true.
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
		
		// The body is a 4-byte signed length followed by that many GBK bytes. A negative length,
		// or one larger than what remains (for example 12 with 8 bytes left), ends the handler
		// without any broadcast.
		int len = buf.getInt();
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
	
	
	/**
	 * The body is ignored. The reply is treated purely as a success signal, carried as
	 * updateAdvSuccess.
	 */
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
		
		// Forwards one raw status byte as a byte extra. The meaning of each value is left to the
		// receiver.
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
		
		// Same pattern as the account reply: one status byte, forwarded unchanged under
		// dingUpdateResult.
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
		
		// One status byte, forwarded under dingSearchResult. A body shorter than one byte cannot
		// get here, because Event_handle has already matched len against the buffer.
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
		
		// The body is 5 counters followed by three 24-value series, 77 ints or 308 bytes in all.
		// The time, saleTime and purTime arrays must each already hold at least 24 slots.
		ChartData chartData = new ChartData();
		chartData.saleuser = buf.getInt();
		chartData.puruser = buf.getInt();
		chartData.cususer = buf.getInt();
		chartData.finuser = buf.getInt();
		chartData.other = buf.getInt();
		int i = 0;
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
		
		// Forwards a single result byte under updateAuthResult for the screen that requested the
		// change.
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
		
		// The body length selects the case. An empty body sets valid to 1. A 1-byte body is just
		// the valid flag. Otherwise one flag byte is followed by 3-character brand ids. Any other
		// length leaves valid at its default and the brand list empty.
		if (h.len == 0) {
			authBrand.valid = 1;
		}
		
		else if (h.len == 1) { //权限
			authBrand.valid = buf.get();
		}
		
		else if ( (h.len - 1) % 3 == 0){  //有有效权限
			int size = h.len - 1;
			int i = 0;
			
			// Example: len 7 passes the (7-1)%3 check, so size is 6 and authNum is 2. Two ids are
			// read from 6 bytes after the flag.
			int authNum = size / 3;
			
			authBrand.valid = buf.get();
			
			// This check runs after the flag byte has been consumed. Since Event_handle already
			// matched len to the buffer, size equals the bytes left.
			if (size < 0 || size > buf.remaining()) {
				TRACE.S(0, "msg_getAuthRsp()长度非法:" + size);
				return;
			}
			
			byte[] name = new byte[size];
			buf.get(name, 0, name.length);
			String brands = new String(name, "utf-8").trim();
			
			for (i = 0; i < authNum; i++) {
				// The ids are cut from the decoded and trimmed string in steps of 3 characters, so
				// this slicing assumes one character per byte.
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
		
		// The existing list is cleared and reused rather than replaced, so any screen holding a
		// reference to AM.allResPool sees the new contents.
		if (AM.allResPool != null) {
			AM.allResPool.clear();
		}
		else {
			AM.allResPool = new ArrayList<ResPool>();
		}
		
		// Each record is a fixed 480 bytes: 1+1+3+11+50+6+9+20+9+10+50+10+300. The loop runs until
		// the limit. A trailing partial record makes a bulk get throw BufferUnderflowException.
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
			
			
			// Each record gets a picture name chosen at random, "h0.jpg" through "h22.jpg".
			// nextInt(23) never returns 23.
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
		
		// The body is not read. Only the arrival of this reply matters, and receivers see Mass set
		// to true.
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
		
		// The body is ignored, and deleteSiXin is set to true. setAction here is redundant,
		// because sendLB overwrites it anyway.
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
		
		// The status byte is widened to an int before it becomes the extra, so a byte of 0xFF
		// arrives as -1, not 255.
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
		
		// The list is cleared and refilled in place, so references already handed out see the new
		// help entries.
		if (AM.helpList != null) {
			AM.helpList.clear();
		}
		else {
			AM.helpList = new ArrayList<Help>();
		}
		
		while (buf.position() < buf.limit()) {
			Help m = new Help();
			
			byte[] name = new byte[15];
			buf.get(name, 0, name.length);
			m.userId = (new String(name, "utf-8")).trim();
			
			name = new byte[23];
			buf.get(name, 0, name.length);
			m.time = (new String(name, "utf-8")).trim();
			
			// Each record is 15 id bytes, 23 time bytes, then a 4-byte length and the GBK message.
			// A bad length stops the loop with break, yet the entries parsed so far stay in the
			// list and the broadcast is still sent.
			int len = buf.getInt();
			if (len < 0 || len > buf.remaining()) {
				TRACE.S(0, "msg_getHelpRsp()长度非法:" + len);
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
		
		// Read as a signed byte and sent as an int extra under addQuan. Receivers must read it
		// with getIntExtra.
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
				
		// Unlike the neighbouring replies, this body is a 4-byte count, forwarded as an int under
		// getQuan.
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
		
		// A new list replaces AM.quanList instead of clearing the old one. Code holding the
		// previous reference keeps the old coupons.
		AM.quanList = new ArrayList<Quan>();
		
		// The count prefix drives the loop, and each coupon is 36 bytes: type 1, value 4, valid 1,
		// then three 10-byte text fields. A count of 0 yields an empty list and a broadcast.
		int num = buf.getInt();

		int i = 0;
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
	
		// A fresh set is created on every reply, so earlier entries are dropped. Whether
		// equal-looking entries merge depends on TeYue's equals and hashCode.
		AM.teYueSet = new HashSet<>();
		
		int num = buf.getInt();
	
		int i = 0, y;
		for (i = 0; i < num; i++) {
			TeYue m = new TeYue();
			byte[] name = new byte[15];
			buf.get(name, 0, name.length);
			m.userId = (new String(name, "utf-8")).trim();
			
			// The brand count is one signed byte, followed by 3 bytes per brand id. Example: 2
			// brands give a record of 15+1+6+100 = 122 bytes.
			m.brandNum = buf.get();
			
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
		
		// Forwarded as a byte extra named payZan. Receivers must read it with getByteExtra.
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
		
		// Only a status of 0x00 is followed by a 12-byte file name. Any other status leaves name
		// as "fail", and that string is broadcast in the same extra.
		byte success = buf.get();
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
		
		// Widened to an int like the other result bytes. Receivers of uploadFileResult read an
		// int.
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
		
		// The body is ignored, and commitHuaShu is set to true.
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
		// A 4-byte length precedes the GBK text. A negative length or one past the remaining bytes
		// returns before any broadcast is sent.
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
		
		// The body is ignored, and canclePay is set to true.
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
	
		// One status byte, forwarded as a byte under cachePay.
		byte success = buf.get();
		
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("cachePay", success);
		//发广播
		sendLB(intent);
	}

	/**
	 * 处理接收到的命令
	 */

	protected void msg_getuserinfo2(MSG_H msg_h, ByteBuffer buf) throws IOException, InterruptedException {

		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getuserinfo2()\u5165\u53c2\u6709null");
			return;
		}

		// The count prefix drives the loop. Each user record is 490 bytes: 427 bytes of profile,
		// then 15 bytes of praise id and 12 four-byte counters.
		int usercount = buf.getInt();

		byte[] by = null;
		for (int index = 0; index < usercount; index++) {
			USER_T t = new USER_T();
			by = new byte[11];
			buf.get(by, 0, by.length);
			t.phone = new String(by, "utf-8").trim();
			by = new byte[12];
			buf.get(by, 0, by.length);
			t.tel = new String(by, "utf-8").trim();
			by = new byte[18];
			buf.get(by, 0, by.length);
			t.iden = new String(by, "utf-8").trim();
			by = new byte[10];
			buf.get(by, 0, by.length);
			t.bird = new String(by, "utf-8").trim();
			t.sex = buf.get();
			t.utype = buf.get();
			t.sign = buf.get();
			t.vip = buf.get();
			t.picidx = buf.get();
			t.state = buf.get();
			t.valid = buf.get();
			by = new byte[15];
			buf.get(by, 0, by.length);
			t.id = new String(by, "utf-8").trim();
			by = new byte[6];
			buf.get(by, 0, by.length);
			t.pass = new String(by, "utf-8").trim();
			by = new byte[20];
			buf.get(by, 0, by.length);
			t.name = new String(by, "GBK").trim();
			by = new byte[50];
			buf.get(by, 0, by.length);
			t.shopname = new String(by, "GBK").trim();
			by = new byte[6];
			buf.get(by, 0, by.length);
			t.cityid = new String(by, "utf-8").trim();
			by = new byte[100];
			buf.get(by, 0, by.length);
			t.addr = new String(by, "GBK").trim();
			by = new byte[30];
			buf.get(by, 0, by.length);
			t.headPicName = new String(by, "utf-8").trim();
			by = new byte[10];
			buf.get(by, 0, by.length);
			t.regtime = new String(by, "utf-8").trim();
			by = new byte[20];
			buf.get(by, 0, by.length);
			t.regip = new String(by, "utf-8").trim();
			by = new byte[100];
			buf.get(by, 0, by.length);
			t.intro = new String(by, "GBK").trim();
			t.metal = buf.get();
			by = new byte[11];
			buf.get(by, 0, by.length);
			t.realPhone = new String(by, "utf-8").trim();
			
			PRA_T pra = new PRA_T();
			by = new byte[15];
			buf.get(by, 0, by.length);
			pra.id = new String(by, "utf-8").trim();
			pra.cargo = buf.getInt();
			pra.price = buf.getInt();
			pra.att = buf.getInt();
			pra.eff = buf.getInt();
			pra.search = buf.getInt();
			pra.order = buf.getInt();
			pra.strike = buf.getInt();
			pra.bre = buf.getInt();
			pra.good = buf.getInt();
			pra.normal = buf.getInt();
			pra.bad = buf.getInt();
			pra.count = buf.getInt();
			
			if(null == AM.user_map) AM.user_map = new HashMap<String,USER_T>();
			if(null == AM.praise_map) AM.praise_map = new HashMap<String,PRA_T>();
			
			// A record whose phone equals GV.MYPHONE becomes the logged-in user, unless GV.WHO is
			// 1. In that case it is stored like any other user and triggers nothing.
			if (t.phone.equals(GV.MYPHONE) && 1 != GV.WHO) {
				AM.user_t = t;
				AM.mypraise = pra;
				AM.user_map.put(t.id, t);
				AM.praise_map.put(t.id, pra);
				// 通过广播将数据传回
				Intent intent_order = new Intent();
				intent_order.setAction("alvatec_c_broadcast");
				intent_order.putExtra("myInfo", true);
				sendLB(intent_order);

			} else {
				AM.user_map.put(t.id, t);
				AM.praise_map.put(t.id, pra);
				if (1 != GV.WHO) {
					if (3 == GV.WHO) {
						Intent intent = new Intent();
						intent.setAction("alvatec_c_broadcast");
						intent.putExtra("orderDetail", true);
						sendLB(intent);
						// Resetting GV.WHO to 0 means that, in a packet with several foreign
						// users, only the first one triggers orderDetail or getKefu.
						GV.WHO = 0;
					} else if (4 == GV.WHO) {
						GV.CHATYOUID = t.id;
						Intent intent = new Intent();
						intent.setAction("alvatec_c_broadcast");
						intent.putExtra("getKefu", true);
						sendLB(intent);
						GV.WHO = 0;
					}

				}
			}
		}
		// 通过广播将数据传回
		Intent intent_order = new Intent();
		// seacherInfo is sent once after the loop, even when the count is 0 and nothing was
		// stored.
		intent_order.setAction("alvatec_c_broadcast");
		intent_order.putExtra("seacherInfo", true);
		sendLB(intent_order);
	}
	
	/**
	 * Same flow as msg_getuserinfo2, but the record has no realPhone field. That makes it 479
	 * bytes, and t.realPhone keeps its default value.
	 */
	protected void msg_getuserinfo3(MSG_H msg_h, ByteBuffer buf) throws IOException, InterruptedException {

		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getuserinfo2()\u5165\u53c2\u6709null");
			return;
		}

		int usercount = buf.getInt();

		byte[] by = null;
		for (int index = 0; index < usercount; index++) {
			USER_T t = new USER_T();
			by = new byte[11];
			buf.get(by, 0, by.length);
			t.phone = new String(by, "utf-8").trim();
			by = new byte[12];
			buf.get(by, 0, by.length);
			t.tel = new String(by, "utf-8").trim();
			by = new byte[18];
			buf.get(by, 0, by.length);
			t.iden = new String(by, "utf-8").trim();
			by = new byte[10];
			buf.get(by, 0, by.length);
			t.bird = new String(by, "utf-8").trim();
			t.sex = buf.get();
			t.utype = buf.get();
			t.sign = buf.get();
			t.vip = buf.get();
			t.picidx = buf.get();
			t.state = buf.get();
			t.valid = buf.get();
			by = new byte[15];
			buf.get(by, 0, by.length);
			t.id = new String(by, "utf-8").trim();
			by = new byte[6];
			buf.get(by, 0, by.length);
			t.pass = new String(by, "utf-8").trim();
			by = new byte[20];
			buf.get(by, 0, by.length);
			t.name = new String(by, "GBK").trim();
			by = new byte[50];
			buf.get(by, 0, by.length);
			t.shopname = new String(by, "GBK").trim();
			by = new byte[6];
			buf.get(by, 0, by.length);
			t.cityid = new String(by, "utf-8").trim();
			by = new byte[100];
			buf.get(by, 0, by.length);
			t.addr = new String(by, "GBK").trim();
			by = new byte[30];
			buf.get(by, 0, by.length);
			t.headPicName = new String(by, "utf-8").trim();
			by = new byte[10];
			buf.get(by, 0, by.length);
			t.regtime = new String(by, "utf-8").trim();
			by = new byte[20];
			buf.get(by, 0, by.length);
			t.regip = new String(by, "utf-8").trim();
			by = new byte[100];
			buf.get(by, 0, by.length);
			t.intro = new String(by, "GBK").trim();
			t.metal = buf.get();
			
			PRA_T pra = new PRA_T();
			by = new byte[15];
			buf.get(by, 0, by.length);
			pra.id = new String(by, "utf-8").trim();
			pra.cargo = buf.getInt();
			pra.price = buf.getInt();
			pra.att = buf.getInt();
			pra.eff = buf.getInt();
			pra.search = buf.getInt();
			pra.order = buf.getInt();
			pra.strike = buf.getInt();
			pra.bre = buf.getInt();
			pra.good = buf.getInt();
			pra.normal = buf.getInt();
			pra.bad = buf.getInt();
			pra.count = buf.getInt();
			
			if(null == AM.user_map) AM.user_map = new HashMap<String,USER_T>();
			if(null == AM.praise_map) AM.praise_map = new HashMap<String,PRA_T>();
			
			if (t.phone.equals(GV.MYPHONE) && 1 != GV.WHO) {
				AM.user_t = t;
				AM.mypraise = pra;
				AM.user_map.put(t.id, t);
				AM.praise_map.put(t.id, pra);
				// 通过广播将数据传回
				Intent intent_order = new Intent();
				intent_order.setAction("alvatec_c_broadcast");
				intent_order.putExtra("myInfo", true);
				sendLB(intent_order);

			} else {
				AM.user_map.put(t.id, t);
				AM.praise_map.put(t.id, pra);
				if (1 != GV.WHO) {
					if (3 == GV.WHO) {
						Intent intent = new Intent();
						intent.setAction("alvatec_c_broadcast");
						intent.putExtra("orderDetail", true);
						sendLB(intent);
						GV.WHO = 0;
					} else if (4 == GV.WHO) {
						GV.CHATYOUID = t.id;
						Intent intent = new Intent();
						intent.setAction("alvatec_c_broadcast");
						intent.putExtra("getKefu", true);
						sendLB(intent);
						GV.WHO = 0;
					}

				}
			}
		}
		// 通过广播将数据传回
		Intent intent_order = new Intent();
		intent_order.setAction("alvatec_c_broadcast");
		intent_order.putExtra("seacherInfo", true);
		sendLB(intent_order);
	}

	/**
	 * 获取银行卡信息返回函数
	 */
	private void msg_getBankInfo(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getBankInfo()\u5165\u53c2\u6709null");
			return;
		}

		// Creates the list on first use and clears it afterwards, so the broadcast always refers
		// to this reply's rows only.
		if (null == AM.bankInfoList) {
			AM.bankInfoList = new ArrayList<BankInfo>();
		} else {
			AM.bankInfoList.clear();
		}

		// Records are a fixed 171 bytes: 15 id, 60 GBK card name, 25 account, 60 GBK bank name, 11
		// phone. The loop consumes the whole body.
		while (buf.position() < buf.limit()) {
			BankInfo bankInfo = new BankInfo();

			byte[] by = new byte[15];
			buf.get(by, 0, by.length);
			bankInfo.userId = new String(by, "utf-8").trim();
			by = new byte[60];
			buf.get(by, 0, by.length);
			bankInfo.cardName = new String(by, "GBK").trim();
			by = new byte[25];
			buf.get(by, 0, by.length);
			bankInfo.account = new String(by, "utf-8").trim();
			by = new byte[60];
			buf.get(by, 0, by.length);
			bankInfo.bankName = new String(by, "GBK").trim();
			by = new byte[11];
			buf.get(by, 0, by.length);
			bankInfo.cardPhone = new String(by, "utf-8").trim();

			AM.bankInfoList.add(bankInfo);

		}
		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("bankInfo", true);
		sendLB(intent);
	}

	/**
	 * 保存提现信息返回函数
	 */
	private void msg_getCashOutUpdate(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getCashOutUpdate()\u5165\u53c2\u6709null");
			return;
		}

		// Forwarded as a byte extra under CashOutUpdate. The value is not interpreted here.
		byte result = buf.get();
		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("CashOutUpdate", result);
		sendLB(intent);
	}

	/**
	 * 提现记录返回函数
	 */
	private void msg_getCashOutRecord(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getCashOutRecord()\u5165\u53c2\u6709null");
			return;
		}

		if (null == AM.cashOutRecordList) {
			AM.cashOutRecordList = new ArrayList<CashOutRecord>();
		} else {
			AM.cashOutRecordList.clear();
		}

		// Records are 235 bytes each, from 15+11+20 text bytes and 8 bytes of amounts up to the
		// 23-byte time and the final state byte. A body that is not a multiple of 235 ends in
		// BufferUnderflowException.
		while (buf.position() < buf.limit()) {
			CashOutRecord cashOutRecord = new CashOutRecord();

			byte[] by = null;
			by = new byte[15];
			buf.get(by, 0, by.length);
			cashOutRecord.userId = new String(by, "utf-8").trim();
			by = new byte[11];
			buf.get(by, 0, by.length);
			cashOutRecord.phone = new String(by, "utf-8").trim();
			by = new byte[20];
			buf.get(by, 0, by.length);
			cashOutRecord.name = new String(by, "GBK").trim();
			cashOutRecord.cash = buf.getInt();
			cashOutRecord.trueCash = buf.getInt();
			by = new byte[60];
			buf.get(by, 0, by.length);
			cashOutRecord.cardName = new String(by, "GBK").trim();
			by = new byte[25];
			buf.get(by, 0, by.length);
			cashOutRecord.account = new String(by, "utf-8").trim();
			by = new byte[60];
			buf.get(by, 0, by.length);
			cashOutRecord.bankName = new String(by, "GBK").trim();
			by = new byte[11];
			buf.get(by, 0, by.length);
			cashOutRecord.cardPhone = new String(by, "utf-8").trim();
			cashOutRecord.soure = buf.get();
			by = new byte[23];
			buf.get(by, 0, by.length);
			cashOutRecord.time = new String(by, "utf-8").trim();
			// The raw state byte goes through setState instead of being assigned directly, so any
			// mapping of it lives in CashOutRecord.
			cashOutRecord.setState(buf.get());

			TRACE.S(2, cashOutRecord.toString());
			AM.cashOutRecordList.add(cashOutRecord);
		}
		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("CashOutRecord", true);
		sendLB(intent);
	}

	/**
	 * 申请提现返回函数
	 */
	private void msg_getCashOutApply(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getCashOut()\u5165\u53c2\u6709null");
			return;
		}

		// One result byte, forwarded under CashOutApply.
		byte result = buf.get();
		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("CashOutApply", result);
		sendLB(intent);
	}

	/**
	 * 成交榜返回函数
	 */
	private void msg_getHero(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getHero()\u5165\u53c2\u6709null");
			return;
		}

		if (null != AM.heroList) {
			AM.heroList.clear();
		} else {
			AM.heroList = new ArrayList<ChenJiaoBang>();
		}

		// The entry count is a signed byte, so a count of 128 or more reads as negative and the
		// loop reads nothing. Each entry is 47 bytes.
		byte count = buf.get();
		byte[] by = null;

		for (int i = 0; i < count; i++) {
			ChenJiaoBang chenJiaoBang = new ChenJiaoBang();

			by = new byte[15];
			buf.get(by, 0, by.length);
			chenJiaoBang.userId = new String(by, "utf-8").trim();
			by = new byte[20];
			buf.get(by, 0, by.length);
			chenJiaoBang.name = new String(by, "GBK").trim();
			by = new byte[6];
			buf.get(by, 0, by.length);
			chenJiaoBang.cityId = new String(by, "utf-8").trim();
			chenJiaoBang.count = buf.getInt();
			chenJiaoBang.head = buf.get();
			chenJiaoBang.userType = buf.get();

			AM.heroList.add(chenJiaoBang);
		}

		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("heroBang", true);
		sendLB(intent);
	}

	/**
	 * 降价榜返回函数
	 */
	private void msg_getJiangJia(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getJiangJia()\u5165\u53c2\u6709null");
			return;
		}

		if (null != AM.jiangJiaList) {
			AM.jiangJiaList.clear();
		} else {
			AM.jiangJiaList = new ArrayList<JiangJiaBang>();
		}

		// A signed count byte, followed by 29-byte entries: a 9-byte car id and a 20-byte price
		// text.
		byte count = buf.get();
		byte[] by = null;

		for (int i = 0; i < count; i++) {
			JiangJiaBang jiangJiaBang = new JiangJiaBang();

			by = new byte[9];
			buf.get(by, 0, by.length);
			jiangJiaBang.carId = new String(by, "utf-8").trim();
			by = new byte[20];
			buf.get(by, 0, by.length);
			jiangJiaBang.salep = new String(by, "utf-8").trim();

			AM.jiangJiaList.add(jiangJiaBang);
		}

		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("jiangJiaBang", true);
		sendLB(intent);
	}

	/**
	 * 热搜榜返回函数
	 */
	private void msg_getReSou(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getReSou()\u5165\u53c2\u6709null");
			return;
		}

		if (null != AM.reSouList) {
			AM.reSouList.clear();
		} else {
			AM.reSouList = new ArrayList<ReSouBang>();
		}

		// A signed count byte, followed by 13-byte entries: a 9-byte car id and a 4-byte count.
		byte count = buf.get();
		byte[] by = null;

		for (int i = 0; i < count; i++) {
			ReSouBang reSouBang = new ReSouBang();

			by = new byte[9];
			buf.get(by, 0, by.length);
			reSouBang.carId = new String(by, "utf-8").trim();
			reSouBang.count = buf.getInt();

			AM.reSouList.add(reSouBang);
		}

		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("resouBang", true);
		sendLB(intent);
	}

	/**
	 * 交易榜返回函数
	 */
	private void msg_getDeal(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getDeal()\u5165\u53c2\u6709null");
			return;
		}

		if (null != AM.dealList) {
			AM.dealList.clear();
		} else {
			AM.dealList = new ArrayList<DealBang>();
		}

		// Same 13-byte layout as the hot-search list, stored in AM.dealList under the dealBang
		// key.
		byte count = buf.get();
		byte[] by = null;

		for (int i = 0; i < count; i++) {
			DealBang dealBang = new DealBang();

			by = new byte[9];
			buf.get(by, 0, by.length);
			dealBang.carId = new String(by, "utf-8").trim();
			dealBang.count = buf.getInt();

			AM.dealList.add(dealBang);
		}

		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("dealBang", true);
		sendLB(intent);
	}

	/**
	 * 评论返回函数
	 */
	private void msg_getMakeBb(MSG_H msg_h, ByteBuffer buf) {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getMakeBb()\u5165\u53c2\u6709null");
			return;
		}

		// One result byte, forwarded under makeBb. Unlike its neighbours, this method declares no
		// checked exception, because it decodes no text.
		byte result = buf.get();
		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("makeBb", result);
		sendLB(intent);
	}

	/**
	 * 删除留言返回函数
	 */
	private void msg_getDeleteMessage(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getDeleteMessage()\u5165\u53c2\u6709null");
			return;
		}

		// One result byte, forwarded under deleteMessageResult.
		byte result = buf.get();
		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("deleteMessageResult", result);
		sendLB(intent);

	}

	/**
	 * 新增留言返回函数
	 */
	private void msg_getAddMessage(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getAddMessage()\u5165\u53c2\u6709null");
			return;
		}

		// One result byte, forwarded under addMessage.
		byte result = buf.get();
		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("addMessage", result);
		sendLB(intent);
	}

	/**
	 * 留言返回函数
	 */
	private void msg_getMessage(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getMessage()\u5165\u53c2\u6709null");
			return;
		}

		if (null != AM.messageList) {
			AM.messageList.clear();
		} else {
			AM.messageList = new ArrayList<MyMessage>();
		}
		// Records vary in length. There is a fixed 99-byte head, an optional 15-byte id, a 4-byte
		// length plus text, then a 4-byte like count and 15 bytes per liker.
		while (buf.position() < buf.limit()) {

			MyMessage m = new MyMessage();
			m.zanUserList = new ArrayList<String>();
			m.type = buf.get();
			m.state = buf.get();
			m.dingCash = buf.getInt();
			byte[] by = new byte[20];
			buf.get(by, 0, by.length);
			m.name = new String(by, "GBK").trim();
			by = new byte[50];
			buf.get(by, 0, by.length);
			m.shopName = new String(by, "GBK").trim();
			by = new byte[23];
			buf.get(by, 0, by.length);
			m.time = new String(by, "utf-8").trim();
			// the sender id is only present for these user types
			if ((1 == AM.user_t.utype && 4 == AM.user_t.metal) || 2 == AM.user_t.utype) {
				by = new byte[15];
				buf.get(by, 0, by.length);
				m.id = new String(by, "utf-8").trim();
			}
			// A bad message length stops the loop and keeps the messages parsed so far. The
			// broadcast below still fires.
			int msgLength = buf.getInt();
			if (msgLength < 0 || msgLength > buf.remaining()) {
				TRACE.S(0, "msg_getMessage() msgLength=" + msgLength);
				break;
			}
			by = new byte[msgLength];
			buf.get(by, 0, by.length);
			m.message = new String(by, "GBK").trim();
			// The like count is not bounded. For example, 3 likers take 45 bytes, and a count
			// beyond the remaining bytes throws BufferUnderflowException.
			m.zanCount = buf.getInt();
			for (int i = 0; i < m.zanCount; i++) {
				by = new byte[15];
				buf.get(by, 0, by.length);
				String zanUserId = new String(by, "utf-8").trim();
				m.zanUserList.add(zanUserId);
			}

			AM.messageList.add(m);
		}
		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("MyMessageBoard", true);
		sendLB(intent);
	}


	// Message handlers that decode incoming byte buffers into app model data and broadcast the results.
	// sendLB(Intent) is declared in another part of this class.
    private static int checkedLength(ByteBuffer buf, int len) {
        // Throws the unchecked BufferUnderflowException for a negative length or one longer than
        // what remains, for example 500 with 20 bytes left. Nothing in this file catches it, so it
        // propagates out of Event_handle.
        if (len < 0 || len > buf.remaining())
            throw new BufferUnderflowException();
        return len;
    }
    private void msg_getYLPrePayId(MSG_H msg_h,ByteBuffer buf) throws UnsupportedEncodingException{
        if(msg_h!=null&&buf!=null)
        {

            // The body is a result byte, a 4-byte length, and that many UTF-8 bytes. Both values
            // travel together in one serialized object under ylPrepayIdInfoObj.
            byte result=buf.get();
            int tnLength=buf.getInt();
            byte[] by=new byte[checkedLength(buf, tnLength)];

            buf.get(by, 0, by.length);
            String tn = new String(by, "utf-8").trim();
            YlPrepayIdInfo ylPrepayIdInfo=new YlPrepayIdInfo();
            ylPrepayIdInfo.result=result;
            ylPrepayIdInfo.tn=tn;
            Intent intent = new Intent();
            intent.setAction("alvatec_c_broadcast");
            Bundle bundle = new Bundle();
            bundle.putSerializable("ylPrepayIdInfoObj", ylPrepayIdInfo);
            intent.putExtras(bundle);
            sendLB(intent);


        }else
            TRACE.S(0,"msg_getYLPrePayId()入参有null");
    }
    private void msg_getKeepOnline(MSG_H msg_h,ByteBuffer buf) throws UnsupportedEncodingException{
        if(msg_h!=null&&buf!=null)
        {

            // The flag is raised before the broadcast, so receivers reacting to keepOnline already
            // see GV.isKeepOnLine as true.
            GV.isKeepOnLine=true;
            Intent intent = new Intent();
            intent.setAction("alvatec_c_broadcast");
            intent.putExtra("keepOnline", true);
            sendLB(intent);


        }else
            TRACE.S(0,"msg_getKeepOnline()入参有null");
    }
    private void msg_getChangeFeilv(MSG_H msg_h,ByteBuffer buf) throws UnsupportedEncodingException{
        if(msg_h!=null&&buf!=null)
        {

            // The body is ignored, and changeFeilvSuccess is set to true.
            Intent intent = new Intent();
            intent.setAction("alvatec_c_broadcast");
            intent.putExtra("changeFeilvSuccess", true);

            sendLB(intent);


        }else
            TRACE.S(0,"msg_getChangeFeilv()入参有null");
    }
    private void msg_getTeMaiList(MSG_H msg_h,ByteBuffer buf) throws UnsupportedEncodingException{
        if(msg_h!=null&&buf!=null)
        {
            if(AM.teMaiList!=null)
                AM.teMaiList.clear();
            else
                AM.teMaiList=new ArrayList<SALE_T>();
            // Each record is 119 bytes, plus 4 bytes and the note text when the note flag is 1.
            while(buf.position()<buf.limit()){
                SALE_T m=new SALE_T();

                byte[] by=new byte[15];

                buf.get(by, 0, by.length);
                m.userid=new String(by, "utf-8").trim();


                m.weight=buf.getInt();


                m.vip=buf.get();
                m.valid=buf.get();

                by=new byte[12];
                buf.get(by, 0, by.length);
                m.id=new String(by, "utf-8").trim();

                by=new byte[6];
                buf.get(by, 0, by.length);
                // cityid and carname are not trimmed, so trailing zero padding remains part of
                // those strings.
                m.cityid=new String(by,"GBK");

                by=new byte[9];
                buf.get(by, 0, by.length);
                m.carid=new String(by, "utf-8").trim();

                by=new byte[20];
                buf.get(by, 0, by.length);
                m.carname=new String(by,"GBK");

                by=new byte[20];
                buf.get(by, 0, by.length);
                m.price=new String(by, "utf-8").trim();

                by=new byte[20];
                buf.get(by, 0, by.length);
                m.salep=new String(by, "utf-8").trim();

                m.pretime=buf.getShort();

                by=new byte[8];
                buf.get(by, 0, by.length);
                m.pubtime=new String(by, "utf-8").trim();

                m.note=buf.get();

                // Only a note flag of exactly 1 adds a length-prefixed text. checkedLength turns a
                // bad length into an exception instead of a skipped record.
                if(1==m.note){//有备注
                    int textlen=buf.getInt();
                    by=new byte[checkedLength(buf, textlen)];
                    buf.get(by, 0, by.length);
                    m.noteText=new String(by,"GBK").trim();
                }

                AM.teMaiList.add(m);
            }

            // GV.WHO is set to 99 after the list is built and before the broadcast. The same value
            // is set by the search and fee handlers.
            GV.WHO=99;
            Intent intent5 = new Intent();
            intent5.setAction("alvatec_c_broadcast");
            intent5.putExtra("teMaiListData", true);
            sendLB(intent5);
        }else
            TRACE.S(0,"msg_getAddTeMai()入参有null");
    }
    /**
     * The layout is the same as msg_getTeMaiList, plus a metal byte and a 4-byte allowance. That
     * makes 124 bytes per record before any note.
     */
    private void msg_getTeMaiList2(MSG_H msg_h,ByteBuffer buf) throws UnsupportedEncodingException{
        if(msg_h!=null&&buf!=null)
        {
            if(AM.teMaiList!=null)
                AM.teMaiList.clear();
            else
                AM.teMaiList=new ArrayList<SALE_T>();
            TRACE.S(2, "buf.limit():"+buf.limit());
            while(buf.position()<buf.limit()){
                SALE_T m=new SALE_T();

                byte[] by=new byte[15];

                buf.get(by, 0, by.length);
                m.userid=new String(by, "utf-8").trim();


                m.weight=buf.getInt();


                m.vip=buf.get();
                m.valid=buf.get();

                by=new byte[12];
                buf.get(by, 0, by.length);
                m.id=new String(by, "utf-8").trim();

                by=new byte[6];
                buf.get(by, 0, by.length);
                m.cityid=new String(by,"GBK");

                by=new byte[9];
                buf.get(by, 0, by.length);
                m.carid=new String(by, "utf-8").trim();


                by=new byte[20];
                buf.get(by, 0, by.length);
                m.carname=new String(by,"GBK");

                by=new byte[20];
                buf.get(by, 0, by.length);
                m.price=new String(by, "utf-8").trim();

                by=new byte[20];
                buf.get(by, 0, by.length);
                m.salep=new String(by, "utf-8").trim();

                m.pretime=buf.getShort();

                by=new byte[8];
                buf.get(by, 0, by.length);
                m.pubtime=new String(by, "utf-8").trim();

                m.note=buf.get();
                if(1==m.note){//有备注
                    int textlen=buf.getInt();
                    by=new byte[checkedLength(buf, textlen)];
                    buf.get(by, 0, by.length);
                    m.noteText=new String(by,"GBK").trim();
                }

                // These two fields follow the optional note, so they sit at different offsets
                // depending on whether a note is present.
                m.metal=buf.get();
                m.allowance=buf.getInt();
                AM.teMaiList.add(m);
            }

            GV.WHO=99;
            Intent intent5 = new Intent();
            intent5.setAction("alvatec_c_broadcast");
            intent5.putExtra("teMaiListData", true);
            sendLB(intent5);
        }else
            TRACE.S(0,"msg_getAddTeMai()入参有null");
    }
    private void msg_getAddTeMai(MSG_H msg_h,ByteBuffer buf){
        if(msg_h!=null&&buf!=null)
        {

            // One result byte, forwarded under addTeMaiResult.
            byte result=buf.get();
            Intent intent = new Intent();
            intent.setAction("alvatec_c_broadcast");
            intent.putExtra("addTeMaiResult", result);
            sendLB(intent);

        }else
            TRACE.S(0,"msg_getAddTeMai()入参有null");
    }
    private void msg_getMyOneTui(MSG_H msg_h,ByteBuffer buf) throws UnsupportedEncodingException{
        if(msg_h!=null&&buf!=null)
        {
            // AM.dayTeTui is replaced before the length check. An empty reply therefore leaves a
            // blank SALE_T, yet sends the same dayTeTui broadcast as a filled one.
            AM.dayTeTui=new SALE_T();
            if(msg_h.len==0){
                Intent intent = new Intent();
                intent.setAction("alvatec_c_broadcast");
                intent.putExtra("dayTeTui", "今日特推");
                sendLB(intent);
            }else{
                // The record uses the 124-byte layout of msg_getTeMaiList2 and is stored into one
                // shared object rather than a list.
                byte[] by=new byte[15];
                buf.get(by, 0, by.length);
                AM.dayTeTui.userid=new String(by, "utf-8").trim();
                AM.dayTeTui.weight=buf.getInt();
                AM.dayTeTui.vip=buf.get();
                AM.dayTeTui.valid=buf.get();

                by=new byte[12];
                buf.get(by, 0, by.length);
                AM.dayTeTui.id=new String(by, "utf-8").trim();

                by=new byte[6];
                buf.get(by, 0, by.length);
                AM.dayTeTui.cityid=new String(by,"GBK");

                by=new byte[9];
                buf.get(by, 0, by.length);
                AM.dayTeTui.carid=new String(by, "utf-8").trim();


                by=new byte[20];
                buf.get(by, 0, by.length);
                AM.dayTeTui.carname=new String(by,"GBK");

                by=new byte[20];
                buf.get(by, 0, by.length);
                AM.dayTeTui.price=new String(by, "utf-8").trim();

                by=new byte[20];
                buf.get(by, 0, by.length);
                AM.dayTeTui.salep=new String(by, "utf-8").trim();

                AM.dayTeTui.pretime=buf.getShort();

                by=new byte[8];
                buf.get(by, 0, by.length);
                AM.dayTeTui.pubtime=new String(by, "utf-8").trim();

                AM.dayTeTui.note=buf.get();
                if(1==AM.dayTeTui.note){//有备注
                    int textlen=buf.getInt();
                    by=new byte[checkedLength(buf, textlen)];
                    buf.get(by, 0, by.length);
                    AM.dayTeTui.noteText=new String(by,"GBK").trim();
                }

                AM.dayTeTui.metal=buf.get();
                AM.dayTeTui.allowance=buf.getInt();



                Intent intent = new Intent();
                intent.setAction("alvatec_c_broadcast");
                intent.putExtra("dayTeTui", "今日特推");
                sendLB(intent);
            }

        }else
            TRACE.S(0,"msg_getMyOneTui()入参有null");
    }
    private void msg_getRestartSever(MSG_H msg_h,ByteBuffer buf){
        if(msg_h!=null&&buf!=null)
        {
            // The body is ignored. A server restart is reported as a restarSever text extra.
            Intent intent = new Intent();
            intent.setAction("alvatec_c_broadcast");
            intent.putExtra("restarSever", "服务器重启");
            sendLB(intent);
        }else
            TRACE.S(0,"msg_getLogoutMsg()入参有null");
    }
    private void msg_getLogoutMsg(MSG_H msg_h,ByteBuffer buf){
        if(msg_h!=null&&buf!=null)
        {
            Intent intent = new Intent();
            intent.setAction("alvatec_c_broadcast");
            intent.putExtra("otherLogin", "其他终端登录");
            sendLB(intent);
            // The forced-logout flag is set only after the broadcast is sent, so receivers that
            // run synchronously cannot see it yet.
            GV.qiangZhiLogout=true;
        }else
            TRACE.S(0,"msg_getLogoutMsg()入参有null");
    }
    private void msg_getAddMoney(MSG_H msg_h,ByteBuffer buf){
        if(msg_h!=null&&buf!=null)
        {
            // The body is ignored, and a fixed success text is sent under addMoney.
            Intent intent = new Intent();
            intent.setAction("alvatec_c_broadcast");
            intent.putExtra("addMoney", "钱包充值成功");
            sendLB(intent);
        }else
            TRACE.S(0,"msg_getAddMoney()入参有null");
    }
    private void msg_getOnlineCount(MSG_H msg_h,ByteBuffer buf){
        if(msg_h!=null&&buf!=null)
        {
            OnLineInfo onLineInfo =new OnLineInfo();
            // Four ints make a 16-byte body: total, online, and two per-role counts.
            onLineInfo.sumCount=buf.getInt();
            onLineInfo.onLineCount=buf.getInt();
            onLineInfo.sUser=buf.getInt();
            onLineInfo.pUser=buf.getInt();

            Intent intent = new Intent();
            intent.setAction("alvatec_c_broadcast");
            Bundle bundle = new Bundle();
            bundle.putSerializable("onLineInfoObj", onLineInfo);
            intent.putExtras(bundle);
            sendLB(intent);
        }else
            TRACE.S(0,"msg_getOnlineCount()入参有null");
    }
    private void msg_getPrepayId(MSG_H msg_h,ByteBuffer buf) throws UnsupportedEncodingException{
        if(msg_h!=null&&buf!=null)
        {
            WxPrepayIdInfo wxPrepayIdInfo=new WxPrepayIdInfo();

            byte[] by=new byte[16];
            buf.get(by, 0, by.length);
            // The first 16 bytes are a status text. Only the exact trimmed text "SUCCESS" leads to
            // parsing the 188 bytes of order id, timestamp and four 32-byte fields.
            if(new String(by, "utf-8").trim().equals("SUCCESS")){
                by=new byte[18];
                buf.get(by, 0, by.length);
                wxPrepayIdInfo.wxOrderId=new String(by, "utf-8").trim();
                by=new byte[10];
                buf.get(by, 0, by.length);
                wxPrepayIdInfo.timestamp=new String(by, "utf-8").trim();

                by=new byte[32];
                buf.get(by, 0, by.length);
                wxPrepayIdInfo.appkey=new String(by, "utf-8").trim();

                by=new byte[32];
                buf.get(by, 0, by.length);
                wxPrepayIdInfo.appid=new String(by, "utf-8").trim();

                by=new byte[32];
                buf.get(by, 0, by.length);
                wxPrepayIdInfo.partnerid=new String(by, "utf-8").trim();

                by=new byte[32];
                buf.get(by, 0, by.length);
                wxPrepayIdInfo.noncestr=new String(by, "utf-8").trim();


                by=new byte[32];
                buf.get(by, 0, by.length);
                // This 32-byte field is read only to advance the position. Its value is discarded.
                new String(by, "utf-8").trim();



                by=new byte[16];
                buf.get(by, 0, by.length);
                // A second 16-byte status guards the last part: a 16-byte field is skipped and the
                // 64-byte prepayid is read.
                if(new String(by, "utf-8").trim().equals("SUCCESS")){
                    by=new byte[16];
                    buf.get(by, 0, by.length);
                    new String(by, "utf-8").trim();

                    by=new byte[64];
                    buf.get(by, 0, by.length);
                    wxPrepayIdInfo.prepayid=new String(by, "utf-8").trim();

                }

            }

            // The object is broadcast under wxPrepayIdInfoObj in every case. After a failed
            // status, its fields keep their defaults.
            Intent intent = new Intent();
            intent.setAction("alvatec_c_broadcast");
            Bundle bundle = new Bundle();
            bundle.putSerializable("wxPrepayIdInfoObj", wxPrepayIdInfo);
            intent.putExtras(bundle);
            sendLB(intent);


        }else
            TRACE.S(0,"msg_getPrepayId()入参有null");
    }

    private void msg_getConsum(MSG_H msg_h,ByteBuffer buf) throws UnsupportedEncodingException{
        if(msg_h!=null&&buf!=null)
        {
            if(AM.consum_list!=null)
                AM.consum_list.clear();
            else
                AM.consum_list=new ArrayList<Consum>();
            // Each record is 37 bytes: 15 id, 16 time, 4 amount, a type byte and a pay-type byte.
            while(buf.position()<buf.limit()){
                Consum m=new Consum();

                byte[] by=new byte[15];

                buf.get(by, 0, by.length);
                m.userId=new String(by, "utf-8").trim();



                by=new byte[16];
                buf.get(by, 0, by.length);
                m.time=new String(by, "utf-8").trim();
                m.money=buf.getInt();

                // The type byte goes through setType here, while msg_getAllConsum uses
                // setTypeByCaiWu. The same byte can therefore yield different descriptions.
                m.setType(buf.get());

                m.setPayTypeDes(buf.get());

                AM.consum_list.add(m);
            }

            Intent intent = new Intent();
            intent.setAction("alvatec_c_broadcast");
            intent.putExtra("myConsumInfo", true);
            sendLB( intent);
        }else
            TRACE.S(0,"msg_getConsum()入参有null");
    }
    private void msg_getAllConsum(MSG_H msg_h,ByteBuffer buf) throws UnsupportedEncodingException{
        if(msg_h!=null&&buf!=null)
        {
            if(AM.consum_list!=null)
                AM.consum_list.clear();
            else
                AM.consum_list=new ArrayList<Consum>();
            // Each record is 48 bytes, adding an 11-byte phone before the pay-type byte. This
            // fills the same consum_list as msg_getConsum, so the reply that arrives last wins.
            while(buf.position()<buf.limit()){
                Consum m=new Consum();

                byte[] by=new byte[15];

                buf.get(by, 0, by.length);
                m.userId=new String(by, "utf-8").trim();



                by=new byte[16];
                buf.get(by, 0, by.length);
                m.time=new String(by, "utf-8").trim();
                m.money=buf.getInt();

                m.setTypeByCaiWu(buf.get());

                by=new byte[11];
                buf.get(by, 0, by.length);
                m.phone=new String(by, "utf-8").trim();

                m.setPayTypeDes(buf.get());

                AM.consum_list.add(m);
            }

            Intent intent = new Intent();
            intent.putExtra("allConsumInfo", true);
            sendLB( intent);
        }else
            TRACE.S(0,"msg_getConsum()入参有null");
    }
    private void msg_versionChange(MSG_H msg_h,ByteBuffer buf) throws UnsupportedEncodingException{
        if(msg_h!=null&&buf!=null)
        {

            // The first 20 bytes are read and thrown away. Only the length-prefixed GBK tip
            // reaches receivers.
            byte[] by=new byte[20];
            buf.get(by, 0, by.length);
            new String(by, "utf-8").trim();
            int len=buf.getInt();

            by=new byte[checkedLength(buf, len)];
            buf.get(by, 0, by.length);
            String updateTip=new String(by,"GBK").trim();


            Intent intent = new Intent();
            intent.putExtra("needUpdateApp", updateTip);
            sendLB(intent);


        }else
            TRACE.S(0,"msg_regsuccess()入参有null");
    }
    private void msg_getdeleteseriesmsg(MSG_H msg_h,ByteBuffer buf){
        if(msg_h!=null&&buf!=null)
        {
            Intent intent_pic = new Intent();
            // A result of 0 sends "delete". Any other value sends "deleteFail" under the same
            // deleteSeries key.
            byte result=buf.get();
            if(result==0){
                intent_pic.putExtra("deleteSeries","delete");}
            else{
                intent_pic.putExtra("deleteSeries","deleteFail");
            }
            sendLB( intent_pic);
        }else
            TRACE.S(0,"msg_regsuccess()入参有null");
    }
    private void msg_getdeletemsg(MSG_H msg_h,ByteBuffer buf){
        if(msg_h!=null&&buf!=null)
        {
            // The body is ignored. Any reply with this code counts as a successful deletion.
            Intent intent_pic = new Intent();
            intent_pic.setAction("alvatec_c_broadcast");
            intent_pic.putExtra("deleteOrder","delete");
            sendLB( intent_pic);
        }else
            TRACE.S(0,"msg_regsuccess()入参有null");
    }
    protected void msg_regsuccess(MSG_H msg_h,ByteBuffer buf) throws IOException, InterruptedException, UnsupportedEncodingException{
        if(msg_h!=null&&buf!=null)
        {
            // Builds the new user mostly from local values (GV.UTYPE, GV.MYPHONE, GV.MYPASS) and
            // empty strings. Only picidx, regtime, regip and id come from the 46-byte body.
            AM.user_t=new USER_T();
            AM.user_t.tel="";
            AM.user_t.iden="";
            AM.user_t.bird="";
            AM.user_t.sex=1;
            AM.user_t.utype=GV.UTYPE;
            AM.user_t.vip=0;
            AM.user_t.state=1;
            AM.user_t.valid=1;
            AM.user_t.picidx=buf.get();
            AM.user_t.phone=GV.MYPHONE;
            AM.user_t.pass=GV.MYPASS;

            AM.user_t.name="";
            AM.user_t.shopname="";
            AM.user_t.cityid="";
            AM.user_t.addr="";
            AM.user_t.headPicName="";
            AM.user_t.intro="";
            AM.user_t.id="";
            AM.user_t.sign=0;
            AM.user_t.metal=0;
            AM.user_t.realPhone=GV.MYPHONE;

            byte[] by=new byte[10];
            buf.get(by, 0, by.length);
            AM.user_t.regtime=new String(by, "utf-8").trim();

            by=new byte[20];
            buf.get(by, 0, by.length);
            AM.user_t.regip=new String(by, "utf-8").trim();

            by=new byte[15];
            buf.get(by, 0, by.length);
            // The empty id set above is overwritten here. The praise and wallet records below copy
            // it, so this read must come first.
            AM.user_t.id=new String(by, "utf-8").trim();

            //初始化我的赞
            AM.mypraise=new PRA_T();
            AM.mypraise.id=AM.user_t.id;
            AM.mypraise.cargo=0;
            AM.mypraise.price=0;
            AM.mypraise.att=0;
            AM.mypraise.eff=0;
            AM.mypraise.count=0;
            AM.mypraise.search=0;
            AM.mypraise.order=0;
            AM.mypraise.strike=0;
            AM.mypraise.bre=0;
            AM.mypraise.good=0;
            AM.mypraise.normal=0;
            AM.mypraise.bad=0;

            //初始化我的钱包
            AM.mywallet=new WALLET_T();
            AM.mywallet.id=AM.user_t.id;
            AM.mywallet.sum=0;
            AM.mywallet.validm=0;
            AM.mywallet.riskp=0;
            AM.mywallet.selfm=0;

            Intent intent_login = new Intent();
            intent_login.setAction("alvatec_c_broadcast");
            // successReg carries the locally known GV.UTYPE as a byte, not a value sent by the
            // server.
            intent_login.putExtra("successReg", AM.user_t.utype);
            sendLB( intent_login);
        }else
            TRACE.S(0,"msg_regsuccess()入参有null");
    }
    protected void msg_loginsuccess(MSG_H msg_h,ByteBuffer buf) throws IOException, InterruptedException, UnsupportedEncodingException{
        if(msg_h!=null&&buf!=null)
        {

            // AM.user_t must already exist, since its state is set without a null check. The user
            // type byte from the body is forwarded as it is.
            byte usertype=buf.get();
            AM.user_t.state=1;
            GV.isLogin=true;//成功标记


            MyUserInfoManager.writeMyInfoToLocal();//写入最新的用户信息的本地文件

            // Both local writes run before the success broadcast, so receivers of successLogin run
            // after the files are written.
            FINANCE.writeLocal();

            Intent intent_login = new Intent();
            intent_login.setAction("alvatec_c_broadcast");
            intent_login.putExtra("successLogin", usertype);
            sendLB( intent_login);
        }else
            TRACE.S(0,"msg_loginsuccess()入参有null");
    }
    protected void msg_upuserinforsp(MSG_H msg_h,ByteBuffer buf) throws IOException, InterruptedException, UnsupportedEncodingException{
        if(msg_h!=null&&buf!=null)
        {

            // The body is ignored, and "success" is sent under modifyinfo.
            Intent intent_login = new Intent();
            intent_login.setAction("alvatec_c_broadcast");
            intent_login.putExtra("modifyinfo", "success");
            sendLB( intent_login);
        }else
            TRACE.S(0,"msg_upuserinforsp()入参有null");
    }
    protected void msg_checkverrsp(MSG_H msg_h,ByteBuffer buf) throws IOException, InterruptedException, UnsupportedEncodingException{
        // Neither parameter is read or checked. Any reply with this code broadcasts the up-to-date
        // text.
        Intent intent_login = new Intent();
        intent_login.setAction("alvatec_c_broadcast");
        intent_login.putExtra("version", "您当前的版本已是最新");
        sendLB( intent_login);
    }


	// Message handlers that parse incoming byte buffers into wallet, sale, order, message and loan
	// data, update the application model, and broadcast the outcome.
	private static byte[] readBytes(ByteBuffer bb, int len) {
		// Shared bounds-checked read for length-prefixed fields. A negative length, or one past
		// the remaining bytes, throws BufferUnderflowException instead of allocating a huge array.
		if (len < 0 || len > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] by = new byte[len];
		bb.get(by, 0, by.length);
		return by;
	}

	//我的钱包
	protected void msg_mywalletmsg(MSG_H msgh, ByteBuffer bb) throws IOException,
    InterruptedException, UnsupportedEncodingException {
    
    if (null == msgh || null == bb) {
        TRACE.S(0, "msg_mywalletmsg()入参有null");
        return;
    }
    
    // A new wallet object replaces the old one. The 31-byte body is a 15-byte id and four ints:
    // sum, validm, riskp, selfm.
    AM.mywallet = new WALLET_T();
    
    byte[] by = new byte[15];
    bb.get(by, 0, by.length);
    AM.mywallet.id = (new String(by, "utf-8")).trim();
    
    AM.mywallet.sum = bb.getInt();
    AM.mywallet.validm = bb.getInt();
    AM.mywallet.riskp = bb.getInt();
    AM.mywallet.selfm = bb.getInt();

    Intent intent = new Intent();
    intent.setAction("alvatec_c_broadcast");
    intent.putExtra("mywallet", "get wallet");
    sendLB(intent);
}
	
	//登录失败
    protected void msg_loginfail(MSG_H msgh, ByteBuffer bb) throws IOException,
            InterruptedException, UnsupportedEncodingException {
        
        if (null == msgh || null == bb) {
            TRACE.S(0, "msg_loginfail()入参有null");
            return;
        }
        
        // The failure reason byte is forwarded unchanged under loginFail.
        byte loginFailResult = bb.get();

        Intent intent_login = new Intent();
        intent_login.setAction("alvatec_c_broadcast");
        intent_login.putExtra("loginFail", loginFailResult);
        sendLB(intent_login); 
    }
    
    protected void msg_updatesalecarsucc() throws IOException,
    InterruptedException, UnsupportedEncodingException {
        
        // Takes no parameters. This serves three event codes, and none of their bodies is read.
        Intent intent = new Intent();

        intent.putExtra("mycar_upsalecar","更新车源成功");
        sendLB(intent);
    
    }
    //更新车源失败
    protected void msg_updatesalecarfail(MSG_H msgh, ByteBuffer bb) throws IOException,
    InterruptedException, UnsupportedEncodingException {
        
        // There is no null check on the buffer. Only status 2 produces a broadcast; every other
        // failure value is silent.
        byte updateSaleCarFail = bb.get();

        if ( 2 == updateSaleCarFail) {
            Intent intent = new Intent();

            intent.putExtra("mycar_upsalecar", "用户未授权");
            sendLB(intent);
        }
    }
    /**
     * 功  能：查找完成
     */
    protected void msg_searchresult(MSG_H msgh, ByteBuffer bb) throws IOException, InterruptedException, UnsupportedEncodingException {

        if (null == msgh || null == bb) {
            TRACE.S(0, "msg_searchresult()入参有null");
            return;
        }

        //车源内容
        if (null != AM.sale_vec) {
            // Clears the shared Vector rather than replacing it, so screens keep working with the
            // same AM.sale_vec instance.
            AM.sale_vec.clear();
        } else {
            AM.sale_vec = new Vector<SALE_T>();
        }

        //一个消息包里可有多条车源
        SALE_T m;
        // Uses the 119-byte record plus optional note, the same layout as msg_getTeMaiList, but
        // with readBytes for the note length.
        while (bb.position() < bb.limit()) {
            m = new SALE_T();

            byte by[] = new byte[15];
            bb.get(by, 0, by.length);
            m.userid = (new String(by, "utf-8")).trim();
            m.weight = bb.getInt();
            m.vip = bb.get();
            m.valid = bb.get();

            by = new byte[12];
            bb.get(by, 0, by.length);
            m.id = (new String(by, "utf-8")).trim();

            by = new byte[6];
            bb.get(by, 0, by.length);
            m.cityid = new String(by, "GBK");

            by = new byte[9];
            bb.get(by, 0, by.length);
            m.carid = (new String(by, "utf-8")).trim();

            by = new byte[20];
            bb.get(by, 0, by.length);
            m.carname = new String(by, "GBK");

            by = new byte[20];
            bb.get(by, 0, by.length);
            m.price = (new String(by, "utf-8")).trim();

            by = new byte[20];
            bb.get(by, 0, by.length);
            m.salep = (new String(by, "utf-8")).trim();

            m.pretime = bb.getShort();

            by = new byte[8];
            bb.get(by, 0, by.length);
            m.pubtime = (new String(by, "utf-8")).trim();
            m.note = bb.get();
            if (1 == m.note) {
                int textlen = bb.getInt();
                by = readBytes(bb, textlen);
                m.noteText = new String(by, "GBK").trim();
            }
            AM.sale_vec.add(m);
        }

        // Sets GV.WHO to 99 before broadcasting searchResult, matching the special-sale list
        // handlers.
        GV.WHO = 99;

        //发广播
        Intent intentResult = new Intent();
        intentResult.setAction("alvatec_c_broadcast");
        intentResult.putExtra("searchResult", true);
        sendLB(intentResult);
    }

    /**
     * 功  能：查找完成 v2，多了金属品牌和 allowance
     */
    protected void msg_searchresult2(MSG_H msgh, ByteBuffer bb) throws IOException, InterruptedException, UnsupportedEncodingException {

        if (null == msgh || null == bb) {
            TRACE.S(0, "msg_searchresult2()入参有null");
            return;
        }

        //车源内容
        if (null != AM.sale_vec) {
            AM.sale_vec.clear();
        } else {
            AM.sale_vec = new Vector<SALE_T>();
        }

        //一个消息包里可有多条车源
        SALE_T m;
        // Same loop as msg_searchresult, with the metal byte and the 4-byte allowance after the
        // note, so 124 bytes per record before any note.
        while (bb.position() < bb.limit()) {
            m = new SALE_T();

            byte by[] = new byte[15];
            bb.get(by, 0, by.length);
            m.userid = (new String(by, "utf-8")).trim();
            m.weight = bb.getInt();
            m.vip = bb.get();
            m.valid = bb.get();

            by = new byte[12];
            bb.get(by, 0, by.length);
            m.id = (new String(by, "utf-8")).trim();

            by = new byte[6];
            bb.get(by, 0, by.length);
            m.cityid = new String(by, "GBK");

            by = new byte[9];
            bb.get(by, 0, by.length);
            m.carid = (new String(by, "utf-8")).trim();

            by = new byte[20];
            bb.get(by, 0, by.length);
            m.carname = new String(by, "GBK");

            by = new byte[20];
            bb.get(by, 0, by.length);
            m.price = (new String(by, "utf-8")).trim();

            by = new byte[20];
            bb.get(by, 0, by.length);
            m.salep = (new String(by, "utf-8")).trim();

            m.pretime = bb.getShort();

            by = new byte[8];
            bb.get(by, 0, by.length);
            m.pubtime = (new String(by, "utf-8")).trim();
            m.note = bb.get();
            if (1 == m.note) {
                int textlen = bb.getInt();
                by = readBytes(bb, textlen);
                m.noteText = new String(by, "GBK").trim();
            }
            //金属品牌
            m.metal = bb.get();
            m.allowance = bb.getInt();

            AM.sale_vec.add(m);
        }

        GV.WHO = 99;

        //发广播
        Intent intentResult = new Intent();
        intentResult.setAction("alvatec_c_broadcast");
        intentResult.putExtra("searchResult", true);
        sendLB(intentResult);
    }
    //创建订单成功
	protected void msg_createordersucc(MSG_H msgh, ByteBuffer bb) throws IOException,
			    InterruptedException, UnsupportedEncodingException {
			    
			    if (null == msgh || null == bb) {
			        TRACE.S(0, "msg_createordersucc()入参有null");
			        return;
			    }
			    
			    // An empty body returns silently, so no createorder broadcast is sent and
			    // GV.NEWORDERID keeps its previous value.
			    if (0 == msgh.len) {
			        return;
			    }
	
			    byte by[] = new byte[16];
			    bb.get(by, 0, by.length);
			    // The 16-byte new order id is stored globally before the broadcast. Receivers read
			    // it from GV.NEWORDERID rather than from the intent.
			    GV.NEWORDERID = (new String(by, "utf-8")).trim();
	
			    Intent intent_order = new Intent();
			    intent_order.setAction("alvatec_c_broadcast");
			    intent_order.putExtra("createorder", "创建订单成功");
			    sendLB(intent_order);
			}
	//创建订单失败
	protected void msg_createorderfail(MSG_H msgh, ByteBuffer bb) throws IOException,
	InterruptedException, UnsupportedEncodingException {
	
	if (null == msgh || null == bb) {
	TRACE.S(0, "msg_createorderfail()入参有null");
	return;
	}
	
	// The failure byte is forwarded under createOrderFail.
	byte result = bb.get();
	
	Intent intent_order = new Intent();
	intent_order.setAction("alvatec_c_broadcast");
	intent_order.putExtra("createOrderFail", result);
	sendLB(intent_order);
	}
	
	//订单手续费
	protected void msg_getorderfee(MSG_H msgh, ByteBuffer bb) throws IOException,
	InterruptedException, UnsupportedEncodingException {
	
	if (null == msgh || null == bb) {
	TRACE.S(0, "msg_getorderfee()入参有null");
	return;
	}
	
	// An empty body changes nothing and sends nothing. Otherwise the fee is a 2-byte short stored
	// in GV.PREWARD.
	if (0 == msgh.len) {
	return;
	}
	
	GV.PREWARD = bb.getShort();
	
	
	// GV.WHO == 3 routes the fee to getpfee_orderdtail, and every other value goes to getpfee. The
	// fee is sent as decimal text, for example short 150 becomes "150".
	if (GV.WHO == 3) {
	Intent intent_order = new Intent();
	intent_order.setAction("alvatec_c_broadcast");
	intent_order.putExtra("getpfee_orderdtail", "" + (int) GV.PREWARD);
	sendLB(intent_order);
	} else {
	Intent intent_order = new Intent();
	intent_order.setAction("alvatec_c_broadcast");
	intent_order.putExtra("getpfee", "" + (int) GV.PREWARD);
	sendLB(intent_order); 
	}
	
	// Whichever branch ran, GV.WHO becomes 99 afterwards, so a second fee reply goes to getpfee.
	GV.WHO = 99;
	}
	
	protected void msg_goodluckmsg(MSG_H msgh, ByteBuffer bb) throws IOException,
	InterruptedException, UnsupportedEncodingException
	{
	if (null == msgh || null == bb) {
	TRACE.S(0, "msg_goodluckmsg()入参有null");
	return;
	}
	
	
	// Reads a 2-byte short and forwards it under GOODLUCK. Receivers must use getShortExtra.
	short goodLuck = bb.getShort();
	
	Intent intent_order = new Intent();
	intent_order.setAction("alvatec_c_broadcast");
	intent_order.putExtra("GOODLUCK", goodLuck);
	sendLB(intent_order);
	
	}

	
    protected void msg_getmymsg2(MSG_H msgh, ByteBuffer bb) throws IOException,
    InterruptedException, UnsupportedEncodingException {

		if (null == msgh || null == bb) {
		TRACE.S(0, "msg_getmymsg()入参有null");
		return;
		}
		
		// Clears and refills the shared conversation list. Each inner list holds one conversation,
		// grouped by the other party's id.
		if (null != AM.mymsg_list) {
		AM.mymsg_list.clear();
		} else {
		AM.mymsg_list = new ArrayList<List<MSG_T>>();
		}
		
		byte by[];
		
		MSG_T m;
		// Each record is 74 bytes plus the text: two 11-byte phones, a 16-byte time, a skipped
		// byte, the isNew byte, two 15-byte ids and a 4-byte length.
		while (bb.position() < bb.limit()) {
		
		m = new MSG_T();
		
		by = new byte[11];
		bb.get(by, 0, by.length);
		m.sPhone = (new String(by, "utf-8")).trim();
		
		by = new byte[11];
		bb.get(by, 0, by.length);
		m.rPhone = (new String(by, "utf-8")).trim();
		
		by = new byte[16];
		bb.get(by, 0, by.length);
		m.time = (new String(by, "utf-8")).trim();
		
		bb.get(); /* 跳过一个字节 */
		
		m.isNew = bb.get();
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		String sendid = (new String(by, "utf-8")).trim();
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		String recid = (new String(by, "utf-8")).trim();
		
		// AM.user_t.id must be set. A message sent by this user is filed under the receiver's id
		// and marked CHATME; otherwise it is filed under the sender's id and marked CHATYOU.
		if (sendid.equals(AM.user_t.id)) {
		/* 如是我方发 */
		m.yid = recid;
		m.msgfrom = GV.CHATME;
		} else {
		m.yid = sendid;
		m.msgfrom = GV.CHATYOU;
		}
		
		int len = bb.getInt();
		by = readBytes(bb, len);
		m.text = (new String(by, "GBK")).trim();
		
		/* 查找是否有该 ID 的链表存在 */
		int idx;
		List<MSG_T> l = null;
		// Each conversation is found through the yid of its first element. Newer records are
		// inserted at index 0, so within a conversation the last record read comes first.
		for (idx = 0; idx < AM.mymsg_list.size(); idx++) {
		l = AM.mymsg_list.get(idx);
		
		if (l.get(0).yid.equals(m.yid)) {
		l.add(0, m);
		break;
		}
		}
		
		// The null test covers an empty outer list. The index test covers a loop that found no
		// match. Either way a new conversation goes to the front.
		if ((null == l) || (idx == AM.mymsg_list.size())) {
		/* 需新增一个链表 */
		List<MSG_T> l1 = new ArrayList<MSG_T>();
		l1.add(0, m);
		AM.mymsg_list.add(0, l1);
		}
		}
		
		/* 相当于取到了所有 */
		GV.isGetAllMsg = true;
		
		// GV.isGetAllMsg has just been raised, so receivers of myAllMessage can tell that a full
		// list arrived.
		Intent intent_order = new Intent();
		intent_order.setAction("alvatec_c_broadcast");
		intent_order.putExtra("myAllMessage", "allmymessage");
		sendLB(intent_order);
		}

		/**
		* 功  能：接收私信内容
		*/
		protected void msg_getmymsg(MSG_H msgh, ByteBuffer bb) throws IOException,
		InterruptedException, UnsupportedEncodingException {

		if (null == msgh || null == bb) {
		TRACE.S(0, "msg_getmymsg()入参有null");
		return;
		}
		
		// Builds the same conversation structure as msg_getmymsg2, but the record has no isNew
		// byte. That makes it 73 bytes plus the text.
		if (null != AM.mymsg_list) {
		AM.mymsg_list.clear();
		} else {
		AM.mymsg_list = new ArrayList<List<MSG_T>>();
		}
		
		byte by[];
		
		MSG_T m;
		while (bb.position() < bb.limit()) {
		
		m = new MSG_T();
		
		by = new byte[11];
		bb.get(by, 0, by.length);
		// Both phones are decoded only to advance the position. Unlike msg_getmymsg2, they are not
		// stored on the message.
		String s_phone = (new String(by, "utf-8")).trim();
		
		by = new byte[11];
		bb.get(by, 0, by.length);
		String r_phone = (new String(by, "utf-8")).trim();
		
		by = new byte[16];
		bb.get(by, 0, by.length);
		m.time = (new String(by, "utf-8")).trim();
		
		bb.get(); /* 跳过一个字节 */
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		String sendid = (new String(by, "utf-8")).trim();
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		String recid = (new String(by, "utf-8")).trim();
		
		if (sendid.equals(AM.user_t.id)) {
		/* 如是我方发 */
		m.yid = recid;
		m.msgfrom = GV.CHATME;
		} else {
		m.yid = sendid;
		m.msgfrom = GV.CHATYOU;
		}
		
		int len = bb.getInt();
		by = readBytes(bb, len);
		m.text = (new String(by, "GBK")).trim();
		
		/* 查找是否有该 ID 的链表存在 */
		int idx;
		List<MSG_T> l = null;
		for (idx = 0; idx < AM.mymsg_list.size(); idx++) {
		l = AM.mymsg_list.get(idx);
		
		if (l.get(0).yid.equals(m.yid)) {
		l.add(0, m);
		break;
		}
		}
		
		if ((null == l) || (idx == AM.mymsg_list.size())) {
		/* 需新增一个链表 */
		List<MSG_T> l1 = new ArrayList<MSG_T>();
		l1.add(0, m);
		AM.mymsg_list.add(0, l1);
		}
		}
		
		
		Intent intent_order = new Intent();
		intent_order.setAction("alvatec_c_broadcast");
		intent_order.putExtra("mymessage", "allmymessage");
		sendLB(intent_order);
		
		}

		/**
		* 功  能：接收我的订单
		*/
		protected void msg_getmyorder(MSG_H msgh, ByteBuffer bb) throws IOException,
		InterruptedException, UnsupportedEncodingException {

		if (null == msgh || null == bb) {
		TRACE.S(0, "msg_getmyorder()入参有null");
		return;
		}
		
		// A LinkedHashMap keeps the order in which orders arrived. A repeated order id overwrites
		// the earlier value but keeps its first position.
		if (null != AM.order_map) {
		AM.order_map.clear();
		} else {
		AM.order_map = new LinkedHashMap<String, ORDER_T>();
		}
		
		ORDER_T m;
		byte[] by;
		int notelen = 0;
		while (bb.position() < bb.limit()) {
		
		m = new ORDER_T();
		
		// The numeric prefix of each order is 21 bytes. With all the text fields, the record
		// reaches 213 bytes before the optional note, and 244 bytes without one.
		m.pretime = bb.getShort();
		m.num = bb.getShort();
		m.total = bb.getInt();
		m.shipprice = bb.getInt();
		m.finansvr = bb.get();
		m.preward = bb.getShort();
		m.sreward = bb.getShort();
		m.note = bb.get(); /* 订单注释：1,有 */
		
		m.seva = bb.get(); /* 卖家评价 */
		m.peva = bb.get(); /* 买家评价 */
		
		m.state = bb.get();
		by = new byte[16];
		bb.get(by, 0, by.length);
		m.id = (new String(by, "utf-8")).trim();
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		m.sid = (new String(by, "utf-8")).trim();
		
		by = new byte[11];
		bb.get(by, 0, by.length);
		m.sphone = (new String(by, "utf-8")).trim();
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		m.pid = (new String(by, "utf-8")).trim();
		
		by = new byte[11];
		bb.get(by, 0, by.length);
		m.pphone = (new String(by, "utf-8")).trim();
		
		by = new byte[9];
		bb.get(by, 0, by.length);
		m.carid = (new String(by, "utf-8")).trim();
		
		by = new byte[40];
		bb.get(by, 0, by.length);
		// carname is 40 GBK bytes and is not trimmed, so any padding stays in the string.
		m.carname = (new String(by, "GBK"));
		
		by = new byte[10];
		bb.get(by, 0, by.length);
		m.ordertime = (new String(by, "utf-8")).trim();
		
		by = new byte[4];
		bb.get(by, 0, by.length);
		m.innerc = (new String(by, "GBK")).trim();
		
		by = new byte[9];
		bb.get(by, 0, by.length);
		m.outterc = (new String(by, "utf-8")).trim();
		
		by = new byte[6];
		bb.get(by, 0, by.length);
		// Both city ids are kept untrimmed, unlike the other UTF-8 fields of the record.
		m.fromcityid = new String(by, "utf-8");
		
		by = new byte[6];
		bb.get(by, 0, by.length);
		m.tocityid = new String(by, "utf-8");
		
		/* 订单车源内容 */
		by = new byte[20];
		bb.get(by, 0, by.length);
		m.price = (new String(by, "utf-8")).trim();
		
		by = new byte[20];
		bb.get(by, 0, by.length);
		m.salep = (new String(by, "utf-8")).trim();
		
		// notelen is read only when the note flag is 1. readBytes rejects a length that does not
		// fit the remaining body.
		if (1 == m.note) {
		if (1 == m.note)
			notelen = bb.getInt();
		by = readBytes(bb, notelen);
		m.noteText = (new String(by, "GBK")).trim();
		}
		
		int allwance = bb.getInt();
		// The allowance is shared across the units by integer division. For example, 3000 over 3
		// units stores 1000, and 1000 over 3 stores 333.
		m.allowance = allwance / m.num;
		
		by = new byte[23];
		bb.get(by, 0, by.length);
		m.dingId = (new String(by, "utf-8")).trim();
		
		m.dingCash = bb.getInt();
		
		AM.order_map.put(m.id, m);
		}
		
		Intent intent_myorder = new Intent();
		intent_myorder.setAction("alvatec_c_broadcast");
		
		intent_myorder.putExtra("myorder", "获取订单成功");
		sendLB(intent_myorder);
		}
		
		/**
		 * Same as msg_getmyorder but without the trailing 23-byte dingId and 4-byte dingCash, so a
		 * record without a note is 217 bytes.
		 */
		protected void msg_getmyorder2(MSG_H msgh, ByteBuffer bb) throws IOException,
		InterruptedException, UnsupportedEncodingException {
		
		if (null == msgh || null == bb) {
		TRACE.S(0, "msg_getmyorder()入参有null");
		return;
		}
		
		if (null != AM.order_map) {
		AM.order_map.clear();
		} else {
		AM.order_map = new LinkedHashMap<String, ORDER_T>();
		}
		
		ORDER_T m;
		byte by[];
		int notelen = 0;
		while (bb.position() < bb.limit()) {
		
		m = new ORDER_T();
		
		m.pretime = bb.getShort();
		m.num = bb.getShort();
		m.total = bb.getInt();
		m.shipprice = bb.getInt();
		m.finansvr = bb.get();
		m.preward = bb.getShort();
		m.sreward = bb.getShort();
		m.note = bb.get(); /* 订单注释：1,有 */
		
		m.seva = bb.get(); /* 卖家评价 */
		m.peva = bb.get(); /* 买家评价 */
		
		m.state = bb.get();
		by = new byte[16];
		bb.get(by, 0, by.length);
		m.id = (new String(by, "utf-8")).trim();
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		m.sid = (new String(by, "utf-8")).trim();
		
		by = new byte[11];
		bb.get(by, 0, by.length);
		m.sphone = (new String(by, "utf-8")).trim();
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		m.pid = (new String(by, "utf-8")).trim();
		
		by = new byte[11];
		bb.get(by, 0, by.length);
		m.pphone = (new String(by, "utf-8")).trim();
		
		by = new byte[9];
		bb.get(by, 0, by.length);
		m.carid = (new String(by, "utf-8")).trim();
		
		by = new byte[40];
		bb.get(by, 0, by.length);
		m.carname = (new String(by, "GBK"));
		
		by = new byte[10];
		bb.get(by, 0, by.length);
		m.ordertime = (new String(by, "utf-8")).trim();
		
		by = new byte[4];
		bb.get(by, 0, by.length);
		m.innerc = (new String(by, "GBK")).trim();
		
		by = new byte[9];
		bb.get(by, 0, by.length);
		m.outterc = (new String(by, "utf-8")).trim();
		
		by = new byte[6];
		bb.get(by, 0, by.length);
		m.fromcityid = new String(by, "utf-8");
		
		by = new byte[6];
		bb.get(by, 0, by.length);
		m.tocityid = new String(by, "utf-8");
		
		/* 订单车源内容 */
		by = new byte[20];
		bb.get(by, 0, by.length);
		m.price = (new String(by, "utf-8")).trim();
		
		by = new byte[20];
		bb.get(by, 0, by.length);
		m.salep = (new String(by, "utf-8")).trim();
		
		if (1 == m.note) {
		if (1 == m.note)
			notelen = bb.getInt();
		by = readBytes(bb, notelen);
		m.noteText = (new String(by, "GBK")).trim();
		}
		int allwance = bb.getInt();
		m.allowance = allwance / m.num;
		
		AM.order_map.put(m.id, m);
		}
		
		Intent intent_myorder = new Intent();
		intent_myorder.setAction("alvatec_c_broadcast");
		
		intent_myorder.putExtra("myorder", "获取订单成功");
		sendLB(intent_myorder);
		}
		
		/**
		 * Rebuilds AM.loansvr_map from 83-byte records keyed by loan id. It sends no broadcast.
		 */
		protected void msg_getloan(MSG_H msgh, ByteBuffer bb) throws IOException,
		InterruptedException, UnsupportedEncodingException {
		
		if (null == msgh || null == bb) {
		TRACE.S(0, "msg_getloan()入参有null");
		return;
		}
		
		if (null != AM.loansvr_map) {
		AM.loansvr_map.clear();
		} else {
		AM.loansvr_map = new HashMap<String, LOAN_T>();
		}
		
		byte by[];
		LOAN_T loan;
		while (bb.position() < bb.limit()) {
		loan = new LOAN_T();
		
		by = new byte[16];
		bb.get(by, 0, by.length);
		loan.id = (new String(by, "utf-8")).trim();
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		loan.userid = (new String(by, "utf-8")).trim();
		
		loan.total = bb.getInt();
		loan.per = bb.get();
		loan.loan = bb.getInt();
		loan.rate = bb.getShort();
		loan.datenum = bb.getShort();
		loan.loanfee = bb.getInt();
		loan.svrfee = bb.getInt();
		loan.transferidx = bb.get();
		loan.transfee = bb.getInt();
		loan.totalfee = bb.getInt();
		loan.state = bb.get();
		loan.reason = bb.get();
		
		by = new byte[10];
		bb.get(by, 0, by.length);
		loan.applytime = (new String(by, "utf-8")).trim();
		
		by = new byte[10];
		bb.get(by, 0, by.length);
		loan.approvetime = (new String(by, "utf-8")).trim();
		
		AM.loansvr_map.put(loan.id, loan);
		}
		
		
		}

	// Handlers that parse incoming server messages into app state and broadcast the results.

	protected void msg_getservice(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_getservice()入参有null");
			return;
		}
		// The service map is cleared and refilled. Nothing is broadcast after parsing, so readers
		// must check the map themselves.
		if (AM.service_map != null)
			AM.service_map.clear();
		else
			AM.service_map = new HashMap<String, SERVICE_T>();

		while (bb.position() < bb.limit()) {
			SERVICE_T service = new SERVICE_T();

			byte[] by = new byte[16];
			bb.get(by, 0, by.length);
			service.id = new String(by, "utf-8").trim();
			// AM.order_map must already exist. A missing order only triggers the trace call, and
			// the service is still stored.
			ORDER_T order = AM.order_map.get(service.id);
			if (null == order) {
				TRACE.S(1, "服务订单 " + service.id + " 不存在.");
			}

			by = new byte[15];
			bb.get(by, 0, by.length);
			service.userid = new String(by, "utf-8").trim();

			service.total = bb.getInt();
			service.danbaofei = bb.getInt();
			service.yufukuan = bb.getInt();
			service.per = bb.get();
			service.loan = bb.getInt();
			service.loanfee = bb.getInt();
			service.svrfee = bb.getInt();
			service.transfee = bb.getInt();
			service.totalfee = bb.getInt();

			by = new byte[10];
			bb.get(by, 0, by.length);
			service.applytime = new String(by, "utf-8").trim();

			// These three fields are not in the 74-byte record. They are set to fixed starting
			// values.
			service.transferidx = 0;
			service.approvetime = "";
			service.state = 0;

			AM.service_map.put(service.id, service);

		}
	}

	protected void msg_updateorderstatesucc(MSG_H msg, ByteBuffer bb) {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_updateorderstatesucc()入参有null");
			return;
		}
		// Forwards a single result byte under updateOrderResult.
		byte result = bb.get();
		Intent order_intent = new Intent();
		order_intent.setAction("alvatec_c_broadcast");
		order_intent.putExtra("updateOrderResult", result);
		sendLB(order_intent);
	}

	protected void msg_VIPhandlesucc() {
		// Takes no parameters, and the body of the event is never read.
		Intent order_intent = new Intent();
		order_intent.setAction("alvatec_c_broadcast");
		order_intent.putExtra("VIPsucc", "VIP操作成功");
		sendLB(order_intent);
	}

	protected void msg_yuesucc(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_yuesucc()入参有null");
			return;
		}
		// The 34-byte body is parsed into a local object that is then dropped. Only the fixed
		// success text reaches receivers.
		YUE_T yue = new YUE_T();
		byte[] by = new byte[14];
		bb.get(by, 0, by.length);
		yue.id = new String(by, "utf-8").trim();

		by = new byte[10];
		bb.get(by, 0, by.length);
		yue.start = new String(by, "utf-8").trim();

		by = new byte[10];
		bb.get(by, 0, by.length);
		yue.end = new String(by, "utf-8").trim();

		Intent order_intent = new Intent();
		order_intent.setAction("alvatec_c_broadcast");
		order_intent.putExtra("yuesucc", "订阅操作成功");
		sendLB(order_intent);
	}

	protected void msg_yuesearch(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_yuesearch()入参有null");
			return;
		}

		// Each entry is 29 bytes: a 9-byte type id and a 20-byte price. A repeated type id keeps
		// its first position but takes the later price.
		if (AM.myyuecc_map != null)
			AM.myyuecc_map.clear();
		else
			AM.myyuecc_map = new LinkedHashMap<String, String>();

		while (bb.position() < bb.limit()) {
			String typeid;
			String price;
			byte[] by = new byte[9];
			bb.get(by, 0, by.length);
			typeid = new String(by, "utf-8").trim();

			by = new byte[20];
			bb.get(by, 0, by.length);
			price = new String(by, "utf-8").trim();

			AM.myyuecc_map.put(typeid, price);
		}

		/* 成功获取我的订阅车辆 */
		Intent order_intent = new Intent();
		order_intent.setAction("alvatec_c_broadcast");
		order_intent.putExtra("myDingYueDetailSuccess", true);
		sendLB(order_intent);
	}

	protected void msg_yuelist(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_yuelist()入参有null");
			return;
		}

		if (AM.myyue_list != null)
			AM.myyue_list.clear();
		else
			AM.myyue_list = new ArrayList<YUE_T>();

		// Each entry is 38 bytes: state byte, 14-byte id, 3-byte brand id, and two 10-byte dates.
		while (bb.position() < bb.limit()) {
			YUE_T yue;
			yue = new YUE_T();

			yue.state = bb.get();
			byte[] by = new byte[14];
			bb.get(by, 0, by.length);
			yue.id = new String(by, "utf-8").trim();

			by = new byte[3];
			bb.get(by, 0, by.length);
			yue.brandid = new String(by, "utf-8").trim();

			by = new byte[10];
			bb.get(by, 0, by.length);
			yue.start = new String(by, "utf-8").trim();

			by = new byte[10];
			bb.get(by, 0, by.length);
			yue.end = new String(by, "utf-8").trim();

			AM.myyue_list.add(yue);
		}

		/* 成功获取我的订阅 */
		Intent order_intent = new Intent();
		order_intent.setAction("alvatec_c_broadcast");
		order_intent.putExtra("myDingYueSuccess", true);
		sendLB(order_intent);
	}

	protected void msg_pushmsg(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		// 消息序号 15byte
		// 消息长度 4byte
		// 消息内容(GBK)
		// 消息时间 16byte

		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_pushmsg()入参有null");
			return;
		}

		MSG_T mt = new MSG_T();

		byte[] bt = new byte[15];
		bb.get(bt, 0, bt.length);
		mt.yid = new String(bt, "UTF-8").trim();

		// The text length is used directly to size the array, without the checks used elsewhere.
		int len = bb.getInt();
		bt = new byte[len];
		bb.get(bt, 0, bt.length);
		mt.text = new String(bt, "GBK").trim();

		bt = new byte[16];
		bb.get(bt, 0, bt.length);
		mt.time = new String(bt, "UTF-8").trim();

		mt.msgfrom = GV.CHATYOU;
		mt.isNew = 1; // 新消息1
		// The sender's phone comes from UserUtils by id, since this packet carries no phone
		// fields.
		mt.sPhone = UserUtils.getUserAccountForMap(mt.yid);

		// Creates the conversation list if no message list was loaded yet, so a pushed message can
		// start the first conversation.
		if (null == AM.mymsg_list) {
			// 将会话消息list存于AM中
			AM.mymsg_list = new ArrayList<List<MSG_T>>();
		}

		List<MSG_T> ll = null;
		int i = 0;
		// Unlike msg_getmymsg, a pushed message is appended at the end of its conversation.
		for (i = 0; i < AM.mymsg_list.size(); i++) {
			ll = AM.mymsg_list.get(i);
			if (ll.get(0).yid.equals(mt.yid)) {
				ll.add(ll.size(), mt);
				TRACE.S(2, "以前有消息");
				break;
			}
		}
		// A message from an unknown party starts a new conversation at the front of the outer
		// list.
		if (i == AM.mymsg_list.size() || ll == null) {
			ll = new ArrayList<MSG_T>();
			ll.add(mt);
			AM.mymsg_list.add(0, ll);
			TRACE.S(2, "以前没有此会话消息");
		}

		// 当前{正在聊天的}聊天界面时
		if (GV.chatingPager && ll.get(0).yid.equals(GV.CHATYOUID)) {
			// When the chat screen for this party is open, only thisSessionMsg is sent, and the
			// method returns before the general broadcast and the notification.
			TRACE.S(2, "正在当前聊天界面");
			Intent intent = new Intent();
			intent.setAction("alvatec_c_broadcast");
			intent.putExtra("thisSessionMsg", true);
			sendLB(intent);
			return;
		}

		// GV.WHO == 4 also returns early. The message is stored, but no pushMessage broadcast and
		// no notification follow.
		if (GV.WHO == 4) {
			TRACE.S(2, "主动联系客服的");
			return;
		}

		/* 成功获取消息 */
		Intent order_intent = new Intent();
		order_intent.setAction("alvatec_c_broadcast");
		order_intent.putExtra("pushMessage", mt.yid);
		sendLB(order_intent);

		/* 系统消息 */
		if ("999999999999999".equals(mt.yid)) {
			// The all-nines id also gets a systemMessage broadcast carrying the text itself, in
			// addition to pushMessage.
			Intent order_intent2 = new Intent();
			order_intent2.putExtra("systemMessage", mt.text);
			sendLB(order_intent2);
		}

		// The display name comes from UserUtils, with a fixed fallback text, and is used as the
		// notification title.
		String nameForNotify = UserUtils.getUserNameForMap(mt.yid, "新的消息");
		String msgForNotify = mt.text;
		notifyMsg(mt.yid, nameForNotify, msgForNotify);
	}

	private void notifyMsg(String id, String from, String msg) {
		// A 16-character text enclosed in the ［％ and ％］ markers is shown in the notification as a
		// fixed placeholder instead of the raw marker text.
		if (msg.length() == 16 && msg.contains("[％") && msg.contains("％]"))
			msg = "[图片]";
		// A 15-character id gives its last 8 characters as the notification id. For example, id
		// "100000012345678" gives 12345678. Any other id, or null, uses 0, so those messages share
		// one slot.
		int notifyId = 0;
		if (id != null) {
			if (id.length() == 15) {
				String nnn = id.substring(id.length() - 8, id.length());
				notifyId = Integer.parseInt(nnn);
			}
		}

		Intent intent = new Intent();
		intent.setAction("cn.com.alvatec.www.alvatec_c.NotifyBroadcast");
		intent.putExtra("chatid", id);

		// The request code equals notifyId, and FLAG_UPDATE_CURRENT updates the extras of the
		// existing PendingIntent. Each conversation's tap therefore carries its latest chatid.
		PendingIntent pendingIntent3 = PendingIntent.getBroadcast(Utils.getContext(), notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The system NotificationManager is fetched once and cached in a static field for later
		// calls.
		if (MyApplication.notifyManager == null) {
			MyApplication.notifyManager = (NotificationManager) Utils.getContext().getSystemService(
					Context.NOTIFICATION_SERVICE);
		}
		Notification notification = new Notification.Builder(Utils.getContext())
				.setAutoCancel(true)
				// 设置这个标志当用户单击面板就可以让通知将自动取消
				.setTicker(from + ":" + msg)
				// 通知首次出现在通知栏，带上升动画效果的
				.setSmallIcon(R.mipmap.icon_notification)
				.setContentTitle(from)
				// 通知的标题
				.setContentText(msg)
				// 通知的内容.
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				// 默认声音和震动
				.setLights(0xff00, 500, 1000).setPriority(Notification.PRIORITY_HIGH)
				.setContentIntent(pendingIntent3)
				.build();
		// Posting with an id already in use replaces that notification instead of adding a new
		// one.
		MyApplication.notifyManager.notify(notifyId, notification);
	}

	protected void msg_yuesearchfail() {
		// Sends a fixed expiry text under yuesearchfail. No buffer is read.
		Intent order_intent = new Intent();
		order_intent.setAction("alvatec_c_broadcast");
		order_intent.putExtra("yuesearchfail", "过期");
		sendLB(order_intent);
	}

	protected void msg_loanrspmsg() {
		// Sends a fixed confirmation text under loanrsp. No buffer is read.
		Intent order_intent = new Intent();
		order_intent.setAction("alvatec_c_broadcast");
		order_intent.putExtra("loanrsp", "支付服务发送成功");
		sendLB(order_intent);
	}

	protected void msg_gethiscarmsg(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_gethiscarmsg()入参有null");
			return;
		}

		// The intent is prepared first, so the empty-body path and the normal path send the same
		// getHisCarSuccess broadcast.
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("getHisCarSuccess", true);

		MYCAR_T m = new MYCAR_T();
		m.id = "";
		m.pretime = 0;
		m.typenum = 0;
		// AM.mycar_t is replaced with a blank car before parsing. An empty reply therefore leaves
		// no prices from an earlier seller.
		m.TP_map = new LinkedHashMap<String, T_PRICE>();
		AM.mycar_t = m;

		if (AM.mybrand_map != null)
			AM.mybrand_map.clear();
		else
			AM.mybrand_map = new LinkedHashMap<>();

		if (AM.myseries_map != null)
			AM.myseries_map.clear();
		else
			AM.myseries_map = new LinkedHashMap<>();

		if (AM.mytype_map != null)
			AM.mytype_map.clear();
		else
			AM.mytype_map = new LinkedHashMap<>();

		// A zero-length body sends getHisCarSuccess with the maps already emptied.
		if (msg.len == 0) {
			sendLB(intent);
			return;
		}

		m.pretime = bb.getShort();// 2
		m.typenum = bb.getShort();// 2

		// The header of the body is 19 bytes: pretime and typenum shorts, then the 15-byte seller
		// id.
		byte bt[] = new byte[15];
		bb.get(bt, 0, bt.length);
		m.id = new String(bt, "utf-8").trim();// 15

		// typenum drives the loop. Each entry is 32 bytes, plus 4 bytes and the text when the note
		// flag is 1.
		for (int i = 0; i < m.typenum; i++) {
			T_PRICE tp = new T_PRICE();

			bt = new byte[9];
			bb.get(bt, 0, bt.length);
			tp.typeid = new String(bt, "utf-8").trim();

			bt = new byte[20];
			bb.get(bt, 0, bt.length);
			tp.salep = new String(bt, "utf-8").trim();

			tp.note = bb.get();// 备注1byte 1 有备注
			if (1 == tp.note) {
				int len = bb.getInt();
				bt = new byte[len];
				bb.get(bt, 0, bt.length);
				tp.noteText = new String(bt, "GBK").trim();
			}

			tp.show = bb.get();// 显示 1byte
			tp.valid = bb.get(); // 1byte

			m.TP_map.put(tp.typeid, tp);

			// The first 3 characters of a type id key the brand map, and the first 6 key the
			// series map. For example, "001002003" maps to brand "001" and series "001002".
			// AM.brand_map, series_map and type_map must already be loaded.
			String bid = tp.typeid.substring(0, 3);
			String sid = tp.typeid.substring(0, 6);
			AM.mybrand_map.put(bid, AM.brand_map.get(bid));
			AM.myseries_map.put(sid, AM.series_map.get(sid));
			AM.mytype_map.put(tp.typeid, AM.type_map.get(tp.typeid));
		}

		sendLB(intent);
	}

	/**
	 * Same as msg_gethiscarmsg, plus a 4-byte allowance per entry, making each entry 36 bytes
	 * before any note.
	 */
	protected void msg_gethiscarmsg2(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_gethiscarmsg()入参有null");
			return;
		}

		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("getHisCarSuccess", true);

		MYCAR_T m = new MYCAR_T();
		m.id = "";
		m.pretime = 0;
		m.typenum = 0;
		m.TP_map = new LinkedHashMap<String, T_PRICE>();
		AM.mycar_t = m;

		if (AM.mybrand_map != null)
			AM.mybrand_map.clear();
		else
			AM.mybrand_map = new LinkedHashMap<>();

		if (AM.myseries_map != null)
			AM.myseries_map.clear();
		else
			AM.myseries_map = new LinkedHashMap<>();

		if (AM.mytype_map != null)
			AM.mytype_map.clear();
		else
			AM.mytype_map = new LinkedHashMap<>();

		if (msg.len == 0) {
			sendLB(intent);
			return;
		}

		m.pretime = bb.getShort();// 2
		m.typenum = bb.getShort();// 2

		byte bt[] = new byte[15];
		bb.get(bt, 0, bt.length);
		m.id = new String(bt, "utf-8").trim();// 15

		for (int i = 0; i < m.typenum; i++) {
			T_PRICE tp = new T_PRICE();

			bt = new byte[9];
			bb.get(bt, 0, bt.length);
			tp.typeid = new String(bt, "utf-8").trim();

			bt = new byte[20];
			bb.get(bt, 0, bt.length);
			tp.salep = new String(bt, "utf-8").trim();

			tp.note = bb.get();// 备注1byte 1 有备注
			if (1 == tp.note) {
				int len = bb.getInt();
				bt = new byte[len];
				bb.get(bt, 0, bt.length);
				tp.noteText = new String(bt, "GBK").trim();
			}

			tp.show = bb.get();// 显示 1byte
			tp.valid = bb.get(); // 1byte
			tp.allowance = bb.getInt();// 4 奖励

			m.TP_map.put(tp.typeid, tp);

			String bid = tp.typeid.substring(0, 3);
			String sid = tp.typeid.substring(0, 6);
			AM.mybrand_map.put(bid, AM.brand_map.get(bid));
			AM.myseries_map.put(sid, AM.series_map.get(sid));
			AM.mytype_map.put(tp.typeid, AM.type_map.get(tp.typeid));
		}

		sendLB(intent);
	}

	protected void msg_getmycollectmsg(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_getmycollectmsg()入参有null");
			return;
		}

		// Reuses the collection vectors when they exist, so only ect is refilled here and his is
		// just cleared.
		if (AM.myhc_t != null) {
			if (AM.myhc_t.ect != null)
				AM.myhc_t.ect.clear();
			if (AM.myhc_t.his != null)
				AM.myhc_t.his.clear();
		} else {
			AM.myhc_t = new HC_T();
			AM.myhc_t.ect = new Vector<String>();
			AM.myhc_t.his = new Vector<String>();
		}

		// The body is a run of 15-byte ids, each appended to AM.myhc_t.ect in order.
		while (bb.position() < bb.limit()) {
			String id;

			byte[] by = new byte[15];
			bb.get(by, 0, by.length);
			id = new String(by, "utf-8").trim();

			AM.myhc_t.ect.add(id);
		}

		/* 成功获取我的收藏 */
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("myCollect", true);
		sendLB(intent);
	}

	protected void msg_getyunfeimsg(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_getyunfeimsg()入参有null");
			return;
		}

		// The 4-byte freight amount is sent as decimal text under yunfei, for example 800 becomes
		// "800".
		int yunfei = bb.getInt();

		Intent intent_yunfei = new Intent();
		intent_yunfei.setAction("alvatec_c_broadcast");
		intent_yunfei.putExtra("yunfei", "" + yunfei);
		sendLB(intent_yunfei);
	}

	protected void msg_getpicturemsg(MSG_H msg, ByteBuffer bb) throws InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_getpicturemsg()入参有null");
			return;
		}
		// The first 12 bytes name the file. All bytes after that, up to the limit, are the picture
		// content.
		byte[] bt = new byte[12];
		bb.get(bt, 0, bt.length);
		String pic = new String(bt, "utf-8").trim();

		byte[] btt = new byte[bb.limit() - bb.position()];
		bb.get(btt, 0, btt.length);

		FileOutputStream outs = null;

		try {
			// Writes to the app's private file storage under the received name, replacing any
			// earlier file. A failed write prints a trace, and the picture broadcast is still
			// sent.
			outs = Utils.getContext().openFileOutput(pic, Context.MODE_PRIVATE);
			outs.write(btt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outs != null)
				try {
					outs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		Intent intent_pic = new Intent();
		intent_pic.setAction("alvatec_c_broadcast");
		intent_pic.putExtra("picture", pic);
		sendLB(intent_pic);
	}

	protected void msg_getsalecarsucc(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_getsalecarsucc()入参有null");
			return;
		}

		// No action is set here, because sendLB assigns it.
		Intent intent = new Intent();
		intent.putExtra("myCarSuccess", true);

		AM.mycar_t = new MYCAR_T();
		AM.mycar_t.TP_map = new LinkedHashMap<String, T_PRICE>();
		MYCAR_T m = AM.mycar_t;
		// The car defaults to the logged-in user's id. A non-empty body then overwrites it with
		// the id in the packet.
		m.id = AM.user_t.id;
		m.pretime = 0;
		m.typenum = 0;

		// AM.mybrand_map, myseries_map and mytype_map must already exist, because they are cleared
		// without a null check.
		AM.mybrand_map.clear();
		AM.myseries_map.clear();
		AM.mytype_map.clear();

		if (msg.len == 0) {
			sendLB(intent);
			return;
		}

		m.pretime = bb.getShort();// 2
		m.typenum = bb.getShort();// 2

		byte bt[] = new byte[15];
		bb.get(bt, 0, bt.length);
		m.id = new String(bt, "utf-8").trim();// 15

		// Each entry is 113 bytes before any note: type id, price, 50-byte GBK resource name,
		// phone, 3-byte number, 1-byte origin, flags, and four ints.
		for (int i = 0; i < m.typenum; i++) {
			T_PRICE tp = new T_PRICE();

			bt = new byte[9];
			bb.get(bt, 0, bt.length);
			tp.typeid = new String(bt, "utf-8").trim();

			bt = new byte[20];
			bb.get(bt, 0, bt.length);
			tp.salep = new String(bt, "utf-8").trim();

			bt = new byte[50];
			bb.get(bt, 0, bt.length);
			tp.resName = new String(bt, "GBK").trim();

			bt = new byte[11];
			bb.get(bt, 0, bt.length);
			tp.resPhone = new String(bt, "utf-8").trim();

			bt = new byte[3];
			bb.get(bt, 0, bt.length);
			tp.resNumber = new String(bt, "utf-8").trim();

			bt = new byte[1];
			bb.get(bt, 0, bt.length);
			tp.resOrigin = new String(bt, "GBK").trim();

			tp.note = bb.get();// 备注1byte 1 有备注
			if (1 == tp.note) {
				int len = bb.getInt();
				bt = new byte[len];
				bb.get(bt, 0, bt.length);
				tp.noteText = new String(bt, "GBK").trim();
			}

			tp.show = bb.get();// 显示 1byte
			tp.valid = bb.get(); // 1byte
			tp.allowance = bb.getInt();// 4byte
			tp.buTieMoney = bb.getInt();// 4byte 补贴金额
			tp.dingMoney = bb.getInt();// 4byte 定金额
			tp.otherMoney = bb.getInt();// 4byte

			m.TP_map.put(tp.typeid, tp);

			String bid = tp.typeid.substring(0, 3);
			String sid = tp.typeid.substring(0, 6);
			AM.mybrand_map.put(bid, AM.brand_map.get(bid));
			AM.myseries_map.put(sid, AM.series_map.get(sid));
			AM.mytype_map.put(tp.typeid, AM.type_map.get(tp.typeid));
		}

		sendLB(intent);
	}

    /**
     * Shares the reset and the empty-body path with msg_getsalecarsucc. Each entry is 48 bytes
     * with no resource fields, and the note length goes through checkedLength.
     */
    protected void msg_getsalecarsucc2(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, UnsupportedEncodingException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_getsalecarsucc2()入参有null");
            return;
        }

        Intent intent = new Intent();
        intent.setAction("alvatec_c_broadcast");
        intent.putExtra("myCarSuccess", true);
        byte[] s;

        AM.mycar_t = new MYCAR_T();
        AM.mycar_t.TP_map = new LinkedHashMap<String, T_PRICE>();
        AM.mycar_t.id = AM.user_t.id;
        AM.mycar_t.pretime = 0;
        AM.mycar_t.typenum = 0;
        AM.mybrand_map.clear();
        AM.myseries_map.clear();
        AM.mytype_map.clear();

        if (0 == mh.len) {
            sendLB(intent);
            return;
        }

        AM.mycar_t.pretime = buf.getShort();
        AM.mycar_t.typenum = buf.getShort();

        s = new byte[15];
        buf.get(s, 0, s.length);
        AM.mycar_t.id = new String(s, "utf-8").trim();

        for (int i = 0; i < AM.mycar_t.typenum; i++) {
            T_PRICE t_price = new T_PRICE();

            s = new byte[9];
            buf.get(s, 0, s.length);
            t_price.typeid = new String(s, "utf-8").trim();

            s = new byte[20];
            buf.get(s, 0, s.length);
            t_price.salep = new String(s, "utf-8").trim();

            t_price.note = buf.get();
            if (1 == t_price.note) {
                // A note length that does not fit the rest of the body throws here, before the
                // array is allocated.
                int len = checkedLength(buf, buf.getInt());
                s = new byte[len];
                buf.get(s, 0, s.length);
                t_price.noteText = new String(s, "GBK").trim();
            }

            t_price.show = buf.get();
            t_price.valid = buf.get();
            t_price.allowance = buf.getInt();
            t_price.buTieMoney = buf.getInt();
            t_price.dingMoney = buf.getInt();
            t_price.otherMoney = buf.getInt();

            AM.mycar_t.TP_map.put(t_price.typeid, t_price);

            //用于我的--我的卖车 将那些有卖车的品牌车系加入到全局map
            String brand = t_price.typeid.substring(0, 3);
            String series = t_price.typeid.substring(0, 6);

            AM.mybrand_map.put(brand, AM.brand_map.get(brand));
            AM.myseries_map.put(series, AM.series_map.get(series));
            AM.mytype_map.put(t_price.typeid, AM.type_map.get(t_price.typeid));

        }
        sendLB(intent);

    }

    /**
     * The event ends here. Nothing is broadcast and no state changes.
     */
    protected void msg_getsalecarfail() {
        /*获取失败*/
    }

    protected void msg_regfail() throws IOException, InterruptedException {

        // Sends regFail as true with no details, because the body is not read.
        Intent intent_login = new Intent();
        intent_login.setAction("alvatec_c_broadcast");
        intent_login.putExtra("regFail", true);
        sendLB(intent_login);
    }

    /**
     * Reads a single user with no count prefix. The praise block comes right after regip and
     * before intro, so the 490 bytes appear in a different order from msg_getuserinfo2.
     */
    protected void msg_getuserinfo(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_regsuccess()入参有null");
            return;
        }
        byte[] s;
        USER_T ut = new USER_T();
        s = new byte[11];
        buf.get(s, 0, s.length);
        ut.phone = new String(s, "utf-8").trim();

        s = new byte[12];
        buf.get(s, 0, s.length);
        ut.tel = new String(s, "utf-8").trim();

        s = new byte[18];
        buf.get(s, 0, s.length);
        ut.iden = new String(s, "utf-8").trim();

        s = new byte[10];
        buf.get(s, 0, s.length);
        ut.bird = new String(s, "utf-8").trim();

        ut.sex = buf.get();
        ut.utype = buf.get();
        ut.sign = buf.get();
        ut.vip = buf.get();

        ut.picidx = buf.get();
        ut.state = buf.get();
        ut.valid = buf.get();

        s = new byte[15];
        buf.get(s, 0, s.length);
        ut.id = new String(s, "utf-8").trim();

        s = new byte[6];
        buf.get(s, 0, s.length);
        ut.pass = new String(s, "utf-8").trim();

        s = new byte[20];
        buf.get(s, 0, s.length);
        ut.name = new String(s, "GBK").trim();

        s = new byte[50];
        buf.get(s, 0, s.length);
        ut.shopname = new String(s, "GBK").trim();

        s = new byte[6];
        buf.get(s, 0, s.length);
        ut.cityid = new String(s, "utf-8").trim();

        s = new byte[100];
        buf.get(s, 0, s.length);
        ut.addr = new String(s, "GBK").trim();

        s = new byte[30];
        buf.get(s, 0, s.length);
        ut.headPicName = new String(s, "utf-8").trim();

        s = new byte[10];
        buf.get(s, 0, s.length);
        ut.regtime = new String(s, "utf-8").trim();

        s = new byte[20];
        buf.get(s, 0, s.length);
        ut.regip = new String(s, "utf-8").trim();

        PRA_T pra = new PRA_T();

        s = new byte[15];
        buf.get(s, 0, s.length);
        pra.id = new String(s, "utf-8").trim();

        pra.cargo = buf.getInt();
        pra.price = buf.getInt();
        pra.att = buf.getInt();
        pra.eff = buf.getInt();
        pra.search = buf.getInt();
        pra.order = buf.getInt();
        pra.strike = buf.getInt();
        pra.bre = buf.getInt();
        pra.good = buf.getInt();
        pra.normal = buf.getInt();
        pra.bad = buf.getInt();
        pra.count = buf.getInt();

        //用户简介
        s = new byte[100];
        buf.get(s, 0, s.length);
        ut.intro = new String(s, "GBK").trim();

        ut.metal = buf.get();

        s = new byte[11];
        buf.get(s, 0, s.length);
        ut.realPhone = new String(s, "utf-8").trim();

        if (null == AM.user_map) {
            AM.user_map = new HashMap<>();
        }

        if (null == AM.praise_map) {
            AM.praise_map = new HashMap<>();
        }

        // Same ownership test as msg_getuserinfo2. Here the own-user branch sends seacherInfo and
        // then myInfo, and the other branch sends seacherInfo before the GV.WHO follow-up.
        if (ut.phone.equals(GV.MYPHONE) && 1 != GV.WHO) {
            AM.user_t = ut;
            AM.mypraise = pra;
            AM.user_map.put(ut.id, ut);
            AM.praise_map.put(ut.id, pra);

            Intent intent = new Intent();
            intent.setAction("alvatec_c_broadcast");
            intent.putExtra("seacherInfo", true);
            sendLB(intent);

            Intent intent_order = new Intent();
            intent_order.setAction("alvatec_c_broadcast");
            intent_order.putExtra("myInfo", true);
            sendLB(intent_order);

        } else {
            AM.user_map.put(ut.id, ut);
            AM.praise_map.put(ut.id, pra);
            Intent intent_order = new Intent();
            intent_order.setAction("alvatec_c_broadcast");
            intent_order.putExtra("seacherInfo", true);
            sendLB(intent_order);

            // GV.WHO 3 leads to orderDetail and GV.WHO 4 to getKefu, with the other user's id
            // stored in GV.CHATYOUID. Both reset GV.WHO to 0, and other values send nothing more.
            if (1 != GV.WHO) {
                if (3 == GV.WHO) {  //订单
                    Intent intent2 = new Intent();
                    intent2.setAction("alvatec_c_broadcast");
                    intent2.putExtra("orderDetail", true);
                    sendLB(intent2);
                    GV.WHO = 0;
                } else if (4 == GV.WHO) {
                    GV.CHATYOUID = ut.id;  //获取对方的编码

                    Intent intent2 = new Intent();
                    intent2.setAction("alvatec_c_broadcast");
                    intent2.putExtra("getKefu", true);
                    sendLB(intent2);
                    GV.WHO = 0;
                }
            }//end who
        }
    }

    protected void msg_financeind(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, UnsupportedEncodingException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_regsuccess()入参有null");
            return;
        }

        // The body is 5 ints, then one int for each slot of FINANCE.zjflv, then 5 ints and 2
        // shorts. With 4 slots that makes 20+16+20+4 = 60 bytes.
        FINANCE.bzj = buf.getInt();
        FINANCE.cyj = buf.getInt();
        FINANCE.dzflv = buf.getInt();
        FINANCE.ylflv = buf.getInt();
        FINANCE.fwflv = buf.getInt();

        // The number of ints read follows the array's existing length, so the body must match the
        // size FINANCE.zjflv was created with.
        for (int i = 0; i < FINANCE.zjflv.length; i++) {
            FINANCE.zjflv[i] = buf.getInt();
        }

        FINANCE.xcf = buf.getInt();
        FINANCE.dyf = buf.getInt();
        FINANCE.zjper = buf.getInt();
        FINANCE.dbflv = buf.getInt();
        FINANCE.dbbli = buf.getInt();
        FINANCE.bankf = buf.getShort();
        FINANCE.nianf = buf.getShort();


        Intent intent = new Intent();
        intent.setAction("alvatec_c_broadcast");
        intent.putExtra("feilvSuccess", true);
        sendLB(intent);

    }

    /**
     * Clears and refills the map from 46-byte rows: a 6-byte id and a 40-byte GBK name. No
     * broadcast follows.
     */
    protected void msg_citydata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_citydata()入参有null");
            return;
        }
        //注意初始化
        if (null == AM.city_map) {
            AM.city_map = new LinkedHashMap<>();
        } else {
            AM.city_map.clear();
        }

        while (buf.position() < buf.limit()) {
            byte[] s;
            s = new byte[6];
            buf.get(s, 0, s.length);
            String id = new String(s, "utf-8").trim();
            s = new byte[40];
            buf.get(s, 0, s.length);
            String name = new String(s, "GBK").trim();
            AM.city_map.put(id, name);
        }
    }

    /**
     * Same 46-byte id and name rows, stored into AM.province_map.
     */
    protected void msg_prodata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_prodata()入参有null");
            return;
        }
        //注意初始化
        if (null == AM.province_map) {
            AM.province_map = new LinkedHashMap<>();
        } else {
            AM.province_map.clear();
        }

        while (buf.position() < buf.limit()) {
            byte[] s;
            s = new byte[6];
            buf.get(s, 0, s.length);
            String id = new String(s, "utf-8").trim();
            s = new byte[40];
            buf.get(s, 0, s.length);
            String name = new String(s, "GBK").trim();
            AM.province_map.put(id, name);
        }
    }

    /**
     * Same 46-byte rows, stored into AM.district_map.
     */
    protected void msg_discdata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_discdata()入参有null");
            return;
        }
        //注意初始化
        if (null == AM.district_map) {
            AM.district_map = new LinkedHashMap<>();
        } else {
            AM.district_map.clear();
        }

        while (buf.position() < buf.limit()) {
            byte[] s;
            s = new byte[6];
            buf.get(s, 0, s.length);
            String id = new String(s, "utf-8").trim();
            s = new byte[40];
            buf.get(s, 0, s.length);
            String name = new String(s, "GBK").trim();
            AM.district_map.put(id, name);
        }
    }

    /**
     * Same 46-byte rows, stored into the separate AM.maincity_map, so the full city map is not
     * touched.
     */
    protected void msg_mcitydata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_citydata()入参有null");
            return;
        }
        //注意初始化
        if (null == AM.maincity_map) {
            AM.maincity_map = new LinkedHashMap<>();
        } else {
            AM.maincity_map.clear();
        }

        while (buf.position() < buf.limit()) {
            byte[] s;
            s = new byte[6];
            buf.get(s, 0, s.length);
            String id = new String(s, "utf-8").trim();
            s = new byte[40];
            buf.get(s, 0, s.length);
            String name = new String(s, "GBK").trim();
            AM.maincity_map.put(id, name);
        }
    }

    /**
     * Same 46-byte rows, stored into AM.mainp_map.
     */
    protected void msg_mprodata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_prodata()入参有null");
            return;
        }
        //注意初始化
        if (null == AM.mainp_map) {
            AM.mainp_map = new LinkedHashMap<>();
        } else {
            AM.mainp_map.clear();
        }

        while (buf.position() < buf.limit()) {
            byte[] s;
            s = new byte[6];
            buf.get(s, 0, s.length);
            String id = new String(s, "utf-8").trim();
            s = new byte[40];
            buf.get(s, 0, s.length);
            String name = new String(s, "GBK").trim();
            AM.mainp_map.put(id, name);
        }
    }

    /**
     * Same 46-byte rows, stored into AM.maind_map.
     */
    protected void msg_mdiscdata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_discdata()入参有null");
            return;
        }
        //注意初始化
        if (null == AM.maind_map) {
            AM.maind_map = new LinkedHashMap<>();
        } else {
            AM.maind_map.clear();
        }

        while (buf.position() < buf.limit()) {
            byte[] s;
            s = new byte[6];
            buf.get(s, 0, s.length);
            String id = new String(s, "utf-8").trim();
            s = new byte[40];
            buf.get(s, 0, s.length);
            String name = new String(s, "GBK").trim();
            AM.maind_map.put(id, name);
        }
    }

    protected void msg_branddata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_branddata()入参有null");
            return;
        }
        // startUpdateData is sent before the brand rows are parsed, so receivers learn that a data
        // update has begun.
        Intent intent = new Intent();
        intent.putExtra("startUpdateData", true);
        sendLB(intent);

        // Only code 6505 resets the brand map. For 6506, AM.brand_map must already exist, and the
        // rows are merged into it.
        if (6505 == mh.ev) {
            //注意初始化
            if (null == AM.brand_map) {
                AM.brand_map = new LinkedHashMap<>();
            } else {
                AM.brand_map.clear();
            }
        }

        // Each brand row is 54 bytes: 3 id, 30 GBK name, 10 GBK abbreviation, 1 capital letter, 10
        // picture name.
        while (buf.position() < buf.limit()) {
            BRAND_T bt = new BRAND_T();
            byte[] s;
            s = new byte[3];
            buf.get(s, 0, s.length);
            bt.id = new String(s, "utf-8").trim();
            s = new byte[30];
            buf.get(s, 0, s.length);
            bt.name = new String(s, "GBK").trim();
            s = new byte[10];
            buf.get(s, 0, s.length);
            bt.abb = new String(s, "GBK").trim();
            s = new byte[1];
            buf.get(s, 0, s.length);
            bt.cap = new String(s, "utf-8").trim();
            s = new byte[10];
            buf.get(s, 0, s.length);
            bt.pic = new String(s, "utf-8").trim();
            AM.brand_map.put(bt.id, bt);
        }
    }

    protected void msg_seriesdata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_seriesdata()入参有null");
            return;
        }
        // Only 6507 resets the series map. 6508 merges into the existing one.
        if (6507 == mh.ev) {
            //注意初始化
            if (null == AM.series_map) {
                AM.series_map = new LinkedHashMap<>();
            } else {
                AM.series_map.clear();
            }
        }

        // Each series row is 132 bytes: 6 id, 50 name, 30 dis, 20 belong, two 8-byte price bounds,
        // 10 picture name.
        while (buf.position() < buf.limit()) {
            SERIES_T st = new SERIES_T();
            byte[] s;
            s = new byte[6];
            buf.get(s, 0, s.length);
            st.id = new String(s, "utf-8").trim();
            s = new byte[50];
            buf.get(s, 0, s.length);
            st.name = new String(s, "GBK").trim();
            s = new byte[30];
            buf.get(s, 0, s.length);
            st.dis = new String(s, "utf-8").trim();
            s = new byte[20];
            buf.get(s, 0, s.length);
            st.belong = new String(s, "GBK").trim();
            s = new byte[8];
            buf.get(s, 0, s.length);
            st.lp = new String(s, "utf-8").trim();
            s = new byte[8];
            buf.get(s, 0, s.length);
            st.hp = new String(s, "utf-8").trim();
            s = new byte[10];
            buf.get(s, 0, s.length);
            st.pic = new String(s, "utf-8").trim();
            AM.series_map.put(st.id, st);

        }
    }

    protected void msg_typedata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_typedata()入参有null");
            return;
        }
        // Only 6509 resets the type map. 6510 merges into the existing one.
        if (6509 == mh.ev) {
            //注意初始化
            if (null == AM.type_map) {
                AM.type_map = new LinkedHashMap<>();
            } else {
                AM.type_map.clear();
            }
        }

        // Each type row is 99 bytes: 9 id, 50 GBK name, 20 price, 20 GBK belong.
        while (buf.position() < buf.limit()) {
            TYPE_T tt = new TYPE_T();
            byte[] s;
            s = new byte[9];
            buf.get(s, 0, s.length);
            tt.id = new String(s, "utf-8").trim();
            s = new byte[50];
            buf.get(s, 0, s.length);
            tt.name = new String(s, "GBK").trim();
            s = new byte[20];
            buf.get(s, 0, s.length);
            tt.price = new String(s, "utf-8").trim();
            s = new byte[20];
            buf.get(s, 0, s.length);
            tt.belong = new String(s, "GBK").trim();
            AM.type_map.put(tt.id, tt);
        }
    }

    protected void msg_outColorData(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_outColorData()入参有null");
            return;
        }
        //注意初始化
        if (null == AM.outColor_map) {
            AM.outColor_map = new LinkedHashMap<>();
        } else {
            AM.outColor_map.clear();
        }

        // Each color row is 49 bytes: a 9-byte id and a 40-byte GBK name.
        while (buf.position() < buf.limit()) {
            byte[] s;
            s = new byte[9];
            buf.get(s, 0, s.length);
            String id = new String(s, "utf-8").trim();
            s = new byte[40];
            buf.get(s, 0, s.length);
            String colorName = new String(s, "GBK").trim();
            AM.outColor_map.put(id, colorName);
        }

        // finishUpdateData is sent only by this handler in this file, and GV.dataIsUpdate is
        // raised just before it.
        GV.dataIsUpdate = true;

        Intent intent = new Intent();
        intent.putExtra("finishUpdateData", "同步数据完毕");
        sendLB(intent);

        // Stored for the next start, which reads it back (Index_Activity) and then asks for none.
        new BaseDataDAO(Utils.getContext()).writeAllDataToDb();
    }

    protected void msg_synAll(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, UnsupportedEncodingException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_chnpassfail()入参有null");
            return;
        }
        //获取几个子包的信息
        int count = buf.get();//子包个数
        // The sub-packet count is a signed byte, followed by one 4-byte size per sub-packet. For
        // example, count 2 with sizes 100 and 60 is a 9-byte prefix followed by 160 bytes of
        // packets.
        int[] childCounts = new int[count];
        for (int i = 0; i < count; i++) {
            childCounts[i] = buf.getInt();
        }

        for (int y = 0; y < childCounts.length; y++) {
            byte[] s;
            s = new byte[checkedLength(buf, childCounts[y])];
            buf.get(s, 0, s.length);
            DATA d = new DATA();
            // Each sub-packet is copied into its own direct buffer and flipped, so the copy reads
            // from position 0 up to its own size.
            d.buf = ByteBuffer.allocateDirect(childCounts[y]);
            d.buf.put(s);
            ((Buffer) d.buf).flip();
            // The queued packet keeps the channel recorded by Event_handle, so it stays tied to
            // the connection it arrived on.
            d.ch = GV.m_cc;
            AM.data_vec.add(d);
        }
    }

    protected void msg_chnpasssucc(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, UnsupportedEncodingException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_chnpasssucc()入参有null");
            return;
        }
        // The body is ignored, and a fixed success text is sent under chnpass.
        Intent intent_chnpass = new Intent();
        intent_chnpass.setAction("alvatec_c_broadcast");
        intent_chnpass.putExtra("chnpass", "修改密码成功");
        sendLB(intent_chnpass);
    }

    protected void msg_chnpassfail(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, UnsupportedEncodingException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_chnpassfail()入参有null");
            return;
        }
        // Uses the same chnpass key as success, so receivers must compare the text to tell the two
        // outcomes apart.
        Intent intent_chnpass = new Intent();
        intent_chnpass.setAction("alvatec_c_broadcast");
        intent_chnpass.putExtra("chnpass", "修改密码失败，请确认您输入的手机号是否正确");
        sendLB(intent_chnpass);
    }



    /**
     * Overwrites any action with alvatec_c_broadcast, so intents built without setAction reach the
     * same receivers. A null intent is ignored, and delivery stays inside the app process.
     */
    private void sendLB(Intent intent) {
        if (null != intent) {
            intent.setAction("alvatec_c_broadcast");
            // The broadcaster is looked up from the application context on every call. Only
            // receivers registered with that LocalBroadcastManager for this action get the intent.
            LocalBroadcastManager.getInstance(Utils.getContext()).sendBroadcast(intent);
        }

    }

}
