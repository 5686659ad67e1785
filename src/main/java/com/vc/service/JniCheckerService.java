/*
 * A bound service that relays error codes between clients through a Messenger. onBind hands out
 * the binder of a Messenger wrapped around IncomingHandler, and clients add their reply Messenger
 * with MSG_REGISTER_CLIENT. A MSG_SET_VALUE message carrying an error code in arg1 is then
 * forwarded to every registered client. The client list and the last created service instance are
 * static, so the static handler reaches them without holding the service. Only reply Messengers
 * registered before a value arrives receive the forwarded code.
 */
package com.vc.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.vc.app.App;
import com.vc.interfaces.observer.OnPairReceivedListener;
import com.vc.videochat.R;

import java.util.ArrayList;

public class JniCheckerService extends Service {

    /**
     * Compile-time switch; while true, every lifecycle callback and every incoming message is
     * logged under TAG.
     */
    private static final boolean PRINT_LOG = true;
    private final static String TAG = "JniCheckerService";

    /**
     * Set in onCreate so the static IncomingHandler can call loadJniErr on the running service; it
     * is null until the service is first created, and the handler checks for that.
     */
    @SuppressLint("StaticFieldLeak")
    private static JniCheckerService INSTANCE;

    /**
     * Список отправляемых в клиент сообщений
     */
    public static final int MSG_REGISTER_CLIENT   = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    /**
     * For this code arg1 carries the error code; the same what value is both accepted from clients
     * and sent back to them.
     */
    public static final int MSG_SET_VALUE         = 3;

    /**
     * Обработчик входящих сообщений сервиса
     */
    private static class IncomingHandler extends Handler {

        /**
         * Runs on the looper of the thread that created the handler, so messages from all clients
         * are handled one at a time in arrival order.
         */
        @Override
        public void handleMessage(final Message msg) {
            if (PRINT_LOG) {
                Log.i(TAG, "handleMessage msg = " + msg);
            }
            switch (msg.what) {
                // The list is not checked for duplicates, so a Messenger registered twice is
                // stored twice and receives every value twice.
                case MSG_REGISTER_CLIENT:
                    /** Добавляем клиента в список клиентов сервиса **/
                    mClients.add(msg.replyTo);
                    break;

                // ArrayList.remove drops only the first matching entry; an unknown replyTo leaves
                // the list unchanged.
                case MSG_UNREGISTER_CLIENT:
                    /** Удаляем клиента из списка клиентов **/
                    mClients.remove(msg.replyTo);
                    break;

                case MSG_SET_VALUE:
                    /** Отправляем код ошибки всем клиентам **/
                    int error = msg.arg1;
                    // The extra text is read from the message Bundle under a key taken from a
                    // string resource, so senders must use that same key; it is null when absent.
                    String errorAdditionalInfo = msg.getData().getString(App.getAppContext().getString(R.string.extra_error_additional_info));
                    /** пробуем поймать краш JNI **/
                    if (INSTANCE != null) {
                        // Reached only once onCreate has stored the service in INSTANCE.
                        INSTANCE.loadJniErr(error, errorAdditionalInfo);
                    }
                    // Walking from the end lets remove(i) drop a failing client without shifting
                    // the indices still to be visited; with two clients where index 1 throws,
                    // index 1 is removed and index 0 is still sent. Each client gets what
                    // MSG_SET_VALUE, arg1 the error code and arg2 zero, without the extra text.
                    for (int i = mClients.size() - 1; i >= 0; i--) {
                        try {
                            mClients.get(i).send(Message.obtain(null,
                                    MSG_SET_VALUE, error, 0));
                        } catch (RemoteException e) {
                            /** Если клиент умер, удаляем его из списка **/
                            mClients.remove(i);
                        }
                    }
                    break;

                default:
                    // Unknown codes fall through to the default Handler processing.
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Список клиентов сервиса
     */
    private static final ArrayList<Messenger> mClients  = new ArrayList<>();
                                              
    /**
     * Мессенджер, принимающий входящие сообщения сервиса
     */
    @SuppressLint("HandlerLeak")
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * Загрузить ошибку JNI
     *
     * @param error                 код ошибки
     * @param errorAdditionalInfo   дополнительная информация об ошибке
     */
    private void loadJniErr(int error, String errorAdditionalInfo) {
        // Builds a listener whose onReceived sends each client a MSG_SET_VALUE with arg1 set to -1
        // and a Bundle holding the pair's first string under the error key and its second under
        // the additional-info key.
        new OnPairReceivedListener<String, String>() {
            @Override
            public void onReceived(Pair<String, String> stringStringPair) {
                Log.i(TAG, "Detected JNI crash");

                /**
                 * Всем клиентам - сообщение о крахе JNI
                 */
                if (mClients != null) {
                    // Same backward walk as in the handler, so removing a client whose send throws
                    // RemoteException keeps the remaining indices valid.
                    for (int i = mClients.size() - 1; i >= 0; i--) {
                        try {
                            Bundle data = new Bundle();
                            data.putString(getString(R.string.extra_error), stringStringPair.first);
                            data.putString(JniCheckerService.this.getString(R.string.extra_error_additional_info), stringStringPair.second);

                            Message msg = Message.obtain(null,
                                    MSG_SET_VALUE, -1, 0);
                            msg.setData(data);

                            mClients.get(i).send(msg);
                        } catch (RemoteException e) {
                            /**
                             * Если клиент умер, удаляем его из списка
                             */
                            mClients.remove(i);
                        }
                    }
                }
            }
        };
        if (PRINT_LOG) {
            Log.i(TAG, "CHECK JNI ERRORS");
        }
    }


    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        if (PRINT_LOG) {
            Log.i(TAG, "onBind intent = " + intent);
        }
        // Clients reach the service only through this Messenger's binder; the Intent is logged and
        // not otherwise read.
        return mMessenger.getBinder();
    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        if (PRINT_LOG) {
            Log.i(TAG, "onConfigurationChanged newConfig = " + newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        if (PRINT_LOG) {
            Log.i(TAG, "onCreate JniCheckerService");
        }

        // Stored for IncomingHandler, which is static and has no other reference to the service.
        INSTANCE = this;
    }


    @Override
    public void onDestroy() {
        if (PRINT_LOG) {
            Log.i(TAG, "onDestroy");
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (PRINT_LOG) {
            Log.i(TAG, "onLowMemory");
        }
        super.onLowMemory();
    }

    @Override
    public void onRebind(final Intent intent) {
        if (PRINT_LOG) {
            Log.i(TAG, "onRebind intent = " + intent);
        }
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (PRINT_LOG) {
            Log.i(TAG, "onStartCommand intent = " + intent + " flags = " + flags + " startId = " + startId);
        }
        // START_STICKY asks the system to recreate the service after it is killed; intent, flags
        // and startId are only logged.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        if (PRINT_LOG) {
            Log.i(TAG, "onUnbind intent = " + intent);
        }
        // Returns the base class result, so onRebind is not requested for later binds.
        return super.onUnbind(intent);
    }
}
