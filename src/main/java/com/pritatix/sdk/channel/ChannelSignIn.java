/*
 * Puts five outside sign-in services behind one shape. A fixed table of shared instances is
 * searched by name or type. signIn answers later through Listener with a User whose token the
 * SDK's server checks, while signOut and signedInUser act on each service's own session.
 * onActivityResult gives every result to every channel: GooglePlay, Facebook and QQ forward all
 * codes, Twitter only its client's, and WeChat none.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pritatix.sdk.util.ChannelUtil;
import com.tencent.mm.opensdk.openapi.WXAuth;
import com.tencent.tauth.Tencent;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Sign-in through one outside service, for the SDK's logins, binds and connects: googleplay,
 * facebook and twitter (types and names as ChannelUtil gives them), wechat and qq.
 */
public abstract class ChannelSignIn {
    /**
     * Types of the two channels with constants of their own; byType returns the first match in
     * CHANNELS, so a type shared with an earlier entry would make these unreachable.
     */
    public static final int TYPE_WECHAT = 8;
    public static final int TYPE_QQ = 16;

    /**
     * The array order is the search order of byName and byType and the order in which
     * onActivityResult visits the channels; each channel is one instance shared by every caller.
     */
    private static final ChannelSignIn[] CHANNELS = {
            new GooglePlay(), new Facebook(), new Twitter(), new WeChat(), new QQ()};

    /**
     * Goes to AccountServer.login and bind as the account's channel; byType matches a stored
     * account's channelType back to it.
     */
    public final int channelType;
    /**
     * The string that callers pass as channel to byName, e.g. "wechat" or "qq".
     */
    public final String channelName;

    /**
     * Package-private, so channels are defined only in this package; a new one is found only once
     * it is listed in CHANNELS.
     */
    ChannelSignIn(int channelType, String channelName) {
        this.channelType = channelType;
        this.channelName = channelName;
    }

