/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers are not here), with only the
 * members that FacebookManager calls. Login, share and game-request dialogs start FacebookActivity
 * for a result; CallbackManager hands that result to the registered callback.
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
