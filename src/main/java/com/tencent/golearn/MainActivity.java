/*
 * Forwards the activity to the SDK singleton right after the platform's own onCreate.
 */
package com.tencent.golearn;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.msdk.WeGame;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeGame.getInstance().onCreate(this);
    }
}
