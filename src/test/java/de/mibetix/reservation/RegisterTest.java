/*
 * Tests registration in MainActivity, which opens the way a user reaches it: the profile button,
 * then the login screen, then its register button. fill puts values into the six fields from a
 * table of resource names, sets the two checkboxes and presses continue. It does not wait, so each
 * test then waits through dialogMessage or assertNoDialog. The cases are a success and then a
 * refused duplicate e-mail, the checks made before sending, leaving the screen before the answer
 * comes, and the terms and privacy links.
 */
package de.mibetix.reservation;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import de.mibetix.reservation.login.RegisterFragment;
import de.mibetix.reservation.menu.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends ServerTest {
    private MainActivity main;

    /** As a user gets there: the profile button asks for a login, whose screen leads on to registration. */
    private void openRegistration() {
        // Each click is followed by idle, which runs the fragment transaction it queued.
        main.findViewById(R.id.profileButton).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.buttonRegister).performClick();
        shadowOf(getMainLooper()).idle();
        // Forgets dialogs from earlier steps, so that dialogMessage waits for a new one.
        ShadowDialog.reset();
    }

    private void fill(String password, String passwordCopy, boolean terms) {
        // Each pair is a resource id name and its text; only the two password fields vary between
        // calls.
        String[][] fields = {{"registerFirstName", "Anna"}, {"registerLastName", "Berg"}, {"registerMobile", "0170 1234567"},
                {"registerEmail", "anna@example.org"}, {"registerPassword", password}, {"registerPasswordCopy", passwordCopy}};
        for (String[] field : fields) {
            text(field[0]).setText(field[1]);
        }
        ((CheckBox) main.findViewById(R.id.termsCheckbox)).setChecked(terms);
        ((CheckBox) main.findViewById(R.id.privacyCheckbox)).setChecked(true);
        // This starts the checks and any request; the answer comes later, through the main looper.
        main.findViewById(R.id.buttonContinue).performClick();
    }

    private MaterialEditText text(String id) {
        // getIdentifier resolves the name in the app's package and gives 0 for a name it does not
        // know, so no field is found.
        return (MaterialEditText) main.findViewById(main.getResources().getIdentifier(id, "id", main.getPackageName()));
    }

    @Test
    public void registersOnceThenTheServerRefusesTheSameEmail() throws Exception {
        main = mainWithSalon();
        openRegistration();
        fill("geheim1", "geheim1", true);
        // The success dialog shows, the container moves on to the profile, and the server now
        // accepts the new login.
        assertEquals(main.getString(R.string.secceeded_registration_dialog_message), dialogMessage());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof ProfileFragment);
        assertTrue(call("login", "email=anna%40example.org&password=geheim1").contains("session_id"));

        openRegistration();
        fill("geheim1", "geheim1", true);
        // The second registration with the same e-mail is refused by the server, and the
        // registration screen stays.
        assertEquals("Diese E-Mail-Adresse ist bereits registriert.", dialogMessage());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof RegisterFragment);
    }

    @Test
    public void checksFieldsBeforeSending() throws Exception {
        main = mainWithSalon();
        openRegistration();
        fill("geheim1", "geheim2", true);
        // A password mismatch marks both fields, and no dialog means no request was sent.
        assertEquals(main.getString(R.string.passwords_not_equal), text("registerPassword").getError().toString());
        assertEquals(main.getString(R.string.passwords_not_equal), text("registerPasswordCopy").getError().toString());
        assertNoDialog();

        fill("geheim1", "geheim1", false);
        // Leaving terms unchecked gives a dialog, and the failing login shows that no account was
        // created.
        assertEquals(main.getString(R.string.registration_terms_message), dialogMessage());
        assertTrue(call("login", "email=anna%40example.org&password=geheim1").contains("error"));

        stopServer();
        // The terms dialog would still count as the latest one, so it is cleared before the
        // network failure.
        ShadowDialog.reset();
        fill("geheim1", "geheim1", true);
        assertEquals(main.getString(R.string.network_error_message), dialogMessage());
        // Restarts the server, so the @After stopServer has a running server to stop.
        startServer();
    }

    @Test
    public void leavingTheScreenBeforeTheAnswerShowsNothing() throws Exception {
        final Throwable[] crash = new Throwable[1];
        // Records any exception that reaches this thread's uncaught-exception handler when the
        // late answer arrives, so the test can assert afterwards that none came.
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crash[0] = e;
            }
        });
        main = mainWithSalon();
        openRegistration();
        fill("geheim1", "geheim1", true);
        // What the back key does on a device: Robolectric's onBackPressed finishes the activity.
        main.getFragmentManager().popBackStackImmediate();
        assertNoDialog();
        // Removes the handler, so the thread keeps no state from this test.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }

    @Test
    public void termsLinkShowsTermsPageAndPrivacyLinkOpensBrowser() {
        main = mainWithSalon();
        openRegistration();
        click((TextView) main.findViewById(R.id.termsLinkText));
        Intent terms = shadowOf(main).getNextStartedActivity();
        // Builds the activity from the intent that the terms link started, then checks its title
        // and the asset page it loads.
        HtmlAssetActivity page = Robolectric.buildActivity(HtmlAssetActivity.class, terms).setup().get();
        assertEquals(main.getString(R.string.registration_terms_action), page.getTitle().toString());
        // The content view's first child is taken to be the WebView that shows the page.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/terms.html", shadowOf(web).getLastLoadedUrl());

        click((TextView) main.findViewById(R.id.privacyLinkText));
        Intent browser = shadowOf(main).getNextStartedActivity();
        // The privacy link hands its address to any browser through ACTION_VIEW rather than
        // opening an activity of the app.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.salon-booking.example/datenschutz/datenschutz.html"), browser.getData());
    }

    /**
     * Fires the first ClickableSpan in the text; the text must be Spanned and hold at least one
     * span, otherwise the cast or the [0] index fails.
     */
    private static void click(TextView link) {
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
    }
}
