/*
 * Builds the read-only order summary screen from the shared order state. It shows the appointment
 * date and time, the salon name read from a JSON preference, one row per selected item with its
 * employee and price or price range, a total range and an approximate duration. Everything is read
 * once in onCreateView, so the injected SharedOrderItems must already hold a selected appointment
 * when the view is created. The comment field writes back into SharedOrderItems on every edit, and
 * onResume posts a step event on the bus and names the analytics screen.
 */
package de.mibetix.reservation.order;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.otto.Bus;

import de.mibetix.reservation.R;
import de.mibetix.reservation.ReservationApp;
import de.mibetix.reservation.api.MibetixServiceController;
import de.mibetix.reservation.api.model.Appointment;
import de.mibetix.reservation.api.model.EmployeeList;
import de.mibetix.reservation.api.model.OrderItem;
import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.di.prefs.StringPreference;
import de.mibetix.reservation.events.SummaryOrderItemsStep;
import de.mibetix.reservation.salons.SelectedSalon;
import de.mibetix.reservation.utils.AnalyticsManager;
import de.mibetix.reservation.utils.Strings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Fields are injected in onCreate and the views are bound in onCreateView, so that order of
 * lifecycle calls is required.
 */
public class OrderSummaryFragment extends Fragment {
    @Inject
    SharedOrderItems sharedOrderItems;

    @Inject
    MibetixServiceController backend;

    @Inject
    Bus bus;

    /**
     * Holds the chosen salon serialized as JSON, which Gson turns into a Salon when the view is
     * built.
     */
    @SelectedSalon
    @Inject
    StringPreference selectedSaloonSetting;

