/*
 * Lets the user log in to the stored salon or switch to registration. login requires both fields
 * and sends them with the salon number. A failed answer shows the server's message, and a network
 * error shows a generic dialog; in both cases the screen stays open.
 */
package de.mibetix.reservation.login;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.otto.Bus;

import de.mibetix.reservation.R;
import de.mibetix.reservation.ReservationApp;
import de.mibetix.reservation.api.MibetixServiceController;
import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.api.model.UserSession;
import de.mibetix.reservation.di.prefs.StringPreference;
import de.mibetix.reservation.events.UserDidLogin;
import de.mibetix.reservation.salons.SelectedSalon;
import de.mibetix.reservation.salons.Session;
import de.mibetix.reservation.utils.Strings;

import javax.inject.Inject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/** Opened on DoLogin; a login stores the session and the password, then leaves via the back stack. */
public class LoginFragment extends Fragment {
	@Inject
	@Session
	StringPreference session;

	@Inject
	@SelectedSalon
	StringPreference selectedSaloon;

	@Inject
	@Password
	StringPreference passwordSetting;

	@Inject
	Bus bus;

	@Inject
	MibetixServiceController backend;

	MaterialEditText loginEmail;
	MaterialEditText loginPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injected in onCreate, before onCreateView runs, so the settings and backend are ready
		// when the buttons are wired.
		ReservationApp.get(getActivity()).getComponent().inject(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);

		loginEmail = (MaterialEditText) rootView.findViewById(R.id.loginEmail);
		loginPassword = (MaterialEditText) rootView.findViewById(R.id.loginPassword);

		rootView.findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		rootView.findViewById(R.id.buttonRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getId is this fragment's container id, so registration takes its place and Back
				// returns to the login form.
				getFragmentManager().beginTransaction()
					.replace(getId(), new RegisterFragment())
					.addToBackStack(null)
					.commit();
			}
		});

		return rootView;
	}

	public void login() {
		final String email = loginEmail.getText().toString();
		final String password = loginPassword.getText().toString();

		// Checks stop at the first empty field, so only one error shows at a time; whitespace
		// alone counts as filled.
		if (Strings.isNullOrEmpty(email)) {
			loginEmail.setError(getString(R.string.email_needed));
			return;
		}

		if (Strings.isNullOrEmpty(password)) {
			loginPassword.setError(getString(R.string.password_needed));
			return;
		}

		// The salon comes from the stored Gson JSON; its number tells the server which salon's
		// accounts to check.
		Salon salon = new Gson().fromJson(selectedSaloon.get(), Salon.class);

		// The call runs on the io scheduler and answers on the main thread, where dialogs and the
		// fragment manager may be used.
		backend.login(salon.saloonNo, email, password)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Subscriber<UserSession>() {
				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
					new AlertDialog.Builder(getActivity())
						.setTitle(R.string.network_error_title)
						.setMessage(R.string.network_error_message)
						.show();
				}

				@Override
				public void onNext(UserSession userSession) {
					if (userSession.isSuccess()) {
						session.set(new Gson().toJson(userSession));
						// The password is kept next to the session so that MainActivity can log in
						// again when a reload is requested.
						passwordSetting.set(password);
						bus.post(new UserDidLogin());
						// This undoes the transaction that showed the screen, which MainActivity
						// put on the back stack.
						getFragmentManager().popBackStack();
					} else {
						new AlertDialog.Builder(getActivity())
							.setTitle(R.string.network_error_title)
							.setMessage(userSession.message)
							.show();
					}
				}
			});
	}
}
