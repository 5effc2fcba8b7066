/*
 * Keeps one socket.io connection to the chat server for the whole process, opened when the static
 * instance is built. LoginActivity calls change_username after sign-in, and stopShare reports the
 * end of location sharing. Both read LoginActivity.authorizeUser and the SingletonClass token, so
 * both need a signed-in user. show_Notification posts a chat notification that opens MainActivity.
 */
package com.drasatia.map.views.Socket;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.estimote.coresdk.common.config.EstimoteSDK;
import com.drasatia.map.Entity.SingletonClass;
import com.drasatia.map.views.LoginActivity;
import com.drasatia.map.util.Constants;
import com.drasatia.map.views.MainActivity;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class Singleton {
    private static Singleton instance = new Singleton();


    private Socket mSocket;

    private String mess = "";

    public Singleton() {
        init();
    }

    public static Singleton getInstance() {
        return instance;
    }

    public Socket getmSocket() {
        return mSocket;
    }

    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

        }
    };

    private void init() {
        try {
            // If API_SOCKET is not a valid URI, the exception is only logged and mSocket stays
            // null.
            mSocket = IO.socket(Constants.API_SOCKET);
            mSocket.connect();
        } catch (URISyntaxException e) {
            Log.d("URISyntaxException", e + "");
        }
    }

    public void OnlistenSendMessage() {
        mSocket.on("new_mesage", onNewMessage);
    }


    /**
     * This needs EstimoteSDK initialized for its application context, which
     * MainApplication.onCreate does. The fixed id 1 makes each call replace the previous
     * notification; tapping it or its Message action opens MainActivity.
     */
    public void show_Notification(String title, String mess) {
        String NOTIFICATION_CHANNEL_ID = "MYCHANNEL";
        Intent intent = new Intent(EstimoteSDK.getApplicationContext(), MainActivity.class);
        String channelName = "name";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        PendingIntent pIntent = PendingIntent.getActivity(EstimoteSDK.getApplicationContext(), 1, intent, 0);
        Notification notification = new Notification.Builder(EstimoteSDK.getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setContentText(mess).setContentTitle(title).setWhen(System.currentTimeMillis()).setContentIntent(pIntent)
                .addAction(android.R.drawable.sym_action_chat, "Message", pIntent)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_chat).build();
        NotificationManager notificationManager = (NotificationManager) EstimoteSDK.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before notify; creating it again with the same id does not add a
        // second channel.
        notificationManager.createNotificationChannel(chan);
        notificationManager.notify(1, notification);
    }

    public void change_username() {
        // JSONObject.quote escapes the email and the token, so quotes or backslashes in them still
        // parse as one string each; the lenient parser accepts the unquoted keys.
        String mes = "{typeMessage: '0',email:" + JSONObject.quote(LoginActivity.authorizeUser.getEmail()) + ",token:" + JSONObject.quote(SingletonClass.getInstance().getToken()) + "}";
        JSONObject object = null;
        try {
            object = new JSONObject(mes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("change_username", object);
    }

    public void stopShare(String stopShare) {
        String email = LoginActivity.authorizeUser.getEmail();
        // Names both sides of the share: email is the signed-in user and emailTopShare is the user
        // passed in.
        String mes = "{typeMessage: '2',token:" + JSONObject.quote(SingletonClass.getInstance().getToken()) + ",emailTopShare:" + JSONObject.quote(stopShare) + ",email:" + JSONObject.quote(email) + "}";
        JSONObject object = null;
        try {
            object = new JSONObject(mes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("stop_share", object);
    }
}
