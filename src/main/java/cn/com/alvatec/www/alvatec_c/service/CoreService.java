/*
 * Keeps a server connection alive and feeds received data to the event handler. onStartCommand
 * starts two threads that run for as long as they live: one drains AM.data_vec into HandlerEvent
 * every 50 ms, and one checks GV.m_cc every 4 s, starting RSdata while it is null and sending
 * local connectFail or connectSuccess broadcasts. Screen on and off receivers measure how long the
 * screen was off. After more than 8 s, they drop and rebuild the connection, and they clear
 * connectFlag for one check period so the loop does not start a second attempt.
 */
package cn.com.alvatec.www.alvatec_c.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.alvatec.www.alvatec_c.HandlerEvent;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.DATA;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.manager.ThreadManager;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

/**
 * 类名称：CoreService
 * 类描述：连接服务器的核心服务
 */
public class CoreService extends Service {

    /**
     * 灰色保活
     */
    private static final int GRAY_SERVICE_ID = 1001;

    /**
     * 是否接收连接
     */
    private volatile boolean connectFlag = true;

    /**
     * 核心线程
     */
    private static Thread receiveThread;

    /**
     * 连接服务器
     */
    private static Thread connectThread;

    /**
     * 4s检查一次服务器连接
     */
    private static final int CHECK_CONNECT_TIME = 4000;

    /**
     * 开屏的广播
     */
    private OnScreenBroadcast onScreenBroadcast;

    /**
     * 关屏的广播
     */
    private OffScreenBroadcast offScreenBroadcast;

    /**
     * 屏幕关闭的时候
     */
    private long OffScreen = 0;

    /**
     * 最长断开时间
     */
    private long maxCloseScreenTime = 8000;

    /**
     * Counts back-to-back connection checks that found GV.m_cc null. The connect loop resets it to
     * 0 once it sees a connection.
     */
    private int connectCount;

    /**
     * 当服务创建的时候执行onCreate方法
     */
    @Override
    public void onCreate() {
        //注册开屏广播
        TRACE.S(2, "核心服务onCreate");
        // Both screen receivers are registered here, and onDestroy unregisters each one that is
        // non-null.
        IntentFilter mScreenOnFilter = new IntentFilter();
        mScreenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
        onScreenBroadcast = new OnScreenBroadcast();
        registerReceiver(onScreenBroadcast, mScreenOnFilter);
        //注册关屏广播
        IntentFilter mScreenOFFFilter = new IntentFilter();
        mScreenOFFFilter.addAction(Intent.ACTION_SCREEN_OFF);
        offScreenBroadcast = new OffScreenBroadcast();
        registerReceiver(offScreenBroadcast, mScreenOFFFilter);
        super.onCreate();
    }

