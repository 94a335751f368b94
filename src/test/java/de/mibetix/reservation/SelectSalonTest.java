/*
 * Tests choosing a salon. A first start of MainActivity with no "selected_salon" preference
 * finishes and opens SelectSalonActivity, which loads its list from the server. Save is enabled
 * only after an item is picked, and saving stores the salon as JSON under "selected_salon". With a
 * salon stored, MainActivity stays open and can show the same list again with the stored salon
 * checked. A second test shows the error dialog when the list cannot load.
 */
package de.mibetix.reservation;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.menu.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectSalonTest extends ServerTest {

    /**
     * The adapter is set once the list answer has arrived; this is package-private so that
     * StartApp can wait on it too.
     */
    static Callable<Boolean> listShown(final ListView list) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        };
    }

    @Test
    public void firstStartChoosesSalonThenMainScreenShowsItChecked() throws Exception {
        // No salon is seeded here, so MainActivity finishes at once and starts the salon
        // selection.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(SelectSalonActivity.class.getName(), next.getComponent().getClassName());

        final SelectSalonActivity select = Robolectric.buildActivity(SelectSalonActivity.class, next).setup().get();
        ListView list = (ListView) select.findViewById(R.id.saloonsList);
        idleUntil(listShown(list));
        // The three salons come from the server; position 1 is the second entry.
        assertEquals(3, list.getCount());
        assertEquals("Schnittpunkt Altona", ((Salon) list.getItemAtPosition(1)).saloonName);

        View save = select.findViewById(R.id.buttonSaveCheckedSaloon);
        // Save stays disabled until an item is clicked.
        assertFalse(save.isEnabled());
        shadowOf(list).performItemClick(1);
        assertTrue(save.isEnabled());
        save.performClick();
        // Saving ends by finishing the activity, so the test waits for that before it reads the
        // preference.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return select.isFinishing();
            }
        });
        Salon saved = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("selected_salon", null), Salon.class);
        // The salon at position 1 is stored with saloonNo 102, parsed back here with Gson.
        assertEquals(102, saved.saloonNo);
        assertEquals("Schnittpunkt Altona", saved.saloonName);
        assertEquals(MainActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Now that a salon is stored, MainActivity stays open.
        assertFalse(main.isFinishing());
        main.findViewById(R.id.changeSalon).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list = (ListView) main.findViewById(R.id.saloonsList);
        idleUntil(listShown(list));
        // The list shown inside the main screen checks the stored salon, which is at position 1.
        assertEquals(1, list.getCheckedItemPosition());
        // Picking position 2 stores the salon whose JSON holds 103, and the container then shows
        // the profile.
        shadowOf(list).performItemClick(2);
        main.findViewById(R.id.buttonSaveCheckedSaloon).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof ProfileFragment);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getString("selected_salon", "").contains("103"));
    }

    @Test
    public void failedListLoadShowsTheErrorAndStopsTheSpinner() throws Exception {
        // The server is stopped before the activity is built, so the list request fails as the
        // activity starts.
        stopServer();
        SelectSalonActivity select = Robolectric.buildActivity(SelectSalonActivity.class).setup().get();
        assertEquals(select.getString(R.string.network_error_message), dialogMessage());
        assertEquals(View.GONE, select.findViewById(R.id.loadingSaloons).getVisibility());
        // Restarted so the @After stopServer has a running server to stop.
        startServer();
    }
}
