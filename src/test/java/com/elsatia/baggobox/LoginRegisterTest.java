/*
 * Checks LoginActivity and RegisterActivity against the server and the saved preferences. Login
 * and registration requests are asynchronous. The button is disabled while a request runs, and
 * tests wait for it to come back, or for the activity to finish, before reading toasts and prefs.
 * Several tests create a server user with loggedInUser and clear the local session. They then use
 * the username user_<id> with password secret1, which those users are expected to have.
 */
package com.elsatia.baggobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** Jobs 1 and 2: the launcher's login gate and registration. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest extends AppTest {

    @Test
    public void launcherShowsLoginFormWhenLoggedOut() {
        // With no session, the launcher stays on the login form with its button ready.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.login_email_username_et));
        assertNotNull(login.findViewById(R.id.login_password_et));
        assertNotNull(login.findViewById(R.id.register_link_tv));
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
    }

    @Test
    public void launcherGoesStraightToHomeWhenLoggedIn() {
        // A saved app id and name count as logged in, so the launcher starts MainActivity and
        // finishes without showing the form.
        prefs.setUserAppId("BAGGO_SEEN0001");
        prefs.setUserName("Rahim");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // Building MainActivity from that same intent shows the home views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.ticket_list_recyclerview));
        assertNotNull(main.findViewById(R.id.countdown_timer_text));
        assertNotNull(main.findViewById(R.id.comments_recyclerview));
    }

    @Test
    public void loginWithRightPasswordSavesUserAndOpensHome() {
        String id = loggedInUser(150);
        // Clearing only the local session leaves the user on the server, so logging in through the
        // form must restore the id, the name and the 150 balance from there.
        prefs.clearUserSession();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email_username_et)).setText("user_" + id);
        ((EditText) login.findViewById(R.id.login_password_et)).setText("secret1");
        click(login, R.id.login_button);
        await(login::isFinishing);
        assertEquals(id, prefs.getUserAppId());
        assertEquals("user_" + id, prefs.getUserName());
        assertEquals(150, prefs.getWalletBalance());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        String id = loggedInUser(0);
        prefs.clearUserSession();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are refused before any request, so the button stays enabled.
        click(login, R.id.login_button);
        assertEquals("দয়া করে ইমেল/ইউজারনেম এবং পাসওয়ার্ড পূরণ করুন।", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.login_button).isEnabled());

        ((EditText) login.findViewById(R.id.login_email_username_et)).setText("user_" + id);
        ((EditText) login.findViewById(R.id.login_password_et)).setText("wrong-password");
        click(login, R.id.login_button);
        // A request in flight disables the button. It comes back once the server refuses, and the
        // toast carries the server's message.
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
        await(() -> login.findViewById(R.id.login_button).isEnabled());
        assertEquals("লগইন ব্যর্থ: Wrong username/email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(prefs.isLoggedIn());
    }

    @Test
    public void registerFromLoginLinkStoresNewUserAndOpensLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.register_link_tv);
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        // A random eight-character suffix keeps the username free on the shared server.
        String username = "new_" + UUID.randomUUID().toString().substring(0, 8);
        fill(register, username, "secret1", "secret1");
        click(register, R.id.register_button);
        await(register::isFinishing);
        assertEquals("রেজিস্ট্রেশন সফল! এখন লগইন করুন।", ShadowToast.getTextOfLatestToast());
        // Registration saves a generated id, BAGGO_ plus eight uppercase hex digits, along with
        // the username, then sends the user to the login screen.
        assertTrue(prefs.getUserAppId().matches("BAGGO_[0-9A-F]{8}"));
        assertEquals(username, prefs.getUserName());
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        ApiClient api = ApiClient.getInstance(app);
        // The server must accept the new credentials and answer with the same id.
        assertTrue(call(l -> api.loginUser(username, "secret1", l)).contains(prefs.getUserAppId()));
    }

    @Test
    public void registerRefusesBadInputAndTakenUsername() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Validation runs in order: a missing field, a mismatched confirmation, then a password
        // under six characters. Each is caught by the latest toast.
        fill(register, "", "secret1", "secret1");
        click(register, R.id.register_button);
        assertEquals("ইউজারনেম, পাসওয়ার্ড এবং পাসওয়ার্ড নিশ্চিত করুন।", ShadowToast.getTextOfLatestToast());
        fill(register, "someone", "secret1", "secret2");
        click(register, R.id.register_button);
        assertEquals("পাসওয়ার্ড মেলে না।", ShadowToast.getTextOfLatestToast());
        // Five characters is one short of the minimum.
        fill(register, "someone", "12345", "12345");
        click(register, R.id.register_button);
        assertEquals("পাসওয়ার্ড কমপক্ষে ৬ অক্ষরের হতে হবে।", ShadowToast.getTextOfLatestToast());

        // The helper's user holds the name user_<id>, so registering it again must fail on the
        // server. The returning button marks that the answer has arrived.
        String id = loggedInUser(0);
        prefs.clearUserSession();
        fill(register, "user_" + id, "secret1", "secret1");
        click(register, R.id.register_button);
        await(() -> register.findViewById(R.id.register_button).isEnabled());
        assertEquals("রেজিস্ট্রেশন ব্যর্থ: Username already taken", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertFalse(prefs.isLoggedIn());
    }

    @Test
    public void referralDeepLinkOpensRegisterWithCodeLocked() {
        // A browsable VIEW link carrying ref must resolve to RegisterActivity through the
        // manifest.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://referral.example/download?ref=BAGGO_FRIEND01"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(RegisterActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, link).setup().get();
        EditText referral = register.findViewById(R.id.referral_code_et);
        // The ref value is copied into the referral field, which is then locked.
        assertEquals("BAGGO_FRIEND01", referral.getText().toString());
        assertFalse(referral.isEnabled());
    }

    /**
     * Overwrites all three fields, so one RegisterActivity can be reused for each attempt.
     */
    private static void fill(RegisterActivity register, String username, String password, String confirmation) {
        ((EditText) register.findViewById(R.id.register_username_et)).setText(username);
        ((EditText) register.findViewById(R.id.register_password_et)).setText(password);
        ((EditText) register.findViewById(R.id.register_confirm_password_et)).setText(confirmation);
    }
}
