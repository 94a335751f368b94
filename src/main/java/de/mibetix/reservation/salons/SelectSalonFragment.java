/*
 * Shows the salons fetched from the backend as a single-choice list and stores the one the user
 * picks. The list is requested when the view is created; when the stream completes, the salons are
 * saved as JSON in one preference, shown in the list, and a previously stored selection is checked
 * again. Saving writes the chosen salon to the selected-salon preference at once, then replaces it
 * with the detail record when that arrives and posts SessionReloaded on the bus. Injection in
 * onCreate must happen before onCreateView, which uses the backend and preferences.
 */
package de.mibetix.reservation.salons;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.squareup.otto.Bus;

import de.mibetix.reservation.R;
import de.mibetix.reservation.ReservationApp;
import de.mibetix.reservation.SelectSalonActivity;
import de.mibetix.reservation.api.MibetixServiceController;
import de.mibetix.reservation.api.model.ListResponse;
import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.di.prefs.StringPreference;
import de.mibetix.reservation.events.SessionReloaded;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class SelectSalonFragment extends Fragment {

    @Inject
    MibetixServiceController backend;

    @Inject
    Bus bus;

    @Inject
    @SalonsList
    StringPreference salonsList;

    @Inject
    @SelectedSalon
    StringPreference selectedSaloon;

    ListView salonsListView;

    View saveSaloonButton;

    View progress;

    Subscription salonsLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the injected fields; every later method depends on them being set.
        ReservationApp.get(getActivity()).getComponent().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saloon_selection, container, false);
        this.salonsListView = (ListView) view.findViewById(R.id.saloonsList);
        saveSaloonButton = view.findViewById(R.id.buttonSaveCheckedSaloon);
        progress = view.findViewById(R.id.loadingSaloons);
        saveSaloonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSaloon();
            }
        });

        // Only the progress view shows while loading; the list appears in onCompleted.
        salonsListView.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        // Collects salons across all onNext calls; final so the subscriber can add to it.
        final List<Salon> salons = new ArrayList<>();

        // Results are moved to the main thread because each callback touches views.
        salonsLoading = backend.getSaloonsList().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ListResponse<Salon>>() {
            @Override
            public void onCompleted() {
                // The whole accumulated list is written as JSON, replacing what the preference
                // held before.
                salonsList.set(new Gson().toJson(salons));
                salonsListView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                SalonsFastScrollAdapter adapter = new SalonsFastScrollAdapter(salons);
                salonsListView.setAdapter(adapter);
                // Checks the stored salon's row again when a salon was chosen earlier.
                if (selectedSaloon.isSet()) {
                    selectSelectedSaloon(salons);
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the list stays hidden, so only the dialog and an empty screen remain.
                progress.setVisibility(View.GONE);
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.network_error_title)
                        .setMessage(R.string.network_error_message)
                        .show();
            }

            @Override
            public void onNext(ListResponse<Salon> listResponse) {
                // Only a response tagged "result" adds salons; any other tag shows its message and
                // adds nothing.
                if (listResponse.tagName.equals("result")) {
                    salons.addAll(listResponse.childNodes);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder
                            .setMessage(listResponse.message)
                            .setTitle(R.string.network_error_title);
                    builder.show();
                }
            }
        });

        salonsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Saving stays disabled until a row is tapped, so saveSaloon can count on a checked
        // position.
        this.saveSaloonButton.setEnabled(false);
        salonsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                saveSaloonButton.setEnabled(true);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list is loaded again with the next view; this one's answer has no views left to fill.
        salonsLoading.unsubscribe();
    }

    public void saveSaloon() {
        // Reads the salon at the checked row from the adapter filled in onCompleted.
        final Salon salon = (Salon) salonsListView.getAdapter().getItem(salonsListView.getCheckedItemPosition());
        selectedSaloon.set(new Gson().toJson(salon));

        // This subscription is not kept in a field, so onDestroyView does not cancel it and it
        // runs on after the screen is left.
        backend.loadSalonDetails(salon.saloonNo)
                .subscribe(new Subscriber<ListResponse<Salon>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e, "saveSalon");
                    }

                    @Override
                    public void onNext(ListResponse<Salon> listResponse) {
                        if (listResponse.tagName.equals("result") && listResponse.childNodes.size() > 0) {
                            Salon s = listResponse.childNodes.get(0);
                            // Carries the list entry's number onto the detail record, so the
                            // stored salon keeps the number it was selected by.
                            s.saloonNo = salon.saloonNo;
                            selectedSaloon.set(new Gson().toJson(s));
                            // The event is posted only after the detail record has been stored.
                            bus.post(new SessionReloaded());
                        }
                    }
                });

        // outside of SelectSalonActivity, leave this screen via the back stack
        if (!(getActivity() instanceof SelectSalonActivity)) {
            // Pops every back-stack entry right away, without waiting for the detail request to
            // finish.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Matches by saloonNo, checking the matching row and unchecking all others; with stored number
     * 7 at index 3, only row 3 ends up checked.
     */
    private void selectSelectedSaloon(List<Salon> salons) {
        Salon selected = new Gson().fromJson(selectedSaloon.get(), Salon.class);
        for (int i = 0 ; i < salons.size(); i++) {
            if (salons.get(i).saloonNo == selected.saloonNo) {
                salonsListView.setItemChecked(i, true);
            } else {
                salonsListView.setItemChecked(i, false);
            }
        }
    }

}
