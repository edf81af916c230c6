/*
 * Shows a notification that opens the splash screen when tapped, then records that delivery in the
 * DataBaseHelper row for today's date. The first notification of a day inserts a row with count
 * one, and later ones add one to the count and overwrite the time. All the work happens inside
 * onStartCommand, and the service stops itself with that start id, so it does not stay running
 * afterwards.
 */
package restart;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.evvovik.statusaver.R;
import com.evvovik.statusaver.activity.SplashActivity;
import com.evvovik.statusaver.database.DataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Started by BusinessAlarmReceiver: shows the reminder notification, counts it in today's
 * DataBaseHelper row, then stops.
 */
public class RestartService extends Service {

    /**
     * The channel created and the notification posted must use this same id for the notification
     * to be shown on channelled Android versions.
     */
    private static final String CHANNEL_ID = "restart";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // Creating a channel that already exists does not duplicate it, so this runs on every
        // start.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.restart_channel)).build());
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        // The fixed id 1 makes each new reminder replace the previous one instead of stacking.
        manager.notify(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(getString(R.string.restart_title))
                .setContentText(getString(R.string.restart_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());

        Date now = new Date();
        // Locale.US keeps the digits stable whatever the device language, so every call during one
        // day produces the same date key and checkDate finds the same row.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(now);
        DataBaseHelper db = new DataBaseHelper(this);
        if (db.checkDate(today)) {
            db.updateCount(today, String.valueOf(Integer.parseInt(db.notifCount(today)) + 1));
            db.updateTime(today, time);
        } else {
            db.insertData("1", today, time);
        }
        stopSelf(startId);
        // With START_NOT_STICKY, the system does not recreate the service if it is killed after
        // this start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
