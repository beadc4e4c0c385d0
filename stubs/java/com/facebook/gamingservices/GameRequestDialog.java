/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers are not here), with only the
 * members that FacebookManager calls. Login, share and game-request dialogs start FacebookActivity
 * for a result; CallbackManager hands that result to the registered callback.
 */
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * Invites friends; the result's "request" extra is the request id, "to" the recipients.
 */
public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    private static final int REQUEST_CODE = 64208;

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    protected Intent request(GameRequestContent content) {
        return new Intent().putExtra("message", content.getMessage());
    }

    @Override
    protected Result result(Intent data) {
        return new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to"));
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
