package com.evnoto.broadband;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.evnoto.broadband.utils.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the sign-in tests: follow a started screen, wait for a toast or a dialog. */
abstract class SignInFlow extends AppTestBase {

    /** The first login with a number, as the user types it. */
    static FirstLoginActivity firstLogin(String number) {
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        type(first, R.id.phoneNumber_et, number);
        click(first, R.id.nextStep_bt);
        return first;
    }

    /** Waits until the activity starts another one, asserts which, and builds it as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits for MainActivity: the stand-in holds the new password, the app the user's id. */
    static void signedIn(Activity from, String number, String password) {
        next(from, MainActivity.class);
        assertEquals(BackendServer.md5(password), backend.passwordMd5(number));
        assertEquals(backend.user(number).optString("userId"), SpUtils.getInstance().getStringValue("userId"));
    }

    /** Clicks and waits for the toast the click ends in. */
    static void clickForToast(Activity activity, int id, String toast) {
        ShadowToast.reset();
        click(activity, id);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    static <D extends Dialog> D shown(Class<D> type) {
        idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(type::isInstance));
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).map(type::cast).findFirst().get();
    }
}
