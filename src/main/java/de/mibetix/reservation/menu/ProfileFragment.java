/*
 * Shows and edits the logged-in user's profile for the selected salon, and offers logout and an
 * optional password change. On creation, and whenever the bus delivers UserDidLogin or
 * SessionReloaded, loadUserProfile() fetches the account and fills the form. Saving sends the
 * profile fields first. Only when that succeeds and a new password was typed does updatePassword()
 * run, and the last successful step posts ReloadSession. Session and salon are parsed from their
 * preferences on each request, so a logout or a salon change takes effect without any state held
 * in this fragment.
 */
package de.mibetix.reservation.menu;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import de.mibetix.reservation.R;
import de.mibetix.reservation.ReservationApp;
import de.mibetix.reservation.api.MibetixServiceController;
import de.mibetix.reservation.api.model.BaseResponse;
import de.mibetix.reservation.api.model.ListResponse;
import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.api.model.User;
import de.mibetix.reservation.api.model.UserSession;
import de.mibetix.reservation.di.prefs.StringPreference;
import de.mibetix.reservation.events.DoLogin;
import de.mibetix.reservation.events.ReloadSession;
import de.mibetix.reservation.events.SessionReloaded;
import de.mibetix.reservation.events.UserDidLogin;
import de.mibetix.reservation.events.UserDidLogout;
import de.mibetix.reservation.login.Password;
import de.mibetix.reservation.salons.SelectedSalon;
import de.mibetix.reservation.salons.Session;
import de.mibetix.reservation.utils.Strings;

