package com.drasatia.map.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.estimote.coresdk.repackaged.okhttp_v2_2_0.com.squareup.okhttp.internal.Internal;
import com.drasatia.map.R;
import com.drasatia.map.util.InitHeadFooter;

import java.util.logging.Level;

/**
 * this class displays the welcome screen when open the app and start Login screen.
 */
public class Wellcome extends Activity implements Runnable {
    private Thread wellcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitHeadFooter.setHeadFooter(this);
        setContentView(R.layout.activity_wellcome);
        //thread start method
        wellcome = new Thread(this);
        // The delay runs on its own thread so the UI thread is not blocked while the splash screen
        // shows.
        wellcome.start();
    }

    //thread run method
    @Override
    public void run() {
        try {
            Thread.sleep(2000); //wait 2s to start login screen.
        } catch (InterruptedException e) {
            Internal.logger.log(Level.WARNING,"Interrupted!",e);
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        } finally {
            // Because this is in finally, the login screen opens even if the wait is interrupted,
            // unless the user has left the splash screen.
            if (!isFinishing()) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
