/*
 * A one-to-one chat screen with the partner whose email arrives in the "receive" intent extra.
 * onCreate sets up the message list and input listeners, reads the signed-in user's email and
 * token, and subscribes onNewMessage to the socket's "new_mesage" event; onDestroy removes that
 * subscription. onSubmit sends typed text as a JSON payload on the same event name and adds it
 * locally as the user's own message. Incoming events from the current partner are added to the
 * list on the UI thread, and those from anyone else become a system notification.
 */
package com.drasatia.map.views;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drasatia.map.Entity.SingletonClass;
import com.drasatia.map.R;
import com.drasatia.map.util.InitHeadFooter;
import com.drasatia.map.views.Socket.Singleton;
import com.drasatia.map.views.fixtures.MessagesFixtures;
import com.drasatia.map.views.model.Message;
import com.drasatia.map.views.utils.AppUtils;
import com.github.nkzawa.emitter.Emitter;
import com.jaeger.library.StatusBarUtil;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class MainChat extends BaseMessagesActivity implements MessageInput.InputListener,
        MessageInput.AttachmentsListener,
        MessageInput.TypingListener {
    private TextView emailReceive;
    private MessagesList messagesList;
    /**
     * Starts this screen from any context with a bare intent, so no "receive" extra is set by this
     * path.
     */
    public void open(Context context) {
        Intent intent = new Intent(context, MainChat.class);
        context.startActivity(intent);
    }
    /**
     * The sender email, the partner email and the session token are filled in onCreate and copied
     * into every outgoing payload.
     */
    private String email;
    private String receive;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitHeadFooter.setHeadFooter(this);
        setContentView(R.layout.activity_main_chat );
        messagesList = (MessagesList) findViewById(R.id.messagesList);
        emailReceive = (TextView) findViewById(R.id.email_receive);
        // Must run after messagesList is looked up, because initAdapter attaches the adapter to
        // it.
        initAdapter();

        MessageInput input = (MessageInput) findViewById(R.id.input);
        input.setInputListener(this);
        input.setTypingListener(this);
        input.setAttachmentsListener(this);

        email = LoginActivity.authorizeUser.getEmail();
        token = SingletonClass.getInstance().getToken();
        // The partner's email decides both what the header shows and which incoming messages are
        // listed rather than notified.
        receive = (String) getIntent().getSerializableExtra("receive");
        emailReceive.setText(receive);
        // The same listener instance is passed to off() in onDestroy, so the field must not be
        // reassigned in between or the removal would not match.
        Singleton.getInstance().getmSocket().on("new_mesage",onNewMessage);
        // Turns off the translucent status bar and lets the window paint it, with dark icons on a
        // white background, before StatusBarUtil applies its own transparency.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.white));
        StatusBarUtil.setTransparent(this);
    }

    @Override
    protected void onDestroy() {
        // The socket outlives this screen, so its listener goes with the screen.
        Singleton.getInstance().getmSocket().off("new_mesage", onNewMessage);
        super.onDestroy();
    }
    /**
     * Every call posts notification id 1, so a newer message replaces the one already shown;
     * tapping it or its "Message" action opens MainActivity. Creating a channel that already
     * exists does not reset it, so the call can repeat for each message.
     */
    public void show_Notification(String title,String text) {
        Intent i = new Intent(getApplicationContext(),MainActivity.class);
        NotificationChannel notificationChannel = new NotificationChannel("MYCHANNEL","name",NotificationManager.IMPORTANCE_DEFAULT);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),1,i,0);
        Notification notification = new Notification.Builder(getApplicationContext(),"MYCHANNEL")
                .setContentText(text)
                .setContentTitle(title)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .addAction (android.R.drawable.sym_action_chat, "Message", pendingIntent)
                .setChannelId("MYCHANNEL")
                .setSmallIcon(android.R.drawable.sym_action_chat).build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
        notificationManager.notify(1,notification);
    }
    /**
     * Socket callbacks arrive off the main thread, so the handler moves to the UI thread before
     * touching the adapter or posting a notification.
     */
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first argument is expected to be a JSONObject carrying "email" and
                    // "message" strings.
                    JSONObject data = (JSONObject) args[0];
                    String email ;
                    String message;
                    try {
                        email = data.getString("email");
                        message = data.getString("message");
                        // Show messages from the current chat partner, notify about everyone else
                        if (receive.equalsIgnoreCase(email)){
                            // The false flag, against true in onSubmit, separates partner messages
                            // from the user's own; the second argument scrolls the list to the new
                            // entry.
                            messagesAdapter.addToStart(
                                    MessagesFixtures.getTextMessageSend(message, false), true);
                        }else {
                            show_Notification(email,message);
                        }
                    } catch (JSONException e) {
                        // A payload missing either key is dropped without any message to the user.
                        return;
                    }
                }
            });
        }
    };

    /**
     * Builds a payload of typeMessage "0", token, text, sender and receiver; String.valueOf writes
     * a null field as the text "null". Returning true lets MessageInput clear the box.
     */
    @Override
    public boolean onSubmit(CharSequence input) {
        String message = input.toString();
        JSONObject jsonObject = null;
        try {
            JSONObject sendMessage = new JSONObject();
            sendMessage.put("typeMessage", "0");
            sendMessage.put("token", String.valueOf(token));
            sendMessage.put("message", message);
            sendMessage.put("email", String.valueOf(email));
            sendMessage.put("receive", String.valueOf(receive));
            jsonObject = sendMessage;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Singleton.getInstance().getmSocket().emit("new_mesage",jsonObject);
        messagesAdapter.addToStart(
                MessagesFixtures.getTextMessageSend(input.toString(), true), true);
        return true;
    }

    @Override
    public void onAddAttachments() {
        // Only a local fixture image is added; nothing is sent over the socket.
        messagesAdapter.addToStart(MessagesFixtures.getImageMessage(), true);
    }

    private void initAdapter() {
        // The adapter draws messages whose user id equals "0" as outgoing, on the sender side.
        messagesAdapter = new MessagesListAdapter<>("0", imageLoader);
        messagesAdapter.enableSelectionMode(this);
        messagesAdapter.setLoadMoreListener(this);
        // Tapping a message avatar only shows a toast with that user's name.
        messagesAdapter.registerViewClickListener(R.id.messageUserAvatar,
                new MessagesListAdapter.OnMessageViewClickListener<Message>() {
                    @Override
                    public void onMessageViewClick(View view, Message message) {
                        AppUtils.showToast(MainChat.this,
                                message.getUser().getName() + " avatar click",
                                false);
                    }

                });
        messagesList.setAdapter(messagesAdapter);
    }

    /**
     * Typing events are received but trigger nothing.
     */
    @Override
    public void onStartTyping() {
    }

    @Override
    public void onStopTyping() {
    }

    /**
     * Opens UserActivity on top of the stack; this chat stays open beneath it.
     */
    public void backToMain(View view) {
        Intent i = new Intent(MainChat.this,UserActivity.class);
        startActivity(i);
    }
}
