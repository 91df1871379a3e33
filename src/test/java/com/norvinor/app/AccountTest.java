/*
 * Drives the sign-in, password and logout screens through Robolectric and checks three things:
 * what each screen shows, which screen it starts next, and what LoginManager keeps afterwards.
 * Most tests begin with openLogin or signInToMain, so the user agreement is already accepted. The
 * agreement test builds LoginActivity itself so it can see the dialog before it is accepted.
 * Results of background requests are awaited by polling for a toast, a snackbar or a started
 * screen; refusals made on the main thread are asserted straight after the click. Changes on the
 * server side are read back from server.store.
 */
package com.norvinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestCase {

    /**
     * Resolves the resource through the application context, so each assertion compares against
     * the exact text the app shows for it.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void signInStoresTheProfileAndOpensMain() {
        Intent next = signIn(openLogin(), "asha", "Asha@2024");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A new LoginManager built from the application context sees what the sign-in saved, so
        // these checks cover what was stored, not only what the activity held.
        LoginManager session = new LoginManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isLoggedIn());
        assertFalse(session.isFirstTimeSync());
        assertEquals("101", session.getUserId());
        assertEquals("Acme Learning", session.getCompanyName());
        assertEquals("#1565C0", session.getPrimaryColor());
        // A profile without an image comes back as an empty string, not null.
        assertEquals("", session.getUserImage());
    }

    @Test
    public void signInRefusesEmptyFieldsWrongPasswordsAndInactiveUsers() {
        LoginActivity login = openLogin();
        // The toast is read straight after the click with no wait, so this refusal happens on the
        // main thread without any background task.
        login.findViewById(R.id.login_button).performClick();
        assertEquals(text(R.string.provide_login_credential), ShadowToast.getTextOfLatestToast());

        // signIn returns null when no screen is started; the same activity can be reused because
        // signIn resets toasts and drains earlier intents first.
        assertNull(signIn(login, "asha", "wrong"));
        assertEquals(text(R.string.error_login), ShadowToast.getTextOfLatestToast());

        // For this login the right password still ends with company_deactive, and nothing is saved
        // as a logged-in session.
        assertNull(signIn(login, "meera", "Meera@2024"));
        assertEquals(text(R.string.company_deactive), ShadowToast.getTextOfLatestToast());
        assertFalse(new LoginManager(login).isLoggedIn());
    }

    @Test
    public void firstSignInChangesThePasswordBeforeMain() throws Exception {
        // A first sign-in leads to ChangePasswordActivity instead of main, and the session stays
        // logged out until a new password is set.
        Intent next = signIn(openLogin(), "ravi", "Welcome1");
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        LoginManager session = new LoginManager(RuntimeEnvironment.getApplication());
        assertFalse(session.isLoggedIn());
        // The designation is kept as the four-letter text "null", not a Java null.
        assertEquals("null", session.getDesignation());

        ChangePasswordActivity change = open(ChangePasswordActivity.class, next);
        ((EditText) change.findViewById(R.id.new_password)).setText("simple");
        ((EditText) change.findViewById(R.id.confirm_password)).setText("simple");
        // The password rule is checked on the main thread, since the snackbar is read without
        // waiting.
        change.findViewById(R.id.done_button).performClick();
        assertEquals(text(R.string.pw_rule_error), snackbar(change));

        ((EditText) change.findViewById(R.id.new_password)).setText("Better1x");
        ((EditText) change.findViewById(R.id.confirm_password)).setText("Better1x");
        // every address the app connects to passes the proxy selector
        List<URI> addresses = new CopyOnWriteArrayList<>();
        // Keeps the JVM's default selector so it can be put back afterwards.
        ProxySelector direct = ProxySelector.getDefault();
        // The replacement logs each URI the HTTP stack asks about and sends every connection
        // direct, so nothing else about the requests changes.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                addresses.add(uri);
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException failure) {
            }
        });
        // The default is restored in finally, so a timeout here cannot leave the recording
        // selector in place for later tests.
        try {
            change.findViewById(R.id.done_button).performClick();
            // The accepted change ends by starting a screen, which marks the request as done.
            waitUntil(() -> shadowOf(change).peekNextStartedActivity() != null);
        } finally {
            ProxySelector.setDefault(direct);
        }
        // At least one address must have been seen; otherwise the loop below would pass without
        // checking anything.
        assertFalse(addresses.isEmpty());
        for (URI address : addresses) {
            // No URL may carry a query part, so none of the submitted values travel in the
            // address.
            assertNull(address.getQuery());
        }

        assertEquals(MainActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // The same LoginManager now reports logged in, read after the change completed.
        assertTrue(session.isLoggedIn());
        // The server's user row now holds the new password and a login_flag of "1".
        JSONObject ravi = server.store.first("users", "login_id", "ravi");
        assertEquals("Better1x", ravi.getString("password"));
        assertEquals("1", ravi.getString("login_flag"));
    }

    @Test
    public void forgotPasswordSendsANewPasswordToTheMobile() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.forgot_password).performClick();
        // The link's started intent is taken from the login screen and built into a real
        // ForgotPasswordActivity.
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, shadowOf(login).getNextStartedActivity());

        ((EditText) forgot.findViewById(R.id.login_username)).setText("9999999999");
        forgot.findViewById(R.id.forgot_password).performClick();
        // An unknown number gets error_forgot_password1 only once the request completes, so the
        // snackbar is polled.
        waitUntil(() -> text(R.string.error_forgot_password1).equals(snackbar(forgot)));

        ((EditText) forgot.findViewById(R.id.login_username)).setText(" 9876500001 ");
        forgot.findViewById(R.id.forgot_password).performClick();
        waitUntil(() -> text(R.string.success_forgot_password).equals(snackbar(forgot)));
    }

    @Test
    public void forgotUsernameSendsTheLoginId() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.forgot_username).performClick();
        ForgotUsernameActivity forgot = open(ForgotUsernameActivity.class, shadowOf(login).getNextStartedActivity());

        ((EditText) forgot.findViewById(R.id.login_username)).setText("9876500003");
        forgot.findViewById(R.id.forgot_username).performClick();
        // This number gets error_forgot_password3, not the success message.
        waitUntil(() -> text(R.string.error_forgot_password3).equals(snackbar(forgot)));

        ((EditText) forgot.findViewById(R.id.login_username)).setText("9876500002");
        forgot.findViewById(R.id.forgot_username).performClick();
        waitUntil(() -> text(R.string.success_forgot_username).equals(snackbar(forgot)));

        forgot.findViewById(R.id.login_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
        // The login button returns to LoginActivity and finishes this screen, so it does not stay
        // behind.
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void logOutAsksThenClearsTheSession() {
        MainActivity main = signInToMain("asha", "Asha@2024");
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the confirm button before the session is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new LoginManager(main).isLoggedIn());
        // Logout removes the stored user id as well, so it reads back as null.
        assertNull(new LoginManager(main).getUserId());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theAgreementOnlyClosesWhenAccepted() {
        // Built without openLogin, so the agreement is still unaccepted.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        UserAgreementDialog agreement = (UserAgreementDialog) ShadowDialog.getLatestDialog();
        // Not cancelable, so back or a touch outside leaves the dialog up.
        assertFalse(shadowOf(agreement).isCancelable());

        // Accepting without the box ticked only shows the accept_agreement toast.
        agreement.findViewById(R.id.btn_share).performClick();
        assertTrue(agreement.isShowing());
        assertEquals(text(R.string.accept_agreement), ShadowToast.getTextOfLatestToast());

        ((CheckBox) agreement.findViewById(R.id.iagree)).setChecked(true);
        agreement.findViewById(R.id.btn_share).performClick();
        assertFalse(agreement.isShowing());

        // A second LoginActivity shows its own agreement, now the latest dialog; its cancel button
        // finishes the activity behind it.
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(other.isFinishing());
    }

}