    /**
     * 当服务绑定的时候执行onBind方法
     *
     * @param intent
     * @return null
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 开始服务的时候执行onStartCommand
     *
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The thread fields are static and are only replaced when null or dead, so repeated start
        // commands do not add a second receive or connect thread.
        startReceiveThread();
        startConnectThread();
        //提供守护服务
        Intent innerIntent = new Intent(this, AlvaTecService.class);
        startService(innerIntent);
        //提供前台服务（灰色保活）
        startForeground(GRAY_SERVICE_ID, new Notification());
        return super.onStartCommand(intent, 1, startId);
    }

    private void startConnectThread() {
        if (connectThread == null || !connectThread.isAlive()) {
            connectThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        //如果socket关闭，那么就尝试连接服务器
                        if (GV.m_cc == null) {
                            // Counts up even while connectFlag is false, so a reconnect started by
                            // the screen-on receiver still moves toward the failure broadcast.
                            connectCount++;
                            if (connectFlag) {
                                new RSdata(null).start();
                            }
                            TRACE.S(2, "正重新连接...");
                            // First missed check: connectCount is 1 and nothing is sent. Second
                            // missed check, about 4 s later: it reaches 2 and connectFail is
                            // broadcast. The broadcast then repeats on every later check that is
                            // still unconnected.
                            if (connectCount >= 2) {
                                Intent intent_order = new Intent();
                                intent_order.putExtra("connect", "connectFail");
                                sendLB(intent_order);
                            }
                        } else {
                            //如果socket没有关闭，那么就从广播连接失败到连接成功
                            if (connectCount != 0) {
                                connectCount = 0;
                                Intent intent_order = new Intent();
                                intent_order.putExtra("connect", "connectSuccess");
                                sendLB(intent_order);
                            }
                        }
                        SystemClock.sleep(CHECK_CONNECT_TIME);
                    }
                }
            });
            connectThread.start();
        }
    }

    private void startReceiveThread() {
        if (receiveThread == null || !receiveThread.isAlive()) {
            // 开启处理接收数据的线程
            receiveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        DATA d;
                        // Processes one item per pass. The item stays at index 0 while it is
                        // handled and is removed only afterwards, and it is removed even if the
                        // handler throws.
                        if (AM.data_vec != null && AM.data_vec.size() > 0) {
                            d = AM.data_vec.get(0);
                            try {
                                HandlerEvent.getInstance().Event_handle(d.buf, d.ch);
                                d.buf = null;
                                d.ch = null;
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            if (AM.data_vec.size() > 0) {
                                AM.data_vec.remove(0);
                            }
                        }
                        // Because each pass handles at most one item, a backlog drains at roughly
                        // one item per 50 ms plus the time spent handling it.
                        SystemClock.sleep(50);
                    }
                }
            });
            receiveThread.start();
        }
    }

    /**
     * 当服务关闭的时候
     */
    @Override
    public void onDestroy() {
        if (onScreenBroadcast != null) {
            unregisterReceiver(onScreenBroadcast);
        }
        if (offScreenBroadcast != null) {
            unregisterReceiver(offScreenBroadcast);
        }
        TRACE.S(2, "核心服务onDestroy");
        super.onDestroy();
    }

    /**
     * 关屏的广播
     */
    private class OffScreenBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Records when the screen turned off; the screen-on receiver subtracts this value.
            OffScreen = System.currentTimeMillis();
        }
    }

    /**
     * 开屏的广播
     */
    private class OnScreenBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long onScreenTime = System.currentTimeMillis();
            // Example: off at 10000 ms and on at 19000 ms gives 9000, which is over 8000, so the
            // connection is rebuilt. If no screen-off was seen, OffScreen is still 0, so the gap
            // is the whole current time and always exceeds the limit.
            long closeScreenTime = onScreenTime - OffScreen;
            if (closeScreenTime > maxCloseScreenTime) {
                // 关屏过久后主动断开并重新连接
                if (GV.m_cc != null) {
                    // The flag is cleared before the connection is dropped and RSdata starts, so
                    // the 4 s loop does not start a parallel attempt.
                    connectFlag = false;
                    try {
                        GV.m_cc.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Set to null even when close throws, so the next loop check sees the
                        // connection as gone.
                        GV.m_cc = null;
                    }
                    // Reconnects at once instead of waiting for the next loop check.
                    new RSdata(null).start();

                    ThreadManager.getInstance().createLongPool().excute(new Runnable() {
                        @Override
                        public void run() {
                            // Waits one CHECK_CONNECT_TIME before the loop may reconnect again.
                            SystemClock.sleep(CHECK_CONNECT_TIME);
                            connectFlag = true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Tags the intent with the action alvatec_c_broadcast and sends it through
     * LocalBroadcastManager, so only receivers in this process registered for that action get it.
     * A null intent is ignored.
     */
    private void sendLB(Intent i) {
        if (i != null) {
            i.setAction("alvatec_c_broadcast");
            LocalBroadcastManager.getInstance(Utils.getContext())
                    .sendBroadcast(i);
        }
    }
}
