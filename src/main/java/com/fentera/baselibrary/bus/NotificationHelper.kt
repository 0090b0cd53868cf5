/*
 * Builds a high-priority notification builder for the app and cancels notifications by id.
 * createNotificationBuilder must run first: it stores the NotificationManagerCompat that
 * cancelNotification uses. On API 26 and later it also registers a channel before returning the
 * builder.
 */
package com.fentera.baselibrary.bus

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.fentera.baselibrary.R

object NotificationHelper {

    /**
     * Stays null until createNotificationBuilder runs, so cancelNotification does nothing before
     * that.
     */
    var notificationManager: NotificationManagerCompat? = null
        private set

    fun createNotificationBuilder(
        context: Context,
        pendingIntent: PendingIntent
    ): NotificationCompat.Builder {
        val manager = NotificationManagerCompat.from(context)
        notificationManager = manager
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the process name and must equal the id given to the builder below;
            // creating a channel whose id already exists does not change its importance.
            val channel = NotificationChannel(
                AppUtils.getProcessName(context),
                AppUtils.getAppName(context),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                enableLights(true)
                enableVibration(true)
            }
            manager.createNotificationChannel(channel)
            NotificationCompat.Builder(context, AppUtils.getProcessName(context))
        } else {
            NotificationCompat.Builder(context)
        }
        builder.run {
            setSmallIcon(R.drawable.ic_app_logo)
            setContentTitle(AppUtils.getAppName(context))
            setOnlyAlertOnce(true)
            setAutoCancel(true)
            setContentIntent(pendingIntent)
            setPriority(NotificationCompat.PRIORITY_HIGH)
        }
        return builder
    }

    fun cancelNotification(id: Int) {
        notificationManager?.cancel(id)
    }
}
