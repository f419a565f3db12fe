package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;
import android.os.Bundle;
import cn.com.alvatec.www.alvatec_c.domain.Consum;
import cn.com.alvatec.www.alvatec_c.domain.OnLineInfo;
import cn.com.alvatec.www.alvatec_c.domain.WxPrepayIdInfo;
import cn.com.alvatec.www.alvatec_c.domain.YlPrepayIdInfo;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.FINANCE;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.manager.MyUserInfoManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.myinterface.PRA_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SALE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.myinterface.WALLET_T;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

// Message handlers that decode incoming byte buffers into app model data and broadcast the results.
// sendLB(Intent) is declared in another part of this class.
public class HandlerEvent {
    /**
     * Returns len only if that many bytes are still unread, so no array is allocated from a
     * negative length or one longer than the buffer. Either case throws BufferUnderflowException
     * instead.
     */
    private static int checkedLength(ByteBuffer buf, int len) {
        if (len < 0 || len > buf.remaining())
            throw new BufferUnderflowException();
        return len;
    }
    private void msg_getYLPrePayId(MSG_H msg_h,ByteBuffer buf) throws UnsupportedEncodingException{
        if(msg_h!=null&&buf!=null)
        {

            // Layout is a 1-byte result, a 4-byte length, then that many UTF-8 bytes of tn. A
            // length of 0 gives an empty tn.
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

            // The flag is set before the broadcast, so receivers that read GV.isKeepOnLine see
            // true.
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
            // The shared list is emptied in place rather than replaced, so anything holding
            // AM.teMaiList sees the new contents. Records added before a parse exception stay in
            // it.
            if(AM.teMaiList!=null)
                AM.teMaiList.clear();
            else
                AM.teMaiList=new ArrayList<SALE_T>();
            // Records are read until the buffer's limit. Each is 119 fixed bytes, plus 4 and the
            // note length when note is 1. A trailing partial record throws
            // BufferUnderflowException.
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
                // cityid and carname are decoded as GBK and kept untrimmed. The other text fields
                // are UTF-8 and trimmed.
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

                // Only a note flag of exactly 1 is followed by a 4-byte length and GBK note text.
                // Any other value means the next record starts right away.
                if(1==m.note){//有备注
                    int textlen=buf.getInt();
                    by=new byte[checkedLength(buf, textlen)];
                    buf.get(by, 0, by.length);
                    m.noteText=new String(by,"GBK").trim();
                }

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
    private void msg_getTeMaiList2(MSG_H msg_h,ByteBuffer buf) throws UnsupportedEncodingException{
        if(msg_h!=null&&buf!=null)
        {
            if(AM.teMaiList!=null)
                AM.teMaiList.clear();
            else
                AM.teMaiList=new ArrayList<SALE_T>();
            TRACE.S(2, "buf.limit():"+buf.limit());
            // Same layout as msg_getTeMaiList plus a 1-byte metal and a 4-byte allowance at the
            // end. That makes 124 fixed bytes per record, before any note.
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
            // The previous record is replaced before the length check, so an empty message leaves
            // an empty SALE_T. The same "dayTeTui" broadcast is still sent.
            AM.dayTeTui=new SALE_T();
            // Emptiness is decided by the header's len, not by the bytes left in buf.
            if(msg_h.len==0){
                Intent intent = new Intent();
                intent.setAction("alvatec_c_broadcast");
                intent.putExtra("dayTeTui", "今日特推");
                sendLB(intent);
            }else{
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

                // metal and allowance come after the optional note, so the note must be read first
                // to keep offsets aligned.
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
            GV.qiangZhiLogout=true;
        }else
            TRACE.S(0,"msg_getLogoutMsg()入参有null");
    }
    private void msg_getAddMoney(MSG_H msg_h,ByteBuffer buf){
        if(msg_h!=null&&buf!=null)
        {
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
            // Four 4-byte ints, 16 bytes in all, read in this order and in the buffer's byte
            // order.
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

            // The first 16 bytes are a status. Only "SUCCESS" is followed by the rest of the
            // fields. Otherwise the info object is broadcast with its fields left unset.
            byte[] by=new byte[16];
            buf.get(by, 0, by.length);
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
                new String(by, "utf-8").trim();



                by=new byte[16];
                buf.get(by, 0, by.length);
                if(new String(by, "utf-8").trim().equals("SUCCESS")){
                    by=new byte[16];
                    buf.get(by, 0, by.length);
                    new String(by, "utf-8").trim();

                    by=new byte[64];
                    buf.get(by, 0, by.length);
                    wxPrepayIdInfo.prepayid=new String(by, "utf-8").trim();

                }

            }

            // The broadcast is sent whichever status came back, so receivers must handle a
            // WxPrepayIdInfo with empty fields.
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
            // Each record is 37 bytes: userId 15, time 16, money 4, type 1, pay type 1.
            while(buf.position()<buf.limit()){
                Consum m=new Consum();

                byte[] by=new byte[15];

                buf.get(by, 0, by.length);
                m.userId=new String(by, "utf-8").trim();



                by=new byte[16];
                buf.get(by, 0, by.length);
                m.time=new String(by, "utf-8").trim();
                m.money=buf.getInt();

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
            // Each record is 48 bytes: userId 15, time 16, money 4, type 1, phone 11, pay type 1.
            // The type byte goes through setTypeByCaiWu, not setType.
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

            // The first 20 bytes are read only to move past them. The 4-byte length and the GBK
            // tip text follow.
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
            byte result=buf.get();
            // Only a result of 0 is reported as "delete". Every other value becomes "deleteFail".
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
            // A new USER_T is built from local defaults and GV values. Only picidx, regtime, regip
            // and id come from the message, 46 bytes in that order.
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
            intent_login.putExtra("successReg", AM.user_t.utype);
            sendLB( intent_login);
        }else
            TRACE.S(0,"msg_regsuccess()入参有null");
    }
    protected void msg_loginsuccess(MSG_H msg_h,ByteBuffer buf) throws IOException, InterruptedException, UnsupportedEncodingException{
        if(msg_h!=null&&buf!=null)
        {

            // AM.user_t must already exist here, because only its state is changed.
            byte usertype=buf.get();
            AM.user_t.state=1;
            // The state and the login flag are set before the local writes run.
            GV.isLogin=true;//成功标记


            // If either write throws, the method exits before the success broadcast is sent.
            MyUserInfoManager.writeMyInfoToLocal();//写入最新的用户信息的本地文件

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

            Intent intent_login = new Intent();
            intent_login.setAction("alvatec_c_broadcast");
            intent_login.putExtra("modifyinfo", "success");
            sendLB( intent_login);
        }else
            TRACE.S(0,"msg_upuserinforsp()入参有null");
    }
    protected void msg_checkverrsp(MSG_H msg_h,ByteBuffer buf) throws IOException, InterruptedException, UnsupportedEncodingException{
        // This broadcast does not depend on msg_h or buf, and it is sent even when both are null.
        Intent intent_login = new Intent();
        intent_login.setAction("alvatec_c_broadcast");
        intent_login.putExtra("version", "您当前的版本已是最新");
        sendLB( intent_login);
    }

}
