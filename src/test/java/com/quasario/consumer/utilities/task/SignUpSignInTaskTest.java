/*
 * Runs SignUpAsyncTask and then SignInAsyncTask, with the same email and password, against the
 * server that Replacement.server starts. It checks that sign-in returns the user and device-token
 * ids that sign-up created. Each task reports through a callback that stores either the Consumer
 * or the error message in an AtomicReference. The test thread polls that reference until a value
 * appears.
 */
package com.quasario.consumer.utilities.task;

import com.quasario.consumer.Replacement;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.object.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignUpSignInTaskTest {

    @Before
    public void startServer() {
        Replacement.server();
    }

    /**
     * A non-null reference means a callback ran. An error string fails the assertion, with the
     * message included, instead of causing a ClassCastException.
     */
    private static Consumer await(AtomicReference<Object> result) {
        Replacement.waitUntil(() -> result.get() != null);
        assertTrue("request failed: " + result.get(), result.get() instanceof Consumer);
        return (Consumer) result.get();
    }

    @Test
    public void signUpThenSignInReachTheServerAndReadItsReplies() {
        // Sign-up and sign-in both use this address from newEmail, so sign-in finds the account
        // just created.
        String email = Replacement.newEmail();
        AtomicReference<Object> signUp = new AtomicReference<>();
        new SignUpAsyncTask("Ann Lee", "65,91234567", email, "pass123", "female", "01-02-1990", "token-a",
                new SignUpAsyncTask.Callback() {
                    @Override
                    public void onSuccess(Consumer consumer) {
                        signUp.set(consumer);
                    }

                    @Override
                    public void onError(String message) {
                        signUp.set(message);
                    }
                }).execute(ConsumerUrl.SIGNUP_URL);
        Consumer created = await(signUp);
        // Both replies must carry status 1, and the sign-up reply must return the full name and
        // mobile number that were sent.
        assertEquals("1", created.getStatus());
        assertEquals("Ann Lee", created.getFullname());
        assertEquals("65,91234567", created.getMobileNo());

        AtomicReference<Object> signIn = new AtomicReference<>();
        new SignInAsyncTask(email, "pass123", 1, "token-a", new SignInAsyncTask.Callback() {
            @Override
            public void onSuccess(Consumer consumer) {
                signIn.set(consumer);
            }

            @Override
            public void onError(String message) {
                signIn.set(message);
            }
        }).execute(ConsumerUrl.SIGNIN_URL);
        Consumer signedIn = await(signIn);
        assertEquals("1", signedIn.getStatus());
        // The user id and the device-token id must be the same in both replies; both requests send
        // token-a.
        assertEquals(created.getUserID(), signedIn.getUserID());
        assertEquals(created.getDeviceTokenID(), signedIn.getDeviceTokenID());
    }
}
