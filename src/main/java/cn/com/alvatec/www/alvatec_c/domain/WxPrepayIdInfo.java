/*
 * Serializable set of payment-request parameters. getSign checks that seven fields are non-empty.
 * If they are, it joins them into one query-style string with keys in alphabetical order and the
 * key value last, hashes it with Utils.md5, and stores the upper-cased result in sign. toString
 * prints every field, including sign and appkey.
 */
package cn.com.alvatec.www.alvatec_c.domain;

import android.text.TextUtils;

import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.Serializable;

public class WxPrepayIdInfo implements Serializable {

    public String appid;
    public String partnerid;
    public String prepayid;
    /**
     * Preset to a fixed value; it enters the signing string under the key "package".
     */
    public String package1 = "Sign=WXPay";
    public String noncestr;
    public String timestamp;
    public String sign;
    public String appkey;
    public String wxOrderId;

    /**
     * Not a plain getter: on success it overwrites sign and returns true. If any required field is
     * null or empty, it logs, leaves sign unchanged and returns false. wxOrderId is not required.
     */
    public boolean getSign(){
        boolean must = true;
        if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(partnerid) || TextUtils.isEmpty(prepayid) || TextUtils.isEmpty(package1) || TextUtils.isEmpty(noncestr) || TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(appkey)){
            must = false;
            TRACE.S(2, "微信参数不完整，生成签名失败");
        }else{
            //sign = MD5(appid={appid}&noncestr={noncestr}&package={package}&partnerid={partnerid}&prepayid={prepayid}&timestamp={timestamp}&key={appkey})
            sign = Utils.md5("appid="+appid+"&noncestr="+noncestr+"&package="+package1+"&partnerid="+partnerid+"&prepayid="+prepayid+"&timestamp="+timestamp+"&key="+appkey).toUpperCase();
        }
        return must;
    }
    @Override
    public String toString() {
        return "WxPrepayIdInfo{" +
                "appid='" + appid + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", package1='" + package1 + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", sign='" + sign + '\'' +
                ", appkey='" + appkey + '\'' +
                ", wxOrderId='" + wxOrderId + '\'' +
                '}';
    }
}
