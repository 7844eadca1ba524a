// Stand-in for the ad SDK's TTDelegateActivity: gives the download module the app context, keeps
// the intent in a and calls a() when created.
package com.ss.android.downloadlib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import b.i.a.c.g$y;

public class TTDelegateActivity extends Activity {
    protected Intent a;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g$y.init(getApplicationContext());
        a = getIntent();
        a();
    }

    public void a() {}
}
