/*
 * Builds the single dependency graph once when the process starts and plants a debug log tree.
 * Screens reach the graph through get, which casts the application context, so the manifest must
 * name this class as the application.
 */
package de.mibetix.reservation;

import android.app.Application;
import android.content.Context;

import de.mibetix.reservation.di.DaggerReservationComponent;
import de.mibetix.reservation.di.ReservationComponent;
import de.mibetix.reservation.di.ReservationModule;

import timber.log.Timber;

public class ReservationApp extends Application {
    private ReservationComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        component = DaggerReservationComponent.builder()
                .reservationModule(new ReservationModule(this))
                .build();
    }

    public static ReservationApp get(Context context) {
        return (ReservationApp) context.getApplicationContext();
    }

    public ReservationComponent getComponent() {
        return component;
    }
}
