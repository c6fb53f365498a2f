// Stand-in for the com.ihs framework's Activity base: an AppCompatActivity.
package com.ihs.app.framework.a;

import android.support.v7.app.AppCompatActivity;

public class b_2 extends AppCompatActivity {
}