import javax.inject.Inject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class ProfileFragment extends Fragment {
	@Inject
	@Session
	StringPreference sessionPreference;
	@Inject
	@SelectedSalon
	StringPreference selectedSaloonSetting;
	/**
	 * Holds the stored user password; updatePassword() overwrites it after a successful change.
	 */
	@Inject
	@Password
	StringPreference passwordSetting;
	@Inject Bus bus; 
	@Inject MibetixServiceController backend;

	/**
	 * Its activated state is flipped by toggleProfile() and reset on logout.
	 */
	ViewGroup profileButton;

	MaterialEditText registerSalutation;
	MaterialEditText registerTitle;
	MaterialEditText registerFirstName;
	MaterialEditText registerLastName;
	MaterialEditText registerPhone;
	MaterialEditText registerMobile;
	MaterialEditText registerPassword;
	MaterialEditText registerPasswordCopy;

	Button logout;
	Button saveProfile;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReservationApp.get(getActivity()).getComponent().inject(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

		profileButton = (ViewGroup)rootView.findViewById(R.id.profileButton);
		registerSalutation = (MaterialEditText)rootView.findViewById(R.id.registerSalutation);
		registerTitle = (MaterialEditText)rootView.findViewById(R.id.registerTitle);
		registerFirstName = (MaterialEditText)rootView.findViewById(R.id.registerFirstName);
		registerLastName = (MaterialEditText)rootView.findViewById(R.id.registerLastName);
		registerPhone = (MaterialEditText)rootView.findViewById(R.id.registerPhone);
		registerMobile = (MaterialEditText)rootView.findViewById(R.id.registerMobile);
		registerPassword = (MaterialEditText)rootView.findViewById(R.id.registerPassword);
		registerPasswordCopy = (MaterialEditText)rootView.findViewById(R.id.registerPasswordCopy);
		logout = (Button)rootView.findViewById(R.id.logout);
		saveProfile = (Button)rootView.findViewById(R.id.saveProfile);

		profileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleProfile();
			}
		});

		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLogout();
			}
		});

		saveProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveProfile();
			}
		});

		// Fills the form at once when a session and a salon are already stored; otherwise it
		// returns without sending a request.
		loadUserProfile();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, so a UserDidLogin or SessionReloaded posted while this
		// fragment is paused does not reach it.
		bus.register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		bus.unregister(this);
	}

	public void toggleProfile() {
		// Without a stored session or salon, the press asks for a login instead of changing the
		// button.
		if (!sessionPreference.isSet() || !selectedSaloonSetting.isSet()) {
			bus.post(new DoLogin());
		} else { 
			profileButton.setActivated(!profileButton.isActivated());
		}
	}

	public void onLogout() {
        // Only the session is removed. The selected salon and the stored password stay, and a
        // later toggleProfile() posts DoLogin because the session is missing.
        sessionPreference.delete();
		profileButton.setActivated(false);
		bus.post(new UserDidLogout());
	}

	public void onSaveProfile() {
		// Text in either password field counts as a change. For example, an empty password with
		// "x" in the copy is a change, fails the equality check and stops the save.
		boolean passwordChange = !Strings.isNullOrEmpty(registerPassword.getText().toString()) || 
			  !Strings.isNullOrEmpty(registerPasswordCopy.getText().toString());
			  	
		if (passwordChange) {
			if (!validValues()) {
				return;
			}
			// Clears errors left from an earlier failed attempt once the two entries match.
			registerPassword.setError(null);
			registerPasswordCopy.setError(null);
		}

        UserSession session = new Gson().fromJson(sessionPreference.get(), UserSession.class);
        Salon salon = new Gson().fromJson(selectedSaloonSetting.get(), Salon.class);

        // The profile is sent with or without a password change. Arguments are positional, with
        // last name before first name and mobile before phone.
        backend.updateProfile(session.session_id,
					salon.saloonNo,
					registerSalutation.getText().toString(),
					registerTitle.getText().toString(),
					registerLastName.getText().toString(),
					registerFirstName.getText().toString(), 
					registerMobile.getText().toString(),
					registerPhone.getText().toString())
			.observeOn(AndroidSchedulers.mainThread())			
			.subscribe(new Subscriber<BaseResponse>() {
			
				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
					Timber.e(e, "updateProfile");
					new AlertDialog.Builder(getActivity())
						.setTitle(R.string.network_error_title)
						.setMessage(R.string.network_error_message)
						.setPositiveButton(android.R.string.ok, null)
						.show();
				}

				@Override
				public void onNext(BaseResponse response) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					if (response.isSuccess()) {
						// The password field is read again when the answer arrives. If it is
						// empty, the save ends here; otherwise the password update runs and shows
						// the final dialog itself.
						if (Strings.isNullOrEmpty(registerPassword.getText().toString())) {
				            builder
				            	.setTitle(R.string.profile_saved_title)
				            	.setMessage(R.string.profile_saved_message)
				            	.setPositiveButton(android.R.string.ok, null).
				            	show();
							// ReloadSession is posted only after the last successful step of a
							// save.
							bus.post(new ReloadSession());
						} else {
							updatePassword();
						}
					} else {
			            // A rejected response shows the server's message under the network error
			            // title.
			            builder
			            	.setTitle(R.string.network_error_title)
			            	.setMessage(response.message)
			            	.setPositiveButton(android.R.string.ok, null).
			            	show();
					}
				}
			});
	}

    @Subscribe
    public void onLogin(UserDidLogin login) {
        loadUserProfile();
    }
	
    @Subscribe
    public void onSessionReloaded(SessionReloaded reload) {
        loadUserProfile();
    }

    /**
     * Called at creation, after a login and after a session reload.
     */
    private void loadUserProfile() {
        UserSession session = new Gson().fromJson(sessionPreference.get(), UserSession.class);
        Salon salon = new Gson().fromJson(selectedSaloonSetting.get(), Salon.class);

        // Gson returns null for a null JSON string, so an unset preference ends the load here
        // without a request.
        if (session == null || salon == null) {
            return;
        }

		backend.getUsersAccount(session.session_id, salon.saloonNo)
			.observeOn(AndroidSchedulers.mainThread())			
			.subscribe(new Subscriber<ListResponse<User>>() {
				
				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
					// Load failures are only logged; the form keeps what it showed before.
					Timber.e(e, "loadUserProfile");
				}

				@Override
				public void onNext(ListResponse<User> response) {
					// Only the first user in the list is used. Title and password fields are not
					// filled, so they keep their current text.
					if (response.isSuccess() && response.childNodes.size() > 0) {
						User user = response.childNodes.get(0);

						registerSalutation.setText(user.salutation);
						registerFirstName.setText(user.firstname);
						registerLastName.setText(user.lastname);
						registerPhone.setText(user.phone);
						registerMobile.setText(user.mobile);
					}
				}
			});
	}
	
	private void updatePassword() {
        UserSession session = new Gson().fromJson(sessionPreference.get(), UserSession.class);
        Salon salon = new Gson().fromJson(selectedSaloonSetting.get(), Salon.class);

		backend.updatePassword(session.session_id, salon.saloonNo, registerPassword.getText().toString())
			.observeOn(AndroidSchedulers.mainThread())			
			.subscribe(new Subscriber<BaseResponse>() {
			
				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
					Timber.e(e, "updatePassword");
					new AlertDialog.Builder(getActivity())
						.setTitle(R.string.network_error_title)
						.setMessage(R.string.network_error_message)
						.setPositiveButton(android.R.string.ok, null)
						.show();
				}

				@Override
				public void onNext(BaseResponse response) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					if (response.isSuccess()) {
						// The new password replaces the stored one only after the server accepts
						// it.
						passwordSetting.set(registerPassword.getText().toString());
						
			            builder
			            	.setTitle(R.string.profile_saved_title)
			            	.setMessage(R.string.profile_saved_message)
			            	.setPositiveButton(android.R.string.ok, null).
			            	show();
						bus.post(new ReloadSession());
			
					} else {
			            builder
			            	.setTitle(R.string.network_error_title)
			            	.setMessage(response.message)
			            	.setPositiveButton(android.R.string.ok, null).
			            	show();
					}
				}
			});
	}

	/**
	 * Only equality is checked here. onSaveProfile() calls this only when at least one field is
	 * non-empty, so a pass means both hold the same non-empty text.
	 */
	private boolean validValues() {
		if (!registerPassword.getText().toString().equals(registerPasswordCopy.getText().toString())) {
			registerPassword.setError(getString(R.string.passwords_not_equal));
			registerPasswordCopy.setError(getString(R.string.passwords_not_equal));
			
			return false;
		}
		
		return true;
	}
}
