/*
 * Shows a list of user accounts and filters it by email as the user types. The list comes from the
 * "listUser" intent extra when one is passed; otherwise it is fetched from the server with the
 * stored bearer token. The full list lives in users and each search rebuilds filteredUsers from
 * it. Every list change sets a new AdapterListUser on the ListView, and server or parse failures
 * are shown in a ViewDialog.
 */
package com.drasatia.map.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.estimote.coresdk.repackaged.okhttp_v2_2_0.com.squareup.okhttp.internal.Internal;
import com.drasatia.map.Adapter.AdapterListUser;
import com.drasatia.map.Entity.SingletonClass;
import com.drasatia.map.Entity.User;
import com.drasatia.map.R;
import com.drasatia.map.util.Constants;
import com.drasatia.map.util.InitHeadFooter;
import com.drasatia.map.util.ViewDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Display list of users
 */
public class UserActivity extends AppCompatActivity {

    private ListView listViewUser;
    private EditText searchUser;
    /**
     * users holds the full list, passed in or loaded from the server. filteredUsers holds the current filter result
     * and is cleared at the start of each search.
     */
    private List<User> users = new ArrayList<>();
    private List<User> filteredUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitHeadFooter.setHeadFooter(this);
        setContentView(R.layout.activity_user);
        listViewUser = (ListView) findViewById(R.id.listView_user);
        searchUser = (EditText) findViewById(R.id.search_user);
        List<User> listUserSelect = (List<User>) getIntent().getSerializableExtra("listUser");
        if (listUserSelect != null) {
            // The passed-in list becomes the base list, so later searches filter it rather than a
            // server copy.
            users = listUserSelect;
            AdapterListUser adapter = new AdapterListUser(this, R.layout.adapter_list_user, listUserSelect);
            listViewUser.setAdapter(adapter);
        } else {
            getDataListUser();
        }
        searchUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text filters the list; clearing the box puts the whole users list
                // back.
                if (!s.toString().equals("") && !s.toString().isEmpty()) {
                    searchItem(s.toString());
                } else {
                    AdapterListUser adapter = new AdapterListUser(UserActivity.this, R.layout.adapter_list_user, users);
                    listViewUser.setAdapter(adapter);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * this method is used to filter users by email
     *
     * @param textToSearch text to look for in the email of user
     */
    public void searchItem(String textToSearch) {
        // filteredUsers is reused, so it is emptied first; otherwise matches from the previous
        // search would remain.
        filteredUsers.clear();
        for (User user : users) {
            // The match is case-insensitive and ignores outer spaces on both sides: " Ann "
            // matches an email starting with "ANNA", because both become "ann" and "anna...".
            if (user.getEmail().trim().toLowerCase().contains(textToSearch.trim().toLowerCase())) {
                filteredUsers.add(user);
            }
        }
        AdapterListUser adapter = new AdapterListUser(this, R.layout.adapter_list_user, filteredUsers);
        listViewUser.setAdapter(adapter);
    }

    private void getDataListUser() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The endpoint is the server base, then "/tool_api", then the list-user path from
        // Constants.
        String url = Constants.API_SERVER + "/tool_api" + Constants.API_LIST_USER;
        String Email = LoginActivity.authorizeUser.getEmail();
        // The request carries the session token as "Bearer <token>" and the signed-in user's email
        // as a separate header.
        client.addHeader("Authorization", String.format("Bearer %s", SingletonClass.getInstance().getToken()));
        client.addHeader("email", Email);
        client.setTimeout(Constants.API_TIMEOUT); // 10 seconds
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        // The id arrives as a string; a non-numeric value throws
                        // NumberFormatException. Users added before that failure stay in users,
                        // but the adapter is not refreshed.
                        int id_user = Integer.parseInt(jsonObject.getString("id"));
                        String mail = jsonObject.getString("email");
                        // The signed-in user is left out of their own list.
                        if (!mail.equals(LoginActivity.authorizeUser.getEmail())) {
                            User user = new User(id_user, mail, false);
                            // Duplicates are skipped as User's equals decides, so a repeated entry
                            // in the response is added once.
                            if (!users.contains(user)) {
                                users.add(user);
                            }
                        }

                    }
                    AdapterListUser adapter = new AdapterListUser(UserActivity.this, R.layout.adapter_list_user, users);
                    listViewUser.setAdapter(adapter);
                } catch (JSONException | NumberFormatException e) {
                    // A parse error is logged and its message is shown to the user.
                    Internal.logger.info("" + e);
                    new ViewDialog().showDialog(UserActivity.this, e.getLocalizedMessage());
                }
            }

            // The three failure overloads cover JSON array, JSON object and plain-text error
            // bodies; each one shows only the HTTP status code.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showError(statusCode);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                Log.d("test", "retry");
            }
        });
    }

    /**
     * Display the status code as an error message
     *
     * @param status code status if execute http request
     */
    public void showError(int status) {
        ViewDialog alert = new ViewDialog();
        String code = String.valueOf(status);
        // The dialog shows the code as bare digits, for example "401".
        alert.showDialog(UserActivity.this, code);
    }

    /**
     * this method allows back to main activity
     */
    public void backToMain(View view) {
        // Opens MainActivity and closes this screen so it is not left on the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();

    }

}
