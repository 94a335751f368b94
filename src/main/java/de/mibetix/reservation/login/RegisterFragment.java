/*
 * Collects registration details for a new customer, checks them locally and sends them to the
 * backend for the salon stored in the selected-salon preference. The continue button calls
 * register(), which runs validValues() first and starts the request only if it passes. The answer
 * is observed on the main thread. A success shows a confirmation dialog and clears the fragment
 * back stack, while an "error" tag shows the server's message. The running request is kept in
 * registration so onDestroy can unsubscribe from it.
 */
package de.mibetix.reservation.login;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;

import de.mibetix.reservation.HtmlAssetActivity;
import de.mibetix.reservation.R;
import de.mibetix.reservation.ReservationApp;
import de.mibetix.reservation.api.MibetixServiceController;
import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.api.model.UserSession;
import de.mibetix.reservation.di.prefs.StringPreference;
import de.mibetix.reservation.salons.SelectedSalon;
import de.mibetix.reservation.salons.Session;
import de.mibetix.reservation.utils.AnalyticsManager;
import de.mibetix.reservation.utils.LinkableTextView;
import de.mibetix.reservation.utils.Strings;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class RegisterFragment extends Fragment {
	@Inject
	@Session
	StringPreference session;

    /**
     * Holds the chosen salon as JSON; register() parses it into a Salon to get its number.
     */
    @Inject
    @SelectedSalon
    StringPreference selectedSaloon;

	@Inject
	MibetixServiceController backend;

	TextView headerTitle;

	MaterialEditText registerSalutation;
	MaterialEditText registerTitle;
	MaterialEditText registerFirstName;
	MaterialEditText registerLastName;
	MaterialEditText registerPhone;
	MaterialEditText registerMobile;
	MaterialEditText registerEmail;
	MaterialEditText registerPassword;
	MaterialEditText registerPasswordCopy;

	AppCompatCheckBox firstTimeCheckbox;
	AppCompatCheckBox termsCheckbox;
	LinkableTextView termsLinkText;
	LinkableTextView privacyLinkText;
	AppCompatCheckBox privacyCheckbox;

	/**
	 * Subscription of the latest registration request; each call to register() replaces it.
	 */
	Subscription registration;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @Inject fields stay null until this runs, and register() depends on backend and
        // selectedSaloon being set.
        ReservationApp.get(getActivity()).getComponent().inject(this);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_register, container, false);

		headerTitle = (TextView) rootView.findViewById(R.id.headerTitle);

		registerSalutation = (MaterialEditText)rootView.findViewById(R.id.registerSalutation);
		registerTitle = (MaterialEditText)rootView.findViewById(R.id.registerTitle);
		registerFirstName = (MaterialEditText)rootView.findViewById(R.id.registerFirstName);
		registerLastName = (MaterialEditText)rootView.findViewById(R.id.registerLastName);
		registerPhone = (MaterialEditText)rootView.findViewById(R.id.registerPhone);
		registerMobile = (MaterialEditText)rootView.findViewById(R.id.registerMobile);
		registerEmail = (MaterialEditText)rootView.findViewById(R.id.registerEmail);
		registerPassword = (MaterialEditText)rootView.findViewById(R.id.registerPassword);
		registerPasswordCopy = (MaterialEditText)rootView.findViewById(R.id.registerPasswordCopy);

		firstTimeCheckbox = (AppCompatCheckBox)rootView.findViewById(R.id.firstTimeCheckbox);

		termsCheckbox = (AppCompatCheckBox)rootView.findViewById(R.id.termsCheckbox);
		termsLinkText = (LinkableTextView)rootView.findViewById(R.id.termsLinkText);
		privacyLinkText = (LinkableTextView)rootView.findViewById(R.id.privacyLinkText);
		privacyCheckbox = (AppCompatCheckBox)rootView.findViewById(R.id.privacyCheckbox);

		// Opens a bundled terms page in HtmlAssetActivity, titled with the same string resource as
		// the link text.
		termsLinkText.addLinkText(getResources().getString(R.string.registration_terms_action), new LinkableTextView.LinkableTextViewListener() {
			@Override
			public void onLinkClicked() {
				HtmlAssetActivity.launch(getActivity(), R.string.registration_terms_action, "terms.html");
			}
		});

		// The privacy link leaves the app: an ACTION_VIEW intent hands the URL to whichever app
		// handles web links.
		privacyLinkText.addLinkText("Datenschutzerklärung", new LinkableTextView.LinkableTextViewListener() {
			@Override
			public void onLinkClicked() {
                String url = "https://www.salon-booking.example/datenschutz/datenschutz.html";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
			}
		});

		headerTitle.setText("Registrierung");

		rootView.findViewById(R.id.buttonContinue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		AnalyticsManager.getInstance().setScreenName("Registration");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// An answer that comes after the screen is gone has no activity to show its dialog in.
		if (registration != null) {
			registration.unsubscribe();
		}
	}

	/**
	 * Nothing is sent while any check in validValues() fails; each press that passes starts a new
	 * request.
	 */
	public void register() {
		if (!validValues()) {
			return;
		}

        // Expects the selected salon to have been stored as JSON earlier; its saloonNo is sent as
        // a string.
        Salon salon = new Gson().fromJson(selectedSaloon.get(), Salon.class);

		// Arguments are positional. Last name comes before first name, four empty strings fill
		// slots this form does not collect, and mobile comes before phone, so reordering them
		// changes what the server receives.
		registration = backend.register(
				String.valueOf(salon.saloonNo),
				getString(R.string.confirm_url),
				registerSalutation.getText().toString(),
				registerTitle.getText().toString(),
				registerLastName.getText().toString(),
				registerFirstName.getText().toString(),
				"", "", "", "",
				registerMobile.getText().toString(),
				registerPhone.getText().toString(),
				registerEmail.getText().toString(),
				registerPassword.getText().toString(),
				registerPasswordCopy.getText().toString(),
				firstTimeCheckbox.isChecked()) 
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Subscriber<UserSession>() {
				@Override
				public void onCompleted() {
				}

				// Transport failures show only a generic network error; the server's own message
				// is used only in onNext.
				@Override
				public void onError(Throwable e) {
					new AlertDialog.Builder(getActivity())
					.setTitle(R.string.network_error_title)
					.setMessage(R.string.network_error_message)
					.show();
					
				}

				@Override
				public void onNext(UserSession session) {
					// The server reports failure inside a normal response by setting tagName to
					// "error"; any other tag counts as success.
					if (!session.tagName.equals("error")) {
						AnalyticsManager.getInstance().setScreenName("RegistrationSuccess");
						
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			            builder.setMessage(R.string.secceeded_registration_dialog_message)
				           .setTitle(R.string.secceeded__registration_dialog_title);
			            builder.show();
			            // Popping with null and POP_BACK_STACK_INCLUSIVE removes every back-stack
			            // entry, not just the latest one.
			            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					} else {
						AnalyticsManager.getInstance().setScreenName("RegistrationError");
						
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			            builder.setMessage(session.message)
				           .setTitle(R.string.failed_registration_dialog_title);
			            builder.show();
					}
				};	
			});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so one problem is reported per
	 * press. For example, password "abc" with copy "abd" marks both password fields and the e-mail
	 * is not checked yet. Two empty passwords pass the equality test and then fail the emptiness
	 * test.
	 */
	private boolean validValues() {
		if (!registerPassword.getText().toString().equals(registerPasswordCopy.getText().toString())) {
			registerPassword.setError(getString(R.string.passwords_not_equal));
			registerPasswordCopy.setError(getString(R.string.passwords_not_equal));
			return false;
		}
		
		if (Strings.isNullOrEmpty(registerPassword.getText().toString())) {
			registerPassword.setError(getString(R.string.password_needed));
			return false;
		}
		
		if (Strings.isNullOrEmpty(registerEmail.getText().toString())) {
			registerEmail.setError(getString(R.string.email_needed));
			return false;
		}
		
		if (Strings.isNullOrEmpty(registerFirstName.getText().toString())) {
			registerFirstName.setError(getString(R.string.firstname_needed));
			return false;
		}
		
		if (Strings.isNullOrEmpty(registerLastName.getText().toString())) {
			registerLastName.setError(getString(R.string.lastname_needed));
			return false;
		}
		
		// Mobile is required while the landline phone may stay empty; the error text is the
		// phone-needed string.
		if (Strings.isNullOrEmpty(registerMobile.getText().toString())) {
			registerMobile.setError(getString(R.string.phone_needed));
			return false;
		}
		
		// Unticked consent boxes are reported in a dialog rather than as a field error, and terms
		// are checked before privacy.
		if (!termsCheckbox.isChecked()) {
			new AlertDialog.Builder(getActivity())
				.setTitle(R.string.registration_terms_action)
				.setMessage(R.string.registration_terms_message)
				.show();
			return false;
		}
		
		if (!privacyCheckbox.isChecked()) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.registration_privacy_action)
					.setMessage(R.string.registration_privacy_message)
					.show();
			return false;
		}
		
		return true;
	}

	/**
	 * Span that draws its text underlined and does nothing when clicked.
	 */
	public static class PlainClickableSpan extends ClickableSpan {
		
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
		}

	}
}
