/*
 * Runs a first start of the app with no salon stored, in three steps. It waits for the salon list,
 * picks the first salon and saves it, then opens the main screen from the intent that the
 * selection activity started. After each step it prints the shown texts, found by walking the
 * window's view tree.
 */
package de.mibetix.reservation;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README, not a test: runs the app from MainActivity in Robolectric
 * against the stand-in server and prints the texts that each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ServerTest {

    @Test
    public void run() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        // With no salon stored, the first MainActivity only starts another activity, whose name is
        // printed.
        System.out.println("== Erster Start: kein Salon gewählt, MainActivity öffnet " + next.getComponent().getShortClassName());

        final SelectSalonActivity select = Robolectric.buildActivity(SelectSalonActivity.class, next).setup().get();
        ListView list = (ListView) select.findViewById(R.id.saloonsList);
        idleUntil(SelectSalonTest.listShown(list));
        print("Salonliste", select);

        // Picks the first salon, which enables the save button.
        shadowOf(list).performItemClick(0);
        select.findViewById(R.id.buttonSaveCheckedSaloon).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return select.isFinishing();
            }
        });
        System.out.println("== Salon gespeichert: " + PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("selected_salon", null));

        // Builds the main screen from the intent that SelectSalonActivity started on finishing.
        print("Hauptbildschirm", Robolectric.buildActivity(MainActivity.class, shadowOf(select).getNextStartedActivity()).setup().get());
    }

    private static void print(String screen, Activity activity) {
        System.out.println("== " + screen + " (" + activity.getClass().getSimpleName() + ")");
        // Walks from the decor view, so every view in the window is visited.
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Views that are not visible are skipped together with all their children, since the
        // method returns before recursing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead; when both text and hint are empty, nothing
            // is printed.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("   " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
