/*
 * Tests the profile screens of MainActivity against the booking server that ServerTest starts
 * fresh for each test, with one account that registerAccount creates first. One test logs in
 * through the UI: the login fragment, a missing e-mail, a wrong password, then success. The other
 * seeds a session in default SharedPreferences and then saves the profile, changes the password
 * and logs out. The helpers poll the main looper through idleUntil until the profile shows a first
 * name or the stored "session" string changes.
 */
package de.mibetix.reservation;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rengwuxian.materialedittext.MaterialEditText;

import de.mibetix.reservation.login.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ServerTest {
    /**
     * The default preferences of the Robolectric application; the app reads the seeded "session"
     * from here and writes "session" and "password" here, which the tests assert.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Each test sets this before field() or the helpers use it.
     */
    private MainActivity main;

    @Before
    public void registerAccount() throws Exception {
        // JUnit runs ServerTest's startServer before this, so the account lands on the fresh
        // server; %40 is the encoded '@', and the two passwords match so register accepts it.
        call("register", "email=anna%40example.org&password=geheim1&passwordCopy=geheim1&firstname=Anna&lastname=Berg&mobile=0170");
    }

    private MaterialEditText field(int id) {
        // The id must name a MaterialEditText in the current layout, otherwise the cast fails or
        // the result is null.
        return (MaterialEditText) main.findViewById(id);
    }

    private void profileShows(final String firstName) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MaterialEditText shown = field(R.id.registerFirstName);
                // The null check covers polls that run before the profile fragment has been laid
                // out; idleUntil gives up after 500 polls of 20 ms each and then asserts.
                return shown != null && firstName.equals(shown.getText().toString());
            }
        });
    }

    /** ReloadSession logs in again: waits for the new session. */
    private String sessionChange(final String old) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // If the key is missing, the default is old, which contains old, so the poll goes
                // on; old may be a bare session id or the whole stored login answer, since
                // contains matches either.
                return !preferences.getString("session", old).contains(old);
            }
        });
        // Gives the whole new stored value, which the next call can wait on in turn.
        return preferences.getString("session", null);
    }

    @Test
    public void profileButtonAsksForLoginThenShowsTheAccount() throws Exception {
        main = mainWithSalon();
        main.findViewById(R.id.profileButton).performClick();
        // Runs the pending fragment transaction, so the container now holds the login fragment.
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);

        field(R.id.loginPassword).setText("geheim1");
        main.findViewById(R.id.buttonLogin).performClick();
        // The e-mail field is empty, so the check fails at once in the UI and nothing is sent.
        assertEquals(main.getString(R.string.email_needed), field(R.id.loginEmail).getError().toString());

        field(R.id.loginEmail).setText("anna@example.org");
        field(R.id.loginPassword).setText("falsch");
        main.findViewById(R.id.buttonLogin).performClick();
        assertEquals("E-Mail-Adresse oder Passwort ist falsch.", dialogMessage());
        // The server's login refusal is shown as a dialog, and no session is stored.
        assertFalse(preferences.contains("session"));

        field(R.id.loginPassword).setText("geheim1");
        main.findViewById(R.id.buttonLogin).performClick();
        profileShows("Anna");
        assertEquals("Berg", field(R.id.registerLastName).getText().toString());
        // A successful login also stores the password in plain text under "password".
        assertEquals("geheim1", preferences.getString("password", null));
        main.findViewById(R.id.profileButton).performClick();
        assertTrue(main.findViewById(R.id.profileButton).isActivated());
    }

    @Test
    public void savesProfileChangesPasswordAndLogsOut() throws Exception {
        String session = call("login", "email=anna%40example.org&password=geheim1");
        // Stores the server's login answer as the session, which skips the login UI; commit writes
        // synchronously, so MainActivity sees the session when it is created.
        preferences.edit().putString("session", session).putString("password", "geheim1").commit();
        main = mainWithSalon();
        profileShows("Anna");

        field(R.id.registerFirstName).setText("Anne");
        main.findViewById(R.id.saveProfile).performClick();
        assertEquals(main.getString(R.string.profile_saved_message), dialogMessage());
        // Takes the id out of the login JSON, for example {..."session_id":"ab12",...} gives ab12;
        // if nothing matches, the string stays whole.
        String sessionId = session.replaceAll(".*\"session_id\":\"([^\"]*)\".*", "$1");
        assertTrue(call("account", "sessionId=" + sessionId).contains("\"firstname\":\"Anne\""));
        // Saving the profile makes the app log in again, so this waits until the stored session no
        // longer holds the old id.
        String loggedIn = sessionChange(sessionId);

        // Clears the save dialog so that assertNoDialog only sees dialogs that come later.
        ShadowDialog.reset();
        field(R.id.registerPassword).setText("neu1");
        field(R.id.registerPasswordCopy).setText("neu2");
        main.findViewById(R.id.saveProfile).performClick();
        // The passwords differ, so the copy field gets the error and no request goes out, which
        // assertNoDialog confirms.
        assertEquals(main.getString(R.string.passwords_not_equal), field(R.id.registerPasswordCopy).getError().toString());
        assertNoDialog();

        field(R.id.registerPasswordCopy).setText("neu1");
        main.findViewById(R.id.saveProfile).performClick();
        // The password change leads to another new login; once it is stored, the new password is
        // stored too and the server refuses the old one.
        sessionChange(loggedIn);
        assertEquals("neu1", preferences.getString("password", null));
        assertTrue(call("login", "email=anna%40example.org&password=geheim1").contains("error"));

        main.findViewById(R.id.logout).performClick();
        assertFalse(preferences.contains("session"));
    }
}