    /**
     * null for a name that is no sign-in channel.
     */
    public static ChannelSignIn byName(String channelName) {
        // Exact, case-sensitive match; the first entry in CHANNELS wins.
        for (ChannelSignIn channel : CHANNELS) {
            if (channel.channelName.equals(channelName)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * null for a type that is no sign-in channel (a guest's 0).
     */
    public static ChannelSignIn byType(int channelType) {
        // An account stored without channelType reads back as 0 and matches nothing here, so
        // PritatixSDK.login logs it in with its token instead.
        for (ChannelSignIn channel : CHANNELS) {
            if (channel.channelType == channelType) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Hands an activity result to the services whose sign-in answers through it.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each channel gets every result and filters for itself, so forwarding does not depend on
        // which service started the sign-in.
        for (ChannelSignIn channel : CHANNELS) {
            channel.activityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Answers through listener: signedIn with the service's user mapped to User, refused with the
     * service's message; only Twitter uses the activity.
     */
    public abstract void signIn(Activity activity, Listener listener);

    /**
     * Returns no result; disconnect reports success right after calling it.
     */
    public abstract void signOut();

    /**
     * The user signed in to the service now; null when none.
     */
    public abstract User signedInUser();

    /**
     * Empty default, kept by WeChat.
     */
    void activityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * PritatixSDK turns signedIn into a server login or bind, or 1 for connect, and refused into a
     * STATUS_FAIL answer, or 0.
     */
    public interface Listener {
        void signedIn(User user);

        void refused(String message);
    }

    /**
     * A service's user: its id and name, and the token the SDK's server checks the sign-in with.
     */
    public static class User {
        public final String id;
        public final String name;
        /**
         * What the service hands back for the sign-in: Google's ID token, the access token of
         * Facebook and QQ, Twitter's auth token, WeChat's code.
         */
        public final String token;

        User(String id, String name, String token) {
            this.id = id;
            this.name = name;
            this.token = token;
        }
    }

    private static class GooglePlay extends ChannelSignIn {
        GooglePlay() {
            // Name and type both come from ChannelUtil; getChannelExtInfo compares against the
            // same name to decide whether billing applies.
            super(ChannelUtil.TYPE_GOOGLE_PLAY, ChannelUtil.getChannelName(ChannelUtil.TYPE_GOOGLE_PLAY));
        }

        @Override
        public void signIn(Activity activity, final Listener listener) {
            GoogleSignIn.signIn(new GoogleSignIn.SignInListener() {
                @Override
                public void onSuccess(GoogleSignInAccount account) {
                    listener.signedIn(user(account));
                }

                @Override
                public void onFailure(String message) {
                    listener.refused(message);
                }
            });
        }

        @Override
        public void signOut() {
            GoogleSignIn.signOut();
        }

        @Override
        public User signedInUser() {
            return user(GoogleSignIn.getLastSignedInAccount());
        }

        @Override
        void activityResult(int requestCode, int resultCode, Intent data) {
            // Forwards every request code without filtering, unlike Twitter.
            GoogleSignIn.onActivityResult(requestCode, resultCode, data);
        }

        private static User user(GoogleSignInAccount account) {
            // null for no account, so signedInUser reports none when GoogleSignIn has no last
            // account.
            return account == null ? null : new User(account.getId(), account.getDisplayName(), account.getIdToken());
        }
    }

    private static class Facebook extends ChannelSignIn {
        Facebook() {
            super(ChannelUtil.TYPE_FACEBOOK, ChannelUtil.getChannelName(ChannelUtil.TYPE_FACEBOOK));
        }

        @Override
        public void signIn(Activity activity, final Listener listener) {
            LoginManager.getInstance().logIn(new LoginManager.LoginCallback() {
                @Override
                public void onSuccess(LoginResult result) {
                    listener.signedIn(user(result));
                }

                @Override
                public void onError(String message) {
                    listener.refused(message);
                }
            });
        }

        @Override
        public void signOut() {
            LoginManager.getInstance().logOut();
        }

        @Override
        public User signedInUser() {
            return user(LoginManager.getInstance().getLoggedIn());
        }

        @Override
        void activityResult(int requestCode, int resultCode, Intent data) {
            LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        private static User user(LoginResult result) {
            return result == null ? null : new User(result.getUserId(), result.getUserName(), result.getAccessToken());
        }
    }

    private static class Twitter extends ChannelSignIn {
        /**
         * One client for this channel's shared instance, so authorize, the active session,
         * sign-out and the request-code check all use the same object.
         */
        private final TwitterAuthClient client = new TwitterAuthClient();

        Twitter() {
            super(ChannelUtil.TYPE_TWITTER, ChannelUtil.getChannelName(ChannelUtil.TYPE_TWITTER));
        }

        @Override
        public void signIn(Activity activity, final Listener listener) {
            // The only sign-in here that takes the activity.
            client.authorize(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    listener.signedIn(user(result.data));
                }

                @Override
                public void failure(TwitterException exception) {
                    listener.refused(exception.getMessage());
                }
            });
        }

        @Override
        public void signOut() {
            client.clearActiveSession();
        }

        @Override
        public User signedInUser() {
            return user(client.getActiveSession());
        }

        @Override
        void activityResult(int requestCode, int resultCode, Intent data) {
            // Results for other request codes are not the client's.
            if (requestCode == client.getRequestCode()) {
                client.onActivityResult(requestCode, resultCode, data);
            }
        }

        private static User user(TwitterSession session) {
            // The user id goes through String.valueOf, so a numeric id such as 12345 reaches the
            // server as "12345".
            return session == null ? null
                    : new User(String.valueOf(session.getUserId()), session.getUserName(), session.getAuthToken().token);
        }
    }

    private static class WeChat extends ChannelSignIn {
        WeChat() {
            // Type and name are this class's own, not ChannelUtil's; wxLogin reaches this channel
            // through TYPE_WECHAT.
            super(TYPE_WECHAT, "wechat");
        }

        @Override
        public void signIn(Activity activity, final Listener listener) {
            WXAuth.authorize(new WXAuth.AuthListener() {
                @Override
                public void onAuthorized(WXAuth.User user) {
                    listener.signedIn(user(user));
                }

                @Override
                public void onDenied(String message) {
                    listener.refused(message);
                }
            });
        }

        @Override
        public void signOut() {
            WXAuth.signOut();
        }

        @Override
        public User signedInUser() {
            return user(WXAuth.getAuthorizedUser());
        }

        private static User user(WXAuth.User user) {
            return user == null ? null : new User(user.openId, user.nickname, user.code);
        }
    }

    private static class QQ extends ChannelSignIn {
        QQ() {
            // As with WeChat, the name is set here rather than in ChannelUtil; qqLogin reaches
            // this channel through TYPE_QQ.
            super(TYPE_QQ, "qq");
        }

        @Override
        public void signIn(Activity activity, final Listener listener) {
            Tencent.login(new Tencent.LoginListener() {
                @Override
                public void onComplete(Tencent.User user) {
                    listener.signedIn(user(user));
                }

                @Override
                public void onError(String message) {
                    listener.refused(message);
                }
            });
        }

        @Override
        public void signOut() {
            Tencent.logout();
        }

        @Override
        public User signedInUser() {
            return user(Tencent.getLoggedIn());
        }

        @Override
        void activityResult(int requestCode, int resultCode, Intent data) {
            // Forwards every request code without filtering, as GooglePlay and Facebook do.
            Tencent.onActivityResult(requestCode, resultCode, data);
        }

        private static User user(Tencent.User user) {
            return user == null ? null : new User(user.openId, user.nickname, user.accessToken);
        }
    }
}
