package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.sql.SQLException;

/**
 * Takes one framed message at a time and dispatches it by its event code. Every rejected or
 * unknown message is logged through TRACE and dropped, never answered.
 */
public class HandlerEvent {

    /**
     * Reads the header of an incoming message and routes the buffer to the handler
     * that matches its event code.
     */
	public void Event_handle(ByteBuffer buf, SocketChannel c) throws IOException,
            InterruptedException, UnsupportedEncodingException, SQLException {
        // A null buffer is logged at level 1 and ignored. Nothing is thrown and GV.m_cc is left
        // unchanged.
        if (buf == null) {
            TRACE.S(1, "Event_handle()buffer为空");
            return;
        }
        // An empty buffer is rejected before any header parsing, so RS.get_msghead is never called
        // with limit 0.
        if (buf.limit() == 0) {
            TRACE.S(1, "Event_handle()消息limit异常");
            return;
        }

        // The connection is stored globally before the header is checked, so a message dropped
        // below still leaves this channel in GV.m_cc.
        GV.m_cc = c;
        MSG_H msg_h = RS.get_msghead(buf);

        // A null header ends handling after a level-1 log. The channel has already been stored in
        // GV.m_cc at this point.
        if (msg_h == null) {
            TRACE.S(1, "Event_handle()消息头解释失败.");
            return;
        }

        // the header takes 17 bytes of the buffer
        if (msg_h.len != (buf.limit() - 17)) {
            // A buffer with limit 117 passes only when msg_h.len is 100. Any other length drops
            // the whole message. The "real length" in this log is the full limit including the 17
            // header bytes, and "- GV.HEADLEN" is literal text, so subtract 17 when reading it.
            TRACE.S(1, "事件号：" + (int) msg_h.ev + ",消息长度不对：" + msg_h.len + ", 实际长："
                    + buf.limit() + "- GV.HEADLEN");
            return;
        }

        // Some codes share a handler: 6505/6506, 6507/6508 and 6509/6510 each map to one data
        // handler. Adding a new code means adding a case here, or it falls to the default branch.
        switch (msg_h.ev) {
            // Codes 6511 to 6516 carry region data. 6511 to 6513 are the full city, province and
            // district sets, and 6514 to 6516 the reduced ones.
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
                // Like 6080, 6209, 6083 and 6205, this failure code calls a handler without the
                // buffer, so any body that follows the header is not read.
                msg_regfail();
                break;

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
                // No action is set on this intent, unlike the 6523 broadcast. It carries only the
                // extra pingJiaResult with the string "success".
                Intent intent = new Intent();
                intent.putExtra("pingJiaResult", "success");
                sendLB(intent);
                break;
            case 6539:
                TRACE.S(2, "收到超级主机修改订单备注成功响应消息");
                Intent intent2 = new Intent();
                // This result extra is a boolean true, not a string, so receivers must read it
                // with a boolean getter.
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

            case 6548:
                TRACE.S(2, "收到查询到所有待处理订单");
                // Codes 6501, 6548 and 6568 all go to msg_getmyorder, so that handler must accept
                // all three payloads. Changing it for one order query changes the other two.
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

            case 6608:
                TRACE.S(2, "收到超级主机获取车源响应信息(银牌用户）");
                // Code 6608 goes to msg_getsalecarsucc, while 6606 goes to msg_getsalecarsucc2.
                // The two car-source replies are parsed by different handlers.
                msg_getsalecarsucc(msg_h, buf);
                break;

            case 6607:
                TRACE.S(2, "收到超级主机更新车源成功信息(银牌)");
                // Codes 6588, 6605 and 6607 share msg_updatesalecarsucc, which gets no header or
                // buffer. Any payload sent with these codes is ignored.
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

            // Codes 5559 to 5561 lie outside the 6xxx range of the other events but pass through
            // the same header and length checks.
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

            // An unknown event code is only logged at level 2 and the message is dropped. Nothing
            // is sent back and no exception is raised.
            default:
                TRACE.S(2, "收到一条没有见过的消息: " + (int) msg_h.ev);
                break;
        }
    }
}
