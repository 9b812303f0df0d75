/*
 * Reacts to a broadcast carrying a "referrer" string extra. When that extra is non-empty, it
 * stores a fixed code in the app's private preferences, whatever the referrer's value, and logs
 * the referrer.
 */
package com.tortaren.chat.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tortaren.chat.main.MainApplication;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String refer = intent.getStringExtra("referrer");
        Log.e("InstallReferrer","install referrer:" + refer);

        // A missing or empty referrer leaves the preference untouched. apply writes the preference
        // asynchronously.
        if (refer!=null&&refer.length()>0) {
            MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                    Context.MODE_PRIVATE)
                    .edit().putString("sp_hiyou_user_refferrelease", "C10002").apply();

            Log.e("InstallReferrer","install referrer:" + refer);
        }

    }
}
