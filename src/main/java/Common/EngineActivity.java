/*
 * Hosts the engine on Android and relays its lifecycle to the PlatformBase that the subclass
 * constructor supplies. The platform gets the base context before the activity does, and Init once
 * onCreate has run. After that it gets each lifecycle and result callback right after the
 * framework's own handling. Its onDestroy hook runs only for a real teardown, not for a
 * configuration-change restart.
 */
package Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game activity: it owns the platform SDK handed in by the subclass and forwards every
 * lifecycle call to it.
 */
public class EngineActivity extends Activity {
    private final PlatformBase platform;

    /**
     * The platform is fixed for the activity's life, and every callback dereferences it, so a
     * subclass must pass a non-null one.
     */
    public EngineActivity(PlatformBase platform) {
        this.platform = platform;
    }

    public PlatformBase getPlatform() {
        return platform;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The platform is attached first so that the base it ends up holding, not the raw one,
        // becomes the activity's base.
        platform.attachBaseContext(base);
        super.attachBaseContext(platform.getBaseContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init follows super.onCreate, so the platform's mActivity is null before this point.
        platform.Init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        platform.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        platform.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        platform.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        platform.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        platform.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation or other configuration change destroys and recreates the activity; skipping
        // the hook then keeps the platform SDK alive.
        if (!isChangingConfigurations()) {
            platform.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        platform.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        platform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        platform.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        platform.onWindowFocusChanged(hasFocus);
    }
}