    TextView summaryWeekday, summaryDay, summaryMonth, summaryTime, summaryDuration, sumPrice;
    LinearLayout summaryOrderItemsWrapper;
    MaterialEditText summaryComment;
    TextView summarySalonName;
    View sumPriceContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run here, before onCreateView reads sharedOrderItems and the salon
        // preference; without it those fields stay null.
        ReservationApp.get(getActivity()).getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_order_summary, container, false);
        summaryWeekday = (TextView) rootView.findViewById(R.id.summaryWeekday);
        summaryDay = (TextView) rootView.findViewById(R.id.summaryDay);
        summaryMonth = (TextView) rootView.findViewById(R.id.summaryMonth);
        summaryTime = (TextView) rootView.findViewById(R.id.summaryTime);
        summaryDuration = (TextView) rootView.findViewById(R.id.summaryDuration);
        summaryOrderItemsWrapper = (LinearLayout) rootView.findViewById(R.id.summaryOrderItemsWrapper);
        summaryComment = (MaterialEditText) rootView.findViewById(R.id.summaryComment);
        summarySalonName = (TextView) rootView.findViewById(R.id.summarySalonName);
        sumPriceContainer = rootView.findViewById(R.id.sumPriceContainer);
        sumPrice = (TextView) rootView.findViewById(R.id.sumPrice);

        // The appointment must be non-null, because its begin date is dereferenced right away.
        Appointment appointment = sharedOrderItems.getSelectedAppointment();

        // The time uses the device's 12- or 24-hour setting.
        java.text.DateFormat f = android.text.format.DateFormat.getTimeFormat(getActivity());
        summaryTime.setText(f.format(appointment.begin));

        Calendar cal = Calendar.getInstance();
        cal.setTime(appointment.begin);
        // "LLLL" gives the standalone full month name and "EEEE" the full weekday, both in the
        // default locale; the day number comes from the Calendar, e.g. "5".
        SimpleDateFormat month_date = new SimpleDateFormat("LLLL", Locale.getDefault());
        summaryMonth.setText(month_date.format(appointment.begin));
        summaryDay.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        SimpleDateFormat day_date = new SimpleDateFormat("EEEE", Locale.getDefault());
        summaryWeekday.setText(day_date.format(appointment.begin));

        Salon saloon = new Gson().fromJson(selectedSaloonSetting.get(), Salon.class);
        summarySalonName.setText(saloon.saloonName);

        // price sums minimum prices and maxPrice sums maximum prices. currency starts as euro and
        // is replaced by each non-null item currency, so the totals use the last one seen.
        double price = 0.0, maxPrice = 0.0;
        String currency = "€";
        for (OrderItem item : sharedOrderItems.getAllSelectedItems()) {
            String nm = item.nm;
            if (item.currency != null) {
                currency = item.currency;
            }
            // Each selected employee key's mapping list is scanned, and every entry matching this
            // item appends " (bei name)". An item matched under two keys therefore gets two
            // suffixes.
            for (Integer key : sharedOrderItems.getSelectedEmployees().keySet()) {

                List<EmployeeList> list = sharedOrderItems.getEmploeeMapping().get(key);
                for (EmployeeList e : list) {
                    if (e.itemId == item.itemId) {
                        nm = nm + " (bei " + sharedOrderItems.getSelectedEmployees().get(key).employeeName + ")";
                    }
                }
            }
            // The row is inflated without attaching and is added to the wrapper only after its
            // texts are set.
            View summaryItem = LayoutInflater.from(getActivity()).inflate(R.layout.summary_item, summaryOrderItemsWrapper, false);
            TextView itemTitle = (TextView) summaryItem.findViewById(R.id.itemTitle);
            TextView itemPrice = (TextView) summaryItem.findViewById(R.id.itemPrice);
            itemTitle.setText(nm);

            // Per-item values are reset for each item; the running totals price and maxPrice carry
            // across items.
            double tmpPrice = 0.0, tmpMaxPrice = 0.0;
            // prices that cannot be parsed count as zero
            try {
                if (!Strings.isNullOrEmpty(item.price)) {
                    tmpPrice = Double.parseDouble(item.price);
                    price += tmpPrice;
                }
                // If parsing price throws, this block is skipped as well, so that item adds
                // nothing to maxPrice either.
                if (!Strings.isNullOrEmpty(item.maxPrice)) {
                    tmpMaxPrice = Double.parseDouble(item.maxPrice);
                    maxPrice += Double.parseDouble(item.maxPrice);
                } else {
                    // Without a maxPrice the item's price also counts toward maxPrice, keeping the
                    // range consistent: items of 20 and 30 to 45 total 50 and 65, not 50 and 45.
                    if (!Strings.isNullOrEmpty(item.price)) {
                        maxPrice += Double.parseDouble(item.price);
                    }
                }
            } catch (Exception e) {
            }

            StringBuilder sb = new StringBuilder();
            // Price "20" with max "35" shows "20.00 € - 35.00 €", and price "20" alone shows
            // "20.00 €". Max "35" alone shows "35.00 €", and neither positive leaves the text
            // empty. String.format uses the default locale, so the decimal separator may be a
            // comma.
            if (tmpPrice > 0.0) {
                // Items print the currency the total uses: their own, else the last non-null item
                // currency before them, defaulting to euro.
                sb.append(String.format("%.2f %s", tmpPrice, currency));
                if (tmpMaxPrice > 0.0 && tmpMaxPrice > tmpPrice) {
                    sb.append(" - ");
                }
            }

            // The maximum is printed only when it exceeds the minimum, so equal values appear
            // once.
            if (tmpMaxPrice > 0.0 && tmpMaxPrice > tmpPrice) {
                sb.append(String.format("%.2f %s", tmpMaxPrice, currency));

            }

            itemPrice.setText(sb.toString());

            summaryOrderItemsWrapper.addView(summaryItem);
        }

        // The total section is hidden when both sums are zero, for example when every item is free
        // or unparseable.
        sumPriceContainer.setVisibility(price > 0.0 || maxPrice > 0.0 ? View.VISIBLE : View.GONE);

        StringBuilder sb = new StringBuilder();
        // The totals use the same range format as the rows, with the last currency found.
        if (price > 0.0) {
            sb.append(String.format("%.2f %s", price, currency));
            if (maxPrice > 0.0 && maxPrice > price) {
                sb.append(" - ");
            }
        }

        if (maxPrice > 0.0 && maxPrice > price) {
            sb.append(String.format("%.2f %s", maxPrice, currency));

        }

        sumPrice.setText(sb.toString());

        // Duration is treated as milliseconds and shown in minutes, so 5,400,000 gives 90.
        // INVISIBLE keeps the row's space in the layout.
        if (appointment.duration > 0) {
            summaryDuration.setText("ca. " + String.valueOf(appointment.duration / (60 * 1000)) + " Min.");
            summaryDuration.setVisibility(View.VISIBLE);
        } else {
            summaryDuration.setVisibility(View.INVISIBLE);
        }

        // Only onTextChanged acts: it copies the whole current text into the shared state, so the
        // stored comment follows the field on every keystroke.
        summaryComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sharedOrderItems.setComment(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting in onResume repeats the step event each time the screen returns to the
        // foreground.
        bus.post(new SummaryOrderItemsStep());
        AnalyticsManager.getInstance().setScreenName("OrderSummary");

    }
}
