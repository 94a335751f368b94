/*
 * Hosts the logged-in area for the stored salon, or redirects to salon selection when none is
 * stored. While resumed it listens on the shared bus. DoLogin swaps in the login screen.
 * ReloadSession logs in again with the stored salon number, session e-mail and password; on
 * success it stores the new session and posts SessionReloaded. Every swap goes onto the back
 * stack, so Back returns to the previous screen.
 */
package de.mibetix.reservation;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import de.mibetix.reservation.api.MibetixServiceController;
import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.api.model.UserSession;
import de.mibetix.reservation.di.prefs.StringPreference;
import de.mibetix.reservation.events.DoLogin;
import de.mibetix.reservation.events.ReloadSession;
import de.mibetix.reservation.events.SessionReloaded;
import de.mibetix.reservation.login.LoginFragment;
import de.mibetix.reservation.login.Password;
import de.mibetix.reservation.menu.ProfileFragment;
import de.mibetix.reservation.salons.SelectSalonFragment;
import de.mibetix.reservation.salons.SelectedSalon;
import de.mibetix.reservation.salons.Session;

import javax.inject.Inject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * The main screen: the profile, and a way to change the salon. Without a chosen salon it hands
 * over to SelectSalonActivity.
 */
public class MainActivity extends AppCompatActivity {
    @Inject
    @SelectedSalon
    StringPreference selectedSaloon;

    @Inject
    @Session
    StringPreference session;

    @Inject
    @Password
    StringPreference password;

    @Inject
    Bus bus;

    @Inject
    MibetixServiceController backend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before the salon check, because every @Inject field is null until
        // it runs.
        ReservationApp.get(this).getComponent().inject(this);

        // isSet only checks that the key exists, not what it holds.
        if (!selectedSaloon.isSet()) {
            startActivity(new Intent(this, SelectSalonActivity.class));
            // finish drops this activity, so Back from salon selection does not return to a screen
            // without a salon; the return skips the layout setup.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        // Only on a fresh start; after recreation the fragment manager restores the profile
        // itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new ProfileFragment()).commit();
        }
        findViewById(R.id.changeSalon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new SelectSalonFragment());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events posted while this activity is paused are not delivered to it, because it is
        // registered only between onResume and onPause.
        bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Subscribe
    public void onDoLogin(DoLogin login) {
        showFragment(new LoginFragment());
    }

    /** Logs in again with the session's e-mail and the stored password, which may just have changed. */
    @Subscribe
    public void onReloadSession(ReloadSession reload) {
        // Both settings hold Gson JSON, of a UserSession and of a Salon, and are parsed afresh on
        // each reload.
        UserSession userSession = new Gson().fromJson(session.get(), UserSession.class);
        Salon salon = new Gson().fromJson(selectedSaloon.get(), Salon.class);

        // The call runs on the io scheduler set in the module; observeOn brings the answer back to
        // the main thread before the session is written and the bus is posted.
        backend.login(salon.saloonNo, userSession.email, password.get())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserSession>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed reload is only logged; the old session stays stored and no
                        // SessionReloaded is posted.
                        Timber.e(e, "reloadSession");
                    }

                    @Override
                    public void onNext(UserSession reloaded) {
                        // An answer whose tagName is not "result" is dropped without notice.
                        if (reloaded.isSuccess()) {
                            session.set(new Gson().toJson(reloaded));
                            bus.post(new SessionReloaded());
                        }
                    }
                });
    }

    private void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
