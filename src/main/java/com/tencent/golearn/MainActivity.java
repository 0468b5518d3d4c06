package com.tencent.golearn;

import android.app.Activity;

public class MainActivity extends Activity {
}
