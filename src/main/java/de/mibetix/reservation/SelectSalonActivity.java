/*
 * Shows salon selection on first start. Once a SessionReloaded event arrives on the bus, it opens
 * the main screen and finishes itself. The listener is live only between onResume and onPause.
 */
package de.mibetix.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import de.mibetix.reservation.events.SessionReloaded;
import de.mibetix.reservation.salons.SelectSalonFragment;

import javax.inject.Inject;

/** The first start: choose a salon, then go on to the main screen. */
public class SelectSalonActivity extends AppCompatActivity {
    @Inject
    Bus bus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReservationApp.get(this).getComponent().inject(this);
        // Only on a fresh start, so recreation does not add a second selection fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new SelectSalonFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    /** Posted from the thread that the salon details came in on. */
    @Subscribe
    public void onSessionReloaded(SessionReloaded reload) {
        // The bus accepts posts from any thread, so the switch to the main screen is moved onto
        // the UI thread first.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SelectSalonActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
