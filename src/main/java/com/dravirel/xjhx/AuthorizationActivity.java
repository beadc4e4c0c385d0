/*
 * Runs the permission step of the launch flow. The screen goes full-screen with no title bar, and
 * its base context is passed through LanContextWrapper. It then shows the EyouPermission dialog.
 * On success it opens UnityPlayerActivity and finishes itself. On failure the listener does
 * nothing, so this screen stays open. IronSourceManager is initialised in the same onCreate.
 */
package com.dravirel.xjhx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.ironsourcesdk.IronSourceManager;
import com.zalbezo.lang.LanContextWrapper;
import com.zalbezo.permission.EyouPermission;

public class AuthorizationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before any content is set, which is why
        // this comes straight after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Log.i("SDKDelegate", "AuthorizationActivity onCreate...");
        EyouPermission.init().showPermissionDialog(this, new OnPermissionListener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(AuthorizationActivity.this, UnityPlayerActivity.class);
                startActivity(intent);
                // Finishing here takes this screen off the back stack, so Back from the player
                // does not come back to the permission step.
                finish();
            }

            @Override
            public void onFail() {

            }
        });
        // This runs as soon as showPermissionDialog returns, not from the listener, so it happens
        // whichever way the dialog ends.
        IronSourceManager.getInstance().init(this);
    }

    private void StartMainActivity()
    {
        Intent intent = new Intent(this, UnityPlayerActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanContextWrapper.wrap(newBase));
    }

}
