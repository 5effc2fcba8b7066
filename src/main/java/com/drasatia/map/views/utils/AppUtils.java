package com.drasatia.map.views.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

public class AppUtils {
    public static void showToast(final Context context, final int message, final boolean isLong) {
        showToast(context, context.getString(message), isLong);
    }

    public static void showToast(final Context context, final String message, final boolean isLong) {
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    //check bluetooth is on
    public static boolean isBluetoothAvailable() {
        boolean bluetoothAvailable = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            bluetoothAvailable = bluetoothAdapter.isEnabled();
        }
        return bluetoothAvailable;
    }

   //this is a message notification when bluetooth is off
    public static void checkBluetooth(Intent intent, Context context) {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
            // The state this broadcast tells of: turning off and then off come as two broadcasts,
            // and the warning is shown once, for off.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, defaultAdapter.getState()) == BluetoothAdapter.STATE_OFF) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Your device doesn't support the Compass.").setCancelable(false).setPositiveButton("OK", null);
                AlertDialog alert = builder.show();
            }
        }
    }
}
