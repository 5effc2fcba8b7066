/*
 * Runs the authorization code sign-in. signIn opens the browser at the authorization endpoint. The
 * redirect comes back through onCreate or onNewIntent to handleRedirect, which posts the code for
 * a token; getUserInfo then fetches the user's info with that token. On success it sets the static
 * authorizeUser and the SingletonClass token, which later requests and the chat socket read, and
 * opens MainActivity. SignOutListener clears both.
 */
package com.drasatia.map.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.drasatia.map.Entity.AuthorizeUser;
import com.drasatia.map.Entity.SingletonClass;
import com.drasatia.map.R;
import com.drasatia.map.util.Constants;
import com.drasatia.map.util.InitHeadFooter;
import com.drasatia.map.util.StatusResponseHandler;
import com.drasatia.map.util.ViewDialog;
import com.drasatia.map.views.Socket.Singleton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in through the sign-in server's authorization code flow: the browser signs the user in and
 * redirects to URL_SCHEMA with a code, which this screen trades for a token and the user's info.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * The signed-in user; null until sign-in and after sign-out.
     */
    public static AuthorizeUser authorizeUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitHeadFooter.setHeadFooter(this);
        setContentView(R.layout.activity_login);
        // A plain launch has no redirect data, so handleRedirect returns at once; a redirect that
        // starts a new instance is handled here.
        handleRedirect(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the redirect that reached this existing instance;
        // it is then handled as in onCreate.
        setIntent(intent);
        handleRedirect(intent);
    }

    /**
     * Opens the sign-in server's page in the browser.
     */
    public void signIn(View view) {
        // response_type code asks for a one-time code on the redirect rather than a token; the
        // token request must send this same redirect_uri.
        Uri uri = Uri.parse(Constants.BASE_SERVICE_URL + Constants.AUTH_SERVICE_PATH).buildUpon()
                .appendQueryParameter("client_id", Constants.CLIENT_ID)
                .appendQueryParameter("redirect_uri", Constants.URL_SCHEMA)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", "openid")
                .build();
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void handleRedirect(Intent intent) {
        Uri data = intent.getData();
        // Intents with no data, or with a URI outside URL_SCHEMA, are not sign-in redirects and
        // are ignored.
        if (data == null || !data.toString().startsWith(Constants.URL_SCHEMA)) {
            return;
        }
        String code = data.getQueryParameter("code");
        // Without a code the server reports an error parameter instead; String.valueOf shows a
        // missing one as null.
        if (code == null) {
            new ViewDialog().showDialog(this, String.valueOf(data.getQueryParameter("error")));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        params.put("client_id", Constants.CLIENT_ID);
        params.put("redirect_uri", Constants.URL_SCHEMA);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constants.API_TIMEOUT);
        client.post(Constants.BASE_SERVICE_URL + Constants.TOKENT_SERVICE_PATH, params, new StatusResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only access_token is read; a reply without it throws JSONException and the
                    // dialog shows its message.
                    getUserInfo(response.getString("access_token"));
                } catch (JSONException e) {
                    new ViewDialog().showDialog(LoginActivity.this, e.getLocalizedMessage());
                }
            }
        });
    }

    private void getUserInfo(final String token) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", String.format("Bearer %s", token));
        client.setTimeout(Constants.API_TIMEOUT);
        client.get(Constants.BASE_SERVICE_URL + Constants.USER_SERVICE_PATH, new StatusResponseHandler(LoginActivity.this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // If email, name or phone_number is missing, getString throws before anything
                    // is stored, so the user stays signed out.
                    authorizeUser = new AuthorizeUser(response.getString("email"),
                            response.getString("name"), response.getString("phone_number"));
                    // The user and the token must both be set before change_username, which reads
                    // them to build the socket message.
                    SingletonClass.getInstance().setToken(token);
                    // Ties the chat socket to this user, so that messages for them reach this device.
                    Singleton.getInstance().change_username();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // finish drops the sign-in screen, so back from the map does not return to it.
                    finish();
                } catch (JSONException e) {
                    new ViewDialog().showDialog(LoginActivity.this, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Signs out: forgets the user and the token, opens the sign-in screen and closes the screen it
     * came from.
     */
    public static class SignOutListener implements View.OnClickListener {
        private final Activity activity;

        public SignOutListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The user and the token are cleared before the sign-in screen starts, so it opens
            // signed out; finish then closes the calling screen.
            authorizeUser = null;
            SingletonClass.getInstance().setToken(null);
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
        }
    }
}
