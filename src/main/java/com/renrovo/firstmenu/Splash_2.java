package com.renrovo.firstmenu;

import android.app.Activity;
import android.os.Bundle;

import com.renrovo.R;

public class Splash_2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_2);

        // Sleeps 8000 ms (8 s) on a separate thread, so the UI thread stays free to draw the
        // splash layout, then closes, so that the menu that opened it shows again.
        new SleepThread().start();
    }

    class SleepThread extends Thread {
        @Override
        public void run() {
            try{
                sleep(8000);
                finish();
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }
}
