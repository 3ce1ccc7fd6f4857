/*
 * Runs Facebook sign-in without a network. A Robolectric shadow replaces GraphRequest.executeAsync
 * so that any Graph request is answered at once with the JSON object the test stored beforehand.
 * The test then calls the login callback that the activity registered with its callback manager,
 * passing a hand-built access token. From there the activity handles the reply itself, and the
 * test checks the CommonUtil fields it sets and the screen it starts next. signIn must store
 * ShadowGraphRequest.me before firing the callback, because the shadow reads that static field
 * when the request executes.
 */
package com.quasario.consumer.account;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginResult;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.MainActivity;
import com.quasario.consumer.Replacement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * Facebook's servers can't be reached here: the login result and the Graph /me reply are fed to
 * the SDK's callbacks, and everything from there on runs for real.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookSignInTest.ShadowGraphRequest.class, instrumentedPackages = "com.facebook")
public class FacebookSignInTest {

    /**
     * Shadowing an SDK class only works because the config instruments the com.facebook package as
     * well as naming this shadow.
     */
    @Implements(GraphRequest.class)
    public static class ShadowGraphRequest {
        /**
         * One reply body shared by every request executed during a sign-in; signIn replaces it
         * before each login.
         */
        static JSONObject me;
        /**
         * The GraphRequest actually being executed, so the reply goes to that request's own
         * callback.
         */
        @RealObject
        private GraphRequest real;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            // GraphResponse is built through reflection with no connection, the JSON text as the
            // raw body and the same object as the parsed body.
            GraphResponse response = ReflectionHelpers.callConstructor(GraphResponse.class, from(GraphRequest.class, real),
                    from(HttpURLConnection.class, null), from(String.class, me.toString()), from(JSONObject.class, me));
            // The callback runs on the calling thread before executeAsync returns, so the activity
            // handles the reply from inside onSuccess; no task is returned, so callers receive
            // null.
            real.getCallback().onCompleted(response);
            return null;
        }
    }

    @Test
    public void graphReplySignsInAndANewAccountCompletesItsProfile() throws Exception {
        // Called before any activity is built; its return value is not used here.
        Replacement.server();
        // Registers the SDK's init provider under the app's authority, so FacebookSdk is
        // initialised before signIn reads getApplicationId.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.quasario.consumer.FacebookInitProvider");
        Robolectric.buildActivity(MainActivity.class).setup();
        FacebookSignInActivity activity = signIn("Dee Wong", "03/02/1991");
        assertEquals("Dee Wong", CommonUtil.CONSUMER_Name);
        // The birthday goes in as month/day/year with slashes and comes out as day-month-year with
        // dashes.
        assertEquals("02-03-1991", CommonUtil.currentUserFB_DOB);
        assertEquals("IncompleteForm", shadowOf(activity).getNextStartedActivity().getStringExtra("profilecomefrom"));

        // A person who shows only the year of their birthday signs in with no date of birth.
        activity = signIn("Eve Tan", "1990");
        assertEquals("Eve Tan", CommonUtil.CONSUMER_Name);
        assertEquals("", CommonUtil.currentUserFB_DOB);
        assertEquals("IncompleteForm", shadowOf(activity).getNextStartedActivity().getStringExtra("profilecomefrom"));
    }

    /**
     * Builds a fresh sign-in activity, stores the reply, fires a successful login and returns once
     * the activity has finished itself.
     */
    private static FacebookSignInActivity signIn(String name, String birthday) throws Exception {
        FacebookSignInActivity activity = Robolectric.buildActivity(FacebookSignInActivity.class).setup().get();
        // The id takes System.nanoTime, so each call looks like a different Facebook user, and
        // each call gets a new e-mail from Replacement.
        ShadowGraphRequest.me = new JSONObject().put("id", "fb" + System.nanoTime()).put("name", name)
                .put("email", Replacement.newEmail()).put("birthday", birthday).put("gender", "female");

        // The callback manager's private map of registered callbacks is read through reflection.
        Map<Integer, Object> callbacks = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "callbackManager"), "callbacks");
        // Only the first registered entry is used, so this relies on the activity registering a
        // single callback; the field holds the activity's own FacebookCallback inside that entry.
        FacebookCallback<LoginResult> login = ReflectionHelpers.getField(callbacks.values().iterator().next(), "val$callback");
        // The token grants only "email"; the remaining date arguments are left null.
        AccessToken token = new AccessToken("token", FacebookSdk.getApplicationId(), "fb-user",
                Collections.singleton("email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // The login result grants "email" and declines nothing.
        login.onSuccess(new LoginResult(token, Collections.singleton("email"), Collections.<String>emptySet()));

        // The activity finishes itself once it has handled the Graph reply, so the waiting ends
        // only after that handling.
        Replacement.waitUntil(activity::isFinishing);
        return activity;
    }
}
