/*
 * Shows a modal, title-less dialog built from the dialog layout, with a message and one button
 * that dismisses it. EventActivity passes HTTP status codes as text, and a few of them are turned
 * into readable messages here.
 */
package com.drasatia.map.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drasatia.map.R;

public class ViewDialog {

    public void showDialog(Activity activity, String msg){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key and outside touches do nothing and only the button
        // closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
        // Switching on a String throws NullPointerException if msg is null. "404" and "0" get
        // fixed texts, and any other message is shown as given.
        switch (msg){
            case "404" :
                text.setText("API not found");
                break;
            case "0" :
                text.setText("Not connected to the internet");
                break;
            default: text.setText(msg);
        }
        Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
