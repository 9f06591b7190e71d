/*
 * Receives push messages through the GCM base service and turns them into a status-bar
 * notification, with sound or vibration chosen by the ringer mode. onMessage filters first: an
 * "upgrade" message passes only when its version number is above the installed version code, and
 * any other message passes only when the ranking-notification setting is on. setNotification then
 * builds the intent opened by tapping the notification. Registration and unregistration ids are
 * passed on to GCMUtils.
 */
package com.cysanix.adf.photopunch;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.google.android.gcm.GCMBaseIntentService;
import com.cysanix.adf.photopunch.utils.GCMUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.utils.LogU;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

    private static String TAG = GCMIntentService.class.getSimpleName();
    /**
     * A fixed id, so each new notification replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 10001;

    public GCMIntentService() {
        // Sender id given to the GCM base service.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Every field arrives as a string extra; width and height are parsed into numbers later in
        // setNotification.
        String message = intent.getStringExtra("message");
        String type = intent.getStringExtra("type");
        String boardid = intent.getStringExtra("boardid");
        String imageUrl = intent.getStringExtra("imageurl");
        String userName = intent.getStringExtra("username");
        String userId = intent.getStringExtra("userid");
        String width = intent.getStringExtra("width");
        String height = intent.getStringExtra("height");
        
        LogU.d(TAG, "message arrived : " + message);

        // An upgrade notice is shown only for a newer version: e.g. "42" against an installed
        // version code 41 passes, while "41" or a value that does not parse returns silently.
        if(type != null && type.equals("upgrade")){
            String newversion = intent.getStringExtra("version");
            try{
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int versionCode = Integer.parseInt(newversion);
                if(versionCode <= pInfo.versionCode) return;
            }catch(Exception e){
                return;
            }
        }else{
            // Settings are restored from storage before the ranking flag is read.
            PhotoPunchConstants.restoreSetting(context);
            if(!PhotoPunchConstants.getNotificationRanking()) return;
        }

        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);

        // The alert follows the ringer mode: nothing when silent, a one-second vibration in
        // vibrate mode, and the default notification sound in normal mode.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;

            case AudioManager.RINGER_MODE_VIBRATE: {
                Vibrator vb = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                vb.vibrate(1000);
            }
            break;

            case AudioManager.RINGER_MODE_NORMAL: {
                Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(this, notificationUri);
                r.play();
            }
            break;
        }
        
        setNotification(context, type, boardid, message, imageUrl, userName, userId, width, height);
    }

    @Override
    protected void onError(Context context, String errorId) {

    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        LogU.d(TAG, "GCM Registered");
        GCMUtils.getInstance().registerKey(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        LogU.d(TAG, "GCM Unregistered");
        GCMUtils.getInstance().unregisterKey(registrationId);
    }

    /**
     * Builds and posts the notification. Any exception is only logged, and then no notification
     * appears.
     */
    private void setNotification(Context context, String type, String boardid, String message, String imageUrl, String userName, String userId, String width, String height) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            Notification notification = new Notification(R.drawable.photopunch_icon, message, System.currentTimeMillis());
            
            if(type != null && type.equals("upgrade")){
                // Tapping an upgrade notice opens the store's details page for the app's package.
                Uri uri = Uri.parse("market://details?id=" + "com.cysanix.adf.photopunch");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                String title = context.getResources().getString(R.string.app_title);
                PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
                notification.setLatestEventInfo(context, title, message, pi);
                LogU.d(TAG, "decode : " + Uri.decode(message));
                notificationManager.notify(NOTIFICATION_ID, notification);
            }else{
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // The app counts as running when the top activity of the foreground task has a
                // class name containing the package. In that case a tap opens DetailActivity
                // directly; otherwise it opens MainActivity.
                List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(10);
                ComponentName comp = taskInfo.get(0).topActivity;
                String actName = comp.getClassName();
                
                boolean isAppRunning = false;
                if (actName.contains("com.cysanix.adf.photopunch")) {
                    isAppRunning = true;
                }
                
                PhotoPunchConstants.restoreSetting(context);
                if(PhotoPunchConstants.getNotificationRanking()){
                    Intent intent;
                    if(isAppRunning){
                        intent = new Intent(context, DetailActivity.class);
                    }else{
                        intent = new Intent(context, MainActivity.class);
                    }
                    
                    // The 640x480 defaults remain when width or height is missing or not a number.
                    int intWidth = 640;
                    int intHeight = 480;
                    try{
                        intWidth = Integer.parseInt(width);
                    }catch(Exception e){
                    }
                    try{
                        intHeight = Integer.parseInt(height);
                    }catch(Exception e){
                    }
                    
                    intent.putExtra("com.cysanix.adf.photopunch.detail.boardid", boardid);
                    intent.putExtra("com.cysanix.adf.photopunch.detail.notification", true);
                    intent.putExtra("com.cysanix.adf.photopunch.detail.image", imageUrl);
                    intent.putExtra("com.cysanix.adf.photopunch.detail.username", userName);
                    intent.putExtra("com.cysanix.adf.photopunch.detail.userid", userId);
                    intent.putExtra("com.cysanix.adf.photopunch.detail.image_width", intWidth);
                    intent.putExtra("com.cysanix.adf.photopunch.detail.image_height", intHeight);
                    // FLAG_UPDATE_CURRENT makes the pending intent carry this message's extras
                    // instead of those from an earlier notification.
                    PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    
                    String title = context.getResources().getString(R.string.app_title);
                    notification.setLatestEventInfo(context, title, message, pi);
                    LogU.d(TAG, "decode : " + Uri.decode(message));
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
            }
        } catch (Exception e) {
            LogU.e(TAG, "[setNotification] Exception : " + e.getMessage());
        }
    }
}
