// Stand-in for the outside side bar module's settings screen: a plain screen with its title.
package com.launcher.sidebar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class SiderBarConfigActivity extends Activity {
    public static void a(Context context) {
        Intent intent = new Intent(context, SiderBarConfigActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Side bar");
        setContentView(text);
    }
}
