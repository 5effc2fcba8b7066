/*
 * Shows the signed-in user's full name, email and phone number, taken from
 * LoginActivity.authorizeUser. The logout view is handled by LoginActivity.SignOutListener, and
 * signOut opens the login screen and closes this one.
 */
package com.drasatia.map.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.drasatia.map.R;
import com.drasatia.map.util.InitHeadFooter;

/**
 * display user infor
 */
public class UserInfo extends AppCompatActivity {

    private TextView UserName , nameUser, email ,Phone_number,logout;
    private static final String FILE_NAME = "UserName.txt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitHeadFooter.setHeadFooter(this);
        setContentView(R.layout.user_infor);

        UserName = (TextView) findViewById(R.id.UserName);
        nameUser = (TextView) findViewById(R.id.name_user);
        email =(TextView) findViewById(R.id.email);
        Phone_number = (TextView) findViewById(R.id.phone_number);
        logout=(TextView) findViewById(R.id.LogOut);

        // The full name fills both the name_user and UserName views.
        nameUser.setText(LoginActivity.authorizeUser.getFullName());
        UserName.setText(LoginActivity.authorizeUser.getFullName());
        email.setText(LoginActivity.authorizeUser.getEmail());
        Phone_number.setText(LoginActivity.authorizeUser.getPhone_number());
        logout.setOnClickListener(new LoginActivity.SignOutListener(this));

    }

    /**
     * this method allows back to main activity
     */
    public void backToMain(View v) {
        // Only closes this screen, which returns to the screen beneath it.
        finish();
    }


    public void signOut(View view){
        // Opens the login screen and closes this one.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
