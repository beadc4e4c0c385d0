/*
 * Runs a storage-permission prompt: constructing the class builds and shows a full-screen,
 * non-cancelable dialog, and its next button asks XXPermissions for write and read external
 * storage. A full grant calls the listener's onSuccess, clears the PermissionFail preference and
 * dismisses. A partial grant or a plain denial opens a rationale dialog whose button requests
 * again, and a permanent denial offers the settings page or closing the app. The back key and the
 * close button bypass the request: one opens an exit confirmation, the other reports success
 * directly.
 */
package com.zalbezo.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbezo.frame.MaterialDialog;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.tool.LogUtil;
import com.zalbezo.tool.MResource;
import com.zalbezo.tool.SharedPreferencesUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class PermissionDialog {


    TextView closeButton;
    /**
     * Reacts to the first back-key event only, since a held key repeats with a rising repeat
     * count. Returning false leaves default handling in place, but the dialog is not cancelable,
     * so the back key still does not close it; it only adds the exit confirmation.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // 按返回键触发
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                showExitDialog();
            }
            return false;
        }
    };
    private ImageView logoSmall;
    private ImageView logo;
    private Activity activity;
    private Dialog dialog;
    private OnPermissionListener listener;
    private MaterialDialog materialDialog;

    /**
     * Builds and shows the dialog at once, so creating an instance is enough to display it.
     * activity and listener must be set before buildDialog runs, because its click handlers use
     * them.
     */
    public PermissionDialog(Activity activity, OnPermissionListener listener, String[] permissions) {
        this.activity = activity;
        this.listener = listener;
        buildDialog();
    }

    /**
     * Clears the field after dismissing, so a second call does nothing.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    private void buildDialog() {
        // Style, layout, view and string IDs are looked up by resource name through MResource at
        // runtime instead of through R constants.
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));

        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Android requires the no-title feature to be requested before setContentView, so this
        // order must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_permission_start"));
        dialog.setCancelable(false);
        dialog.setOnKeyListener(keyListener);
        int uiOptions;
        // IMMERSIVE_STICKY exists from KitKat on and keeps the bars hidden, letting a swipe show
        // them briefly. Older versions fall back to LOW_PROFILE, which only dims them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // The dialog has its own window, so the flags are set on its decor view to keep it full
        // screen.
        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        dialog.setCancelable(false);

        // Created once and reused by showExitDialog each time the back key is pressed.
        materialDialog = new MaterialDialog(activity);

        // Next starts the first runtime request; later requests come only from the rationale
        // dialog.
        RelativeLayout nextButton = dialog.findViewById(MResource.getIdByName(activity, "id", "btn_next"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClicked();
            }
        });
        closeButton = dialog.findViewById(MResource.getIdByName(activity, "id", "btn_close"));
        // Close reports success to the listener without requesting anything, so the caller
        // continues even if storage is not granted.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSuccess();
                dialog.dismiss();
            }
        });
        logoSmall = dialog.findViewById(MResource.getIdByName(activity, "id", "iv_logo_sm"));
        logo = dialog.findViewById(MResource.getIdByName(activity, "id", "iv_logo"));
        // Both logos stay visible only when the zalbezo_type string contains "eyou". INVISIBLE
        // keeps their layout space.
        if (!activity.getResources().getString(MResource.getIdByName(activity, "string", "zalbezo_type")).contains("eyou")) {
            logoSmall.setVisibility(View.INVISIBLE);
            logo.setVisibility(View.INVISIBLE);
        }
        dialog.show();
    }


    /**
     * Runs when every requested permission is granted: it notifies the listener, records
     * PermissionFail as false in shared preferences, then closes the dialog.
     */
    public void onPermissionGranted() {
        if (listener != null) {
            listener.onSuccess();
        }
        SharedPreferencesUtils.setParam(activity, "PermissionFail", false);
        dismiss();
    }

    /**
     * Requests both storage permissions in one call and routes the result: allGranted leads to
     * onPermissionGranted, and anything less leads to a follow-up dialog.
     */
    private void requestPermissions() {
        XXPermissions.with(activity)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        // If, for example, only read access comes back granted, allGranted is
                        // false and the user is asked again through the rationale dialog.
                        if (allGranted) {
                            LogUtil.d("获取权限成功");
                            onPermissionGranted();
                        } else {
                            LogUtil.d("获取部分权限成功，但部分权限未正常授予");
                            showRationaleDialog(activity.getString(MResource.getIdByName(activity, "string", "permission_message_permission_rationale")),
                                    activity.getString(MResource.getIdByName(activity, "string", "permission_resume")));
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // doNotAskAgain means the system will no longer show its prompt, so the
                        // only way forward is the settings page for the denied permissions passed
                        // on below.
                        if (doNotAskAgain) {
                            LogUtil.d("被永久拒绝授权，请手动授予录音和日历权限");
                            showDeniedDialog(
                                    activity.getString(MResource.getIdByName(activity, "string", "permission_message_permission_failed")),
                                    activity.getString(MResource.getIdByName(activity, "string", "permission_setting")),
                                    activity.getString(MResource.getIdByName(activity, "string", "permission_cancel")),
                                    permissions);
                        } else {
                            LogUtil.d("获取录音和日历权限失败");
                            // A denial the system can still ask about again goes back through the
                            // rationale dialog.
                            showRationaleDialog(activity.getString(MResource.getIdByName(activity, "string", "permission_message_permission_rationale")),
                                    activity.getString(MResource.getIdByName(activity, "string", "permission_resume")));
                        }
                    }
                });
    }

    /**
     * Reconfigures the shared confirmation dialog on each call. The positive button only closes it
     * and leaves the permission dialog open; the negative button ends the app's own process at
     * once.
     */
    private void showExitDialog() {
        if (materialDialog != null) {
            materialDialog.setCanceledOnTouchOutside(true)
                    .setTitle(activity.getString(MResource.getIdByName(activity, "string", "exit_tip")))
                    .setMessage(activity.getString(MResource.getIdByName(activity, "string", "exit_message")))
                    .setCanceledOnTouchOutside(true)
                    .setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "exit_positive_button")), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            materialDialog.dismiss();
                        }
                    })
                    .setNegativeButton(activity.getString(MResource.getIdByName(activity, "string", "exit_negative_button")),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    materialDialog.dismiss();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            });
            materialDialog.show();
        }
    }

    private void onNextClicked() {
        requestPermissions();
    }

    /**
     * Shown on permanent denial. The positive button opens the settings page for the given
     * permissions and leaves the permission dialog open, so next can be tapped again on return.
     * The negative button finishes the activity and then kills the process.
     */
    private synchronized void showDeniedDialog(String message, String positiveText, String negativeText, List<String> permissions) {
        final MaterialDialog deniedDialog = new MaterialDialog(activity);
        deniedDialog
                .setCanceledOnTouchOutside(true)
                .setMessage(message)
                .setCanceledOnTouchOutside(true)
                .setPositiveButton(positiveText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deniedDialog.dismiss();
                        XXPermissions.startPermissionActivity(activity, permissions);
                    }
                })
                .setNegativeButton(negativeText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deniedDialog.dismiss();
                        activity.finish();
                        // The click handler runs on the UI thread, so runOnUiThread runs the kill
                        // immediately after finish is requested.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                    }
                });
        deniedDialog.show();
    }

    /**
     * Offers only a retry: its button requests the permissions again, so the cycle of denial,
     * rationale and request repeats until a full grant or a permanent denial. Touching outside
     * just closes it and leaves the permission dialog with its next button.
     */
    private synchronized void showRationaleDialog(String message, String positiveText) {
        final MaterialDialog rationaleDialog = new MaterialDialog(activity);
        rationaleDialog
                .setCanceledOnTouchOutside(true)
                .setMessage(message)
                .setCanceledOnTouchOutside(true)
                .setPositiveButton(positiveText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rationaleDialog.dismiss();
                        requestPermissions();
                    }
                });
        rationaleDialog.show();
    }
}
