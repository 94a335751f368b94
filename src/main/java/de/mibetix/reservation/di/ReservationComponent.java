/*
 * Declares the app-wide singleton graph built from ReservationModule. Each inject method fills the
 * @Inject fields of one screen class. sharedOrderItems hands out the one order object directly, as
 * the tests use it. Injection goes by exact declared type, so a new screen class needs its own
 * method here.
 */
package de.mibetix.reservation.di;

import de.mibetix.reservation.MainActivity;
import de.mibetix.reservation.SelectSalonActivity;
import de.mibetix.reservation.login.LoginFragment;
import de.mibetix.reservation.login.RegisterFragment;
import de.mibetix.reservation.menu.ProfileFragment;
import de.mibetix.reservation.order.OrderSummaryFragment;
import de.mibetix.reservation.order.SharedOrderItems;
import de.mibetix.reservation.salons.SelectSalonFragment;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = ReservationModule.class)
public interface ReservationComponent {
    void inject(MainActivity activity);

    void inject(SelectSalonActivity activity);

    void inject(SelectSalonFragment fragment);

    void inject(ProfileFragment fragment);

    void inject(LoginFragment fragment);

    void inject(RegisterFragment fragment);

    void inject(OrderSummaryFragment fragment);

    /** The order in progress, filled by the order steps. */
    SharedOrderItems sharedOrderItems();
}
