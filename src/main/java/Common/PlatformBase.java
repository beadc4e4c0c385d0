/*
 * Base for the platform SDKs that EngineActivity drives: it forwards lifecycle calls to empty
 * hooks that a subclass overrides. It also declares four by-name calls, returning nothing, a
 * Boolean, an int or a String.
 */
package Common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The engine's view of the platform SDK. It starts with no base context; the EngineActivity hands
 * it one through attachBaseContext and then uses the base it ends up with.
 */
public abstract class PlatformBase extends ContextWrapper {
    protected EngineActivity mActivity;

    public PlatformBase() {
        // ContextWrapper accepts a base only once, so this null is replaced by the single
        // attachBaseContext call from EngineActivity.
        super(null);
    }

    public void Init(EngineActivity activity) {
        mActivity = activity;
    }

    public abstract void callMethodCallback(String method_name, String param_data);

    public abstract Boolean CallBoolFunc(String method_name, String methon_param);

    public abstract int CallIntFunc(String method_name, String methon_param);

    public abstract String CallStringFunc(String method_name, String methon_param);

    @Override
    protected void attachBaseContext(Context base) {
        // Overridden so that EngineActivity, in the same package, may call this protected method.
        super.attachBaseContext(base);
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
