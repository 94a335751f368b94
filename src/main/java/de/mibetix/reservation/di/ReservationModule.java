/*
 * Supplies the graph's singletons: the default shared preferences, four string settings told apart
 * by qualifier, the event bus, the Retrofit backend and the shared order. Each provider is
 * @Singleton, so every screen gets the same bus and order object. All string settings write to the
 * one default preferences file.
 */
package de.mibetix.reservation.di;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import de.mibetix.reservation.R;
import de.mibetix.reservation.api.MibetixServiceController;
import de.mibetix.reservation.di.prefs.StringPreference;
import de.mibetix.reservation.login.Password;
import de.mibetix.reservation.order.SharedOrderItems;
import de.mibetix.reservation.salons.SalonsList;
import de.mibetix.reservation.salons.SelectedSalon;
import de.mibetix.reservation.salons.Session;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.schedulers.Schedulers;

@Module
public class ReservationModule {
    private final Application application;

    public ReservationModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    SharedPreferences provideSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * Each qualifier maps to its own preference key; two providers with the same key would read
     * and overwrite each other's value.
     */
    @Provides
    @Singleton
    @Session
    StringPreference provideSession(SharedPreferences preferences) {
        return new StringPreference(preferences, "session");
    }

    @Provides
    @Singleton
    @SelectedSalon
    StringPreference provideSelectedSalon(SharedPreferences preferences) {
        return new StringPreference(preferences, "selected_salon");
    }

    @Provides
    @Singleton
    @SalonsList
    StringPreference provideSalonsList(SharedPreferences preferences) {
        return new StringPreference(preferences, "salons_list");
    }

    @Provides
    @Singleton
    @Password
    StringPreference providePassword(SharedPreferences preferences) {
        return new StringPreference(preferences, "password");
    }

    /** Posts may come from the thread a server call ends on, not only the main thread. */
    @Provides
    @Singleton
    Bus provideBus() {
        // With ThreadEnforcer.ANY, subscribers run on the posting thread, so subscribers that
        // touch views must move to the UI thread themselves.
        return new Bus(ThreadEnforcer.ANY);
    }

    @Provides
    @Singleton
    MibetixServiceController provideBackend() {
        // Retrofit requires the base URL to end in a slash for the interface's relative paths to
        // resolve. Gson turns the JSON answers into the model classes, and each call is subscribed
        // on the io scheduler.
        return new Retrofit.Builder()
                .baseUrl(application.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(MibetixServiceController.class);
    }

    @Provides
    @Singleton
    SharedOrderItems provideSharedOrderItems() {
        return new SharedOrderItems();
    }
}
