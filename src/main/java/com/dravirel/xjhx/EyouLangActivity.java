/*
 * Shows the EyouLang language dialog as this screen's only UI, since no layout is set. On success
 * it starts AuthorizationActivity and finishes itself, so the launch order is language, then
 * permissions, then the player. The base context is wrapped the same way as in
 * AuthorizationActivity.
 */
package com.dravirel.xjhx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalbezo.gp.listener.OnLangListener;
import com.zalbezo.lang.EyouLang;
import com.zalbezo.lang.LanContextWrapper;
import com.zalbezo.tool.LogUtil;

public class EyouLangActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanContextWrapper.wrap(newBase));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EyouLang.init().showLangDialog(this, new OnLangListener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(EyouLangActivity.this, AuthorizationActivity.class);
                startActivity(intent);
                // Finishing drops the language screen from the back stack, so Back from the next
                // screen does not reopen it.
                finish();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResumeonResumeonResumeonResume");

    }
}
