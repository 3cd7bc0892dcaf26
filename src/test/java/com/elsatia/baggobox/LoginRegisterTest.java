package com.elsatia.baggobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest extends AppTest {

    @Test
    public void launcherShowsLoginFormWhenLoggedOut() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.login_email_username_et));
        assertNotNull(login.findViewById(R.id.login_password_et));
        assertNotNull(login.findViewById(R.id.register_link_tv));
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
    }

    @Test
    public void launcherGoesStraightToHomeWhenLoggedIn() {
        prefs.setUserAppId("BAGGO_SEEN0001");
        prefs.setUserName("Rahim");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.ticket_list_recyclerview));
        assertNotNull(main.findViewById(R.id.countdown_timer_text));
        assertNotNull(main.findViewById(R.id.comments_recyclerview));
    }
}
