/*
 * Lists users by email for opening a chat or toggling location sharing. Each row shows the part
 * before '@' as the name, the domain below it, and a label reading "Stop share" or "share" taken
 * from the user's share flag. Tapping the label flips that flag and opens MainActivity with the
 * whole user list; tapping elsewhere on the row opens MainChat for that email.
 */
package com.drasatia.map.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasatia.map.Entity.User;
import com.drasatia.map.R;
import com.drasatia.map.views.MainActivity;
import com.drasatia.map.views.MainChat;
import com.drasatia.map.views.Socket.Singleton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdapterListUser extends BaseAdapter {
    private List<User> users;
    private String emailReceive;
    private int layout;
    private Activity context;

    public AdapterListUser(Activity context, int layout, List<User> users) {
        this.context = context;
        // Requires an ArrayList; the shallow copy still holds the caller's User objects, so
        // setShare changes made on click are visible through the caller's list too.
        this.users = (List<User>) ((ArrayList<User>) users).clone();
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            v = inflater.inflate(layout, null);
        }

        TextView name = (TextView) v.findViewById(R.id.name_user);
        TextView emailTxt = (TextView) v.findViewById(R.id.email);
        TextView shareLocation = (TextView) v.findViewById(R.id.share_location);

        String email = users.get(position).getEmail();
        emailReceive = email;
        String share;
        if (users.get(position).isShare()) {
            share = "Stop share";
            shareLocation.setText(share);
        } else {
            share = "share";
            shareLocation.setText(share);
        }

        // An email with no '@' yields a single element, so reading index 1 throws and the domain
        // text falls back to empty.
        String[] separated = email.split("@");
        name.setText(separated[0]);
        try {
            emailTxt.setText(separated[1]);
        } catch (Exception e) {
            emailTxt.setText("");
        }
        shareLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainActivity.class);
                // When sharing was on, it is stopped through Singleton.stopShare and no emailShare
                // extra is sent; when it was off, the email travels as emailShare. Both paths add
                // rqChat and the list, which the Serializable cast accepts because it is the
                // ArrayList copy.
                if (users.get(position).isShare()) {
                    users.get(position).setShare(false);
                    Singleton.getInstance().stopShare(users.get(position).getEmail());
                } else {
                    users.get(position).setShare(true);
                    intent.putExtra("emailShare", users.get(position).getEmail());
                }
                intent.putExtra("rqChat", "true");
                intent.putExtra("listUser", (Serializable) users);
                context.startActivity(intent);
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainChat.class);
                intent.putExtra("receive", email);
                context.startActivity(intent);
            }
        });
        return v;
    }
}
