/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers are not here), with only the
 * members that FacebookManager calls. Login, share and game-request dialogs start FacebookActivity
 * for a result; CallbackManager hands that result to the registered callback.
 */
package com.facebook.share.model;

public final class GameRequestContent {
    private final String message;

    private GameRequestContent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public static final class Builder {
        private String message;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message);
        }
    }
}
