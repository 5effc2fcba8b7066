/*
 * Robolectric tests drive the user list, location sharing and chat screens against a live socket
 * server, with extra sockets acting as other signed-in users. Each socket from connect pushes
 * every "new_mesage" and "stop_share" event it gets into the shared received queue, and tests poll
 * that queue to see what the app emitted. The partner field keeps the one long-lived socket per
 * test so the @After method can close it; the third user's socket is closed inline. users() signs
 * in and waits for both names before any test reads rows, because the list fills asynchronously.
 */
package com.drasatia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drasatia.map.Entity.User;
import com.drasatia.map.standin.Screens;
import com.drasatia.map.util.Constants;
import com.drasatia.map.views.MainActivity;
import com.drasatia.map.views.MainChat;
import com.drasatia.map.views.UserActivity;
import com.drasatia.map.views.Socket.Singleton;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTest {
    private static final String CHI = "chi.le@campus.example";
    private Socket partner;
    /**
     * Holds "event payload" strings from every socket made by connect, in arrival order; tests
     * poll it with a ten-second timeout so a missing event fails the test instead of hanging it.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    /** Another signed-in user's phone: a socket tied to their email. */
    private Socket connect(String email) throws Exception {
        IO.Options own = new IO.Options();
        // forceNew gives this socket its own connection rather than reusing a cached manager, so
        // the server sees a separate client from the app's own socket.
        own.forceNew = true;
        Socket socket = IO.socket(Constants.API_SOCKET, own);
        BlockingQueue<Boolean> connected = new LinkedBlockingQueue<>();
        socket.on(Socket.EVENT_CONNECT, args -> connected.add(true));
        // The loop variable is a fresh effectively final value each pass, so each listener labels
        // payloads with its own event name; args[0] is the payload.
        for (String event : new String[]{"new_mesage", "stop_share"}) {
            socket.on(event, args -> received.add(event + " " + args[0]));
        }
        socket.connect();
        // The username is emitted only once the connection is confirmed.
        assertTrue(connected.poll(10, TimeUnit.SECONDS));
        // Binding the socket to an email lets the server route events addressed to that email
        // here.
        socket.emit("change_username", new JSONObject().put("email", email).put("token", "t"));
        return socket;
    }

    @After
    public void disconnect() {
        // Tests that never call connect leave partner null.
        if (partner != null) {
            partner.disconnect();
        }
    }

    private static UserActivity users() throws Exception {
        signIn(AN);
        UserActivity users = start(UserActivity.class, new Intent());
        awaitNames(list(users), "binh.tran", "chi.le");
        return users;
    }

    private static ListView list(UserActivity users) {
        return (ListView) users.findViewById(R.id.listView_user);
    }

    @Test
    public void listsTheOtherUsersAndFiltersByEmail() throws Exception {
        UserActivity users = users();
        // Each row is the email's part before the @, the part after it, and the share button's
        // label.
        assertEquals(Arrays.asList(Arrays.asList("binh.tran", "drasatia.example", "share"),
                Arrays.asList("chi.le", "campus.example", "share")), rows(list(users)));
        ((EditText) users.findViewById(R.id.search_user)).setText("CAMPUS");
        awaitNames(list(users), "chi.le");
        ((EditText) users.findViewById(R.id.search_user)).setText("");
        awaitNames(list(users), "binh.tran", "chi.le");
        Screens.click(users, "Back");
        assertEquals(MainActivity.class.getName(), shadowOf(users).getNextStartedActivity().getComponent().getClassName());
        assertTrue(users.isFinishing());

        // With a token the server rejects, the list request fails and its status appears in the
        // dialog.
        withUnknownToken();
        start(UserActivity.class, new Intent());
        awaitDialog("401");
    }

    @Test
    public void sharingTellsThePageAndStoppingTellsThatUser() throws Exception {
        partner = connect(BINH);
        UserActivity users = users();
        // Row 0 is the partner; its share button, not the row, starts the map screen with the
        // partner's email and rqChat as the string "true".
        list(users).getAdapter().getView(0, null, list(users)).findViewById(R.id.share_location).performClick();
        Intent share = shadowOf(users).getNextStartedActivity();
        assertEquals(BINH, share.getStringExtra("emailShare"));
        assertEquals("true", share.getStringExtra("rqChat"));
        MainActivity main = start(MainActivity.class, share);
        // Once the map page loads, MainActivity passes the shared email to the page's
        // sendLocation.
        assertTrue(pageLoaded(main.findViewById(R.id.mapsvg)).last("sendLocation").contains("sendLocation(\"" + BINH + "\")"));

        UserActivity shared = start(UserActivity.class, shadowOf(main).getNextStartedActivity());
        // The map screen reopens the user list with the partner marked as sharing, so their button
        // now reads "Stop share".
        assertEquals(Arrays.asList("binh.tran", "drasatia.example", "Stop share"), rows(list(shared)).get(0));
        ((EditText) shared.findViewById(R.id.search_user)).setText("binh");
        awaitNames(list(shared), "binh.tran");
        ((EditText) shared.findViewById(R.id.search_user)).setText("");
        awaitNames(list(shared), "binh.tran", "chi.le");
        list(shared).getAdapter().getView(0, null, list(shared)).findViewById(R.id.share_location).performClick();
        // The partner receives stop_share carrying the signed-in user's email, the one who stops
        // sharing.
        assertEquals("stop_share {\"email\":\"" + AN + "\"}", received.poll(10, TimeUnit.SECONDS));
        List<User> listed = (List<User>) shadowOf(shared).getNextStartedActivity().getSerializableExtra("listUser");
        // The list handed on after stopping has the partner's share flag cleared.
        assertFalse(listed.get(0).isShare());
    }

    @Test
    public void chattingWithAUserAndNotificationsFromOthers() throws Exception {
        partner = connect(BINH);
        UserActivity users = users();
        // Tapping the row itself, not its share button, opens the chat.
        list(users).getAdapter().getView(0, null, list(users)).performClick();
        List<Emitter.Listener> listening = Singleton.getInstance().getmSocket().listeners("new_mesage");
        // Listener count before the chat opens; compared after destroy to show the chat removes
        // the listener it adds.
        int before = listening.size();
        // A controller, unlike start, lets the test pause, stop and destroy the chat later.
        ActivityController<MainChat> opened = Robolectric.buildActivity(MainChat.class, shadowOf(users).getNextStartedActivity()).setup();
        MainChat chat = opened.get();
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.messagesList);

        ((EditText) chat.findViewById(R.id.messageInput)).setText("Hello Binh");
        Screens.click(chat, "Send");
        assertEquals("", ((EditText) chat.findViewById(R.id.messageInput)).getText().toString());
        // The user's own messages hide the avatar with GONE.
        assertEquals(View.GONE, avatarOf(messages, "Hello Binh").getVisibility());
        String sent = received.poll(10, TimeUnit.SECONDS);
        // The assertion message is the whole payload, shown on failure.
        assertTrue(sent, sent.startsWith("new_mesage ") && sent.contains("\"message\":\"Hello Binh\"") && sent.contains("\"email\":\"" + AN + "\""));

        partner.emit("new_mesage", new JSONObject().put("email", BINH).put("receive", AN).put("message", "Hi An"));
        Screens.idleUntil("the partner's message", () -> Screens.texts(messages).contains("Hi An"));
        View avatar = avatarOf(messages, "Hi An");
        assertEquals(View.VISIBLE, avatar.getVisibility());
        avatar.performClick();
        assertEquals("Partner avatar click", ShadowToast.getTextOfLatestToast());

        Socket chi = connect(CHI);
        // A message from a third user while chatting with the partner is posted as a notification
        // titled with the sender's email and is not added to the open conversation, so the count
        // stays at two.
        chi.emit("new_mesage", new JSONObject().put("email", CHI).put("receive", AN).put("message", "Lunch?"));
        NotificationManager notifications = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        Screens.idleUntil("the notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(CHI, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications.getNotificationChannel(notification.getChannelId()).getImportance());
        assertEquals(2, messages.getAdapter().getItemCount());
        chi.disconnect();

        Screens.click(chat, "Attach");
        // Attach adds a third item to the conversation.
        assertEquals(3, messages.getAdapter().getItemCount());
        Screens.click(chat, "Back");
        assertEquals(UserActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        opened.pause().stop().destroy();
        assertEquals(before, Singleton.getInstance().getmSocket().listeners("new_mesage").size());
    }

    @Test
    public void theSocketsNotificationIsPosted() {
        // The socket singleton posts a notification whose text is the second argument, on a
        // channel of default importance.
        Singleton.getInstance().show_Notification("binh", "Are you there?");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Are you there?", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications.getNotificationChannel(notification.getChannelId()).getImportance());
    }

    /** The avatar beside the message shown with this text. */
    private static View avatarOf(RecyclerView messages, String text) {
        // Messages arrive asynchronously, so it waits for the text first; the avatar is then found
        // under the same parent as the text view.
        Screens.idleUntil("the message " + text, () -> Screens.texts(messages).contains(text));
        return ((View) Screens.withText(messages, text).getParent()).findViewById(R.id.messageUserAvatar);
    }
}
