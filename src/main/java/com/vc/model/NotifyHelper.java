/*
 * Builds Android notifications from many separate settings, posts them under integer ids and
 * cancels them by id, all through one lazily created shared instance. Each createNotification
 * overload fills in a missing sound URI or id and passes everything down to getPreparedBuilder,
 * which turns the settings into a NotificationCompat.Builder. The result is wrapped in a
 * NotifyEventHolder together with its id. notify then hands that holder to the system
 * NotificationManager. Ids come from an increasing counter that skips a small set of reserved
 * values, so generated ids stay apart from those reserved ones.
 */
package com.vc.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.vc.app.App;
import com.vc.utils.convertvalues.Numbers;
import com.vc.videochat.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A Helper class to build a notification.
 **/
public class NotifyHelper {
	
    private static final String TAG = "NotifyHelper";
    private final RemoteViews contentView;
    /**
     * Counter behind generateNotificationId; its first generated id is 1.
     */
    private final AtomicInteger lastUniqueId = new AtomicInteger(0);
    /**
     * Filled only in the constructor with two string resource ids, and read afterwards by
     * generateNotificationId.
     */
    private final Set<Integer> forbiddenIdSet = new HashSet<>();
    /**
     * Runs once, when getInstance first loads SingletonHolder, so any notifications this app
     * already shows are cancelled at that moment; any failure is printed and ignored.
     */
    private NotifyHelper() {
        contentView = new RemoteViews(App.getAppContext().getPackageName(), R.layout.tc_notification_template_base);

        /** add "forbidden" ids, which generateNotificationId never returns */
        forbiddenIdSet.add(R.string.id_notification_app_state);
        forbiddenIdSet.add(R.string.id_notification_autologin_failed);

        // clear all notifications on start
        try {
            NotificationManager nm = getNm();
            nm.cancelAll();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * JVM class initialisation creates the instance on the first getInstance call and never again.
     */
    private static class SingletonHolder {
        public static final NotifyHelper HOLDER_INSTANCE = new NotifyHelper();
    }
    
    public static NotifyHelper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }
    
    private NotificationManager getNm() {
        return(NotificationManager)App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Turns the raw settings into a builder without posting anything. The caller's intent is
     * changed in place, and a notificationCount of 1 is treated as 0, so a single item shows no
     * number badge and no expanded text.
     */
    private NotificationCompat.Builder getPreparedBuilder(
            Intent intent,
            Intent deleteIntent,
            int smallRes,
            int largeRes,
            Bitmap largeBitmap,
            String ticker,
            String title,
            String text,
            boolean autoCancel,
            boolean useSound,
            boolean useVibrate,
            Uri soundCustomURI,
            int argbLedColor,
            int notificationCount,
            String bigTextTitle,
            List<String> bigTextList,
            List<NotificationCompat.Action> notificationActions,
            int priority) {

        // If an instance of the target activity already exists, it is brought to the front instead
        // of a new one being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // The request code comes from Numbers.generateRandom with bounds 1000 and 1200. With
        // FLAG_UPDATE_CURRENT, an existing PendingIntent that matches this request code and an
        // equal intent has its extras replaced.
        PendingIntent contentIntent = PendingIntent.getActivity(App.getAppContext(), Numbers.generateRandom(1000, 1200), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (notificationCount == 1) {
            notificationCount = 0;
        }

        NotificationCompat.Builder b = new NotificationCompat.Builder(App.getAppContext())
            .setSmallIcon(smallRes)
            .setAutoCancel(autoCancel)
            .setTicker(ticker)
            .setContentTitle(title)
            .setContentText(text)
            .setNumber(notificationCount)
            .setContentIntent(contentIntent)
            .setPriority(priority);
        
        // Actions are added in list order.
        addActions(b, notificationActions);
        
        if (deleteIntent != null) {
            // When the user dismisses the notification, the delete intent starts a service; it
            // uses request code 0 and no flags.
            b.setDeleteIntent(PendingIntent.getService(App.getAppContext(), 0, deleteIntent, 0));
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, a maximum-priority notification gets an empty vibration
            // pattern.
            if (priority == NotificationCompat.PRIORITY_MAX) {
                b.setVibrate(new long[0]);
            }
        }
        

        // A supplied bitmap takes precedence; the resource id is decoded only when there is no
        // bitmap, and 0 means no large icon.
        if (largeBitmap != null) {
            b.setLargeIcon(largeBitmap);
        }
        else if (largeRes != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(App.getAppContext().getResources(), largeRes);
            if(bitmap != null) {
                b.setLargeIcon(bitmap);
            }
        }
        
        // A custom sound is set only when sound is enabled as well.
        if (soundCustomURI != null) {
            if (useSound) {
                b.setSound(soundCustomURI);
            }
        }

        // Defaults are built as bit flags. For example, no custom URI, useSound true, useVibrate
        // false and argbLedColor 0 give DEFAULT_SOUND|DEFAULT_LIGHTS. A custom URI leaves
        // DEFAULT_SOUND out, so the default does not replace it.
        int defaults = 0;
        if (soundCustomURI == null && useSound) {
            defaults = defaults | Notification.DEFAULT_SOUND;
        }
        if (useVibrate) {
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }
        
        if (argbLedColor == 0) {
            defaults = defaults | Notification.DEFAULT_LIGHTS;
        }
        else {
            // A non-zero colour sets the LED to 200 ms on and 300 ms off instead of the default
            // light.
            b.setLights(argbLedColor, 200, 300);
        }

        b.setDefaults(defaults);
        
        // The expanded text appears only for more than one item. Its title falls back to the
        // normal title, and each line ends in a newline, so ["a","b"] becomes "a\nb\n".
        if (bigTextList != null && notificationCount > 1) {
            String bigTitle = bigTextTitle;
            if (bigTitle == null) {
                bigTitle = title;
            }
            
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(bigTitle);
            bigTextStyle.setSummaryText("");
            
            StringBuilder listText = new StringBuilder();
            for (String line : bigTextList) {
                listText.append(line);
                listText.append("\n");
            }
            bigTextStyle.bigText(listText);
            b.setStyle(bigTextStyle);
        }
        
        return b;    
    }
    
    /**
     * A null or empty list leaves the builder unchanged.
     */
    public void addActions(NotificationCompat.Builder b, List<NotificationCompat.Action> actionList) {
        if (actionList != null && actionList.size() > 0) {
            for (NotificationCompat.Action action : actionList) {
                b.addAction(action);
            }
        }
    }

    /**
     * Removes the notification posted under this id, such as a NotifyEventHolder.id returned
     * earlier.
     */
    public void cancelNotification(int notificationCode) {
        NotificationManager nm = getNm();
        nm.cancel(notificationCode);
    }
    
    /**
     * Pairs a built notification with the id it is posted under; number starts at 1 and changes
     * only through updateNumber.
     */
    public static class NotifyEventHolder {
        public final int   id;
        public final Notification notification;
        
        private int        number;
        private Object     mTag;

        
        public NotifyEventHolder(int notificationId, Notification notification) {
            this.id = notificationId;
            this.notification = notification;
            this.number = 1;
        }

        
        public int getNumber() {
            return number;
        }

        
        /**
         * Gives output such as "NotificationEvent: ID-7 Number-1".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("NotificationEvent: ");
            sb.append("ID-");
            sb.append(id);
            sb.append(" ");
            sb.append("Number-");
            sb.append(number);
            return sb.toString();
        }

        
        public void updateNumber(int number) {
            this.number = number;
        }

        
        public Object getTag() {
            return mTag;
        }

        
        public void setTag(Object tag) {
            this.mTag = tag;
        }
    }

    /**
     * Same as the Uri overload below, with no custom sound, so the default sound is used when
     * sound is true.
     */
    public NotifyEventHolder createNotification(int notificationId, Intent intent, Intent deleteIntent, int smallIcon, int largeIcon, Bitmap bitmapIcon, String tickerText, String title, String text, boolean autoCancel, boolean sound, boolean vibrate, int lightColour, int numberOfMessages, String bigTextTitle, List<String> bigTextList, List<NotificationCompat.Action> actionList, int priority) {
        return createNotification(notificationId, intent, deleteIntent, smallIcon, largeIcon, bitmapIcon, tickerText, title, text, autoCancel, sound, vibrate, null, lightColour, numberOfMessages, bigTextTitle, bigTextList, actionList, priority);
    }

    /**
     * Builds the notification under the given id but does not post it; pass the result to notify.
     */
    public NotifyEventHolder createNotification(int notificationId, Intent intent, Intent deleteIntent, int smallIcon, int largeIcon, Bitmap bitmapIcon, String tickerText, String title, String text, boolean autoCancel, boolean sound, boolean vibrate, Uri alternateSound, int lightColour, int numberOfMessages, String bigTextTitle, List<String> bigTextList, List<NotificationCompat.Action> actionList, int priority) {
        Notification notification = getPreparedBuilder(intent, deleteIntent, smallIcon, largeIcon, bitmapIcon, tickerText, title, text, autoCancel, sound, vibrate, alternateSound, lightColour, numberOfMessages, bigTextTitle, bigTextList, actionList, priority).build();
        return(new NotifyEventHolder(notificationId, notification));
    }

    /**
     * Same as the Uri overload below, with no custom sound and a generated id.
     */
    public NotifyEventHolder createNotification(Intent intent, Intent deleteIntent, int smallIcon, int largeIcon, Bitmap bitmapIcon, String tickerText, String title, String text, boolean autoCancel, boolean sound, boolean vibrate, int lightColour, int numberOfMessages, String bigTextTitle, List<String> bigTextList, List<NotificationCompat.Action> actionList, int priority) {
        return createNotification(intent, deleteIntent, smallIcon, largeIcon, bitmapIcon, tickerText, title, text, autoCancel, sound, vibrate, null, lightColour, numberOfMessages, bigTextTitle, bigTextList, actionList, priority);
    }

    /**
     * Takes the next id from generateNotificationId before building.
     */
    public NotifyEventHolder createNotification(Intent intent, Intent deleteIntent, int smallIcon, int largeIcon, Bitmap bitmapIcon, String tickerText, String title, String text, boolean autoCancel, boolean sound, boolean vibrate, Uri alternateSound, int lightColour, int numberOfMessages, String bigTextTitle, List<String> bigTextList, List<NotificationCompat.Action> actionList, int priority) {
        int notificationId = generateNotificationId();
        return createNotification(notificationId, intent, deleteIntent, smallIcon, largeIcon, bitmapIcon, tickerText, title, text, autoCancel, sound, vibrate, alternateSound, lightColour, numberOfMessages, bigTextTitle, bigTextList, actionList, priority);
    }

    /**
     * Increments the counter until it reaches a value outside forbiddenIdSet. For example, if the
     * counter is 4 and 5 is reserved, 5 is skipped and 6 is returned.
     */
    public int generateNotificationId() {
        int notificationId;
        do {
            notificationId = lastUniqueId.incrementAndGet();
        } while (forbiddenIdSet.contains(notificationId));
        return notificationId;
    }
    
    /**
     * Posts or replaces the notification under event.id. A failure is printed and swallowed, and
     * the same holder is returned either way.
     */
    public NotifyEventHolder notify (NotifyEventHolder event) {
        try {
            NotificationManager nm = getNm();
            nm.notify(event.id, event.notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return event;
    }

    /**
     * Holds notification settings through setters; only id, ticker, title and message also have
     * getters.
     */
    public static class Options {
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTicker() {
            return ticker;
        }

        public void setTicker(String ticker) {
            this.ticker = ticker;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setBigIcon(int bigIcon) {
            this.bigIcon = bigIcon;
        }

        public void setBigIcon(Bitmap bitmap) {
            this.bigIconBitmap = bitmap;
        }

        public void setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
        }

        public void setVibrate(boolean vibrate) {
            this.vibrate = vibrate;
        }

        public void setSound(boolean sound) {
            this.sound = sound;
        }

        public void setNoClear(boolean noClear) {
            this.noClear = noClear;
        }

        public void setLightColor(int lightColor) {
            this.lightColor = lightColor;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }

        public void setChronometerTime(long chronometerTime) {
            this.chronometerTime = chronometerTime;
        }

        public void setShowChronometer(boolean flag) {
            this.showChronometer = flag;
        }

        public void setAction(Notification.Action action) {
            this.action = action;
        }

        public void setShowRightIcon(boolean flag) {
            this.showRightIcon = flag;
        }

        public void setChronometerFormat(String format) {
            this.chronometerFormat = format;
        }

        private int id;
        private String ticker;
        private String title;
        private String chronometerFormat;
        private String message;
        private int bigIcon;
        private Bitmap bigIconBitmap;
        private int smallIcon;
        private boolean vibrate;
        private boolean sound;
        private boolean noClear;
        private int lightColor;
        private Intent intent;  
        private long chronometerTime;
        private Notification.Action action;
        private boolean showChronometer;
        private boolean showRightIcon;
    }
}
