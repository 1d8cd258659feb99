/*
 * Stand-in for Twitter Kit's tweet composer: builds the intent that would open it.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity {

    public static class Builder {
        private final Intent intent = new Intent("com.twitter.sdk.android.tweetcomposer.COMPOSE");

        public Builder(Context context) {
        }

        public Builder session(TwitterSession session) {
            // Stores the user id; Twitter Kit stores the auth token, rejecting a null session.
            intent.putExtra("user_id", session.getUserId());
            return this;
        }

        public Builder image(Uri image) {
            intent.putExtra("image", image);
            return this;
        }

        public Builder text(String text) {
            intent.putExtra("text", text);
            return this;
        }

        public Intent createIntent() {
            return intent;
        }
    }
}
