package cn.com.alvatec.www.alvatec_c.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 守护服务（灰色保活）
 * Started by CoreService, which then goes to the foreground with the same notification id. This
 * service takes that id to the foreground too, and at once leaves the foreground and stops: the
 * notification of the shared id goes away, while CoreService stays a foreground service.
 */
public class AlvaTecService extends Service {

    /**
     * Must equal CoreService.GRAY_SERVICE_ID.
     */
    private static final int GRAY_SERVICE_ID = 1001;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(GRAY_SERVICE_ID, new Notification());
        stopForeground(true);
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
