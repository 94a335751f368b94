/*
 * Robolectric tests of the ordering flow. One fills the shared order and checks what the summary
 * screen shows and binds. One drives the grouped item adapter directly. One checks selection,
 * employee assignment and clearing on the order state. The order is reached through the
 * application's component, the same object the screens are given.
 */
package de.mibetix.reservation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import de.mibetix.reservation.api.model.Appointment;
import de.mibetix.reservation.api.model.Employee;
import de.mibetix.reservation.api.model.EmployeeList;
import de.mibetix.reservation.api.model.OrderItem;
import de.mibetix.reservation.order.OrderSummaryFragment;
import de.mibetix.reservation.order.SharedOrderItems;
import de.mibetix.reservation.order.adapter.GroupedOrderItemsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class OrderTest {

    /**
     * Items start checked, so they count as selected unless a test unchecks them; currency, group
     * and employee stay unset.
     */
    private static OrderItem item(int itemId, String nm, String price, String maxPrice, boolean isAddon) {
        OrderItem item = new OrderItem();
        item.itemId = itemId;
        item.nm = nm;
        item.price = price;
        item.maxPrice = maxPrice;
        item.isAddon = isAddon;
        item.checked = true;
        return item;
    }

    private static Employee employee(int employeeId, String employeeName) {
        Employee employee = new Employee();
        employee.employeeId = employeeId;
        employee.employeeName = employeeName;
        return employee;
    }

    /** Maps each employee id to the one item it offers. */
    private static void offers(SharedOrderItems order, int employeeId, int itemId) {
        EmployeeList offer = new EmployeeList();
        offer.itemId = itemId;
        order.getEmploeeMapping().put(employeeId, Arrays.asList(offer));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsAppointmentItemsWithEmployeesAndTotal() {
        // The summary below expects "Haarwerk Mitte" as the name of the salon this main activity
        // is set up with.
        MainActivity main = ServerTest.mainWithSalon();
        SharedOrderItems order = ReservationApp.get(main).getComponent().sharedOrderItems();
        order.getMainOrderItems().add(Arrays.asList(item(1, "Schnitt", "10", null, false)));
        // The main item is a fixed 10 and the add-on ranges from 20 to 30, so the expected total
        // is the range 30 to 40.
        order.getOptionalOrderItems().add(Arrays.asList(item(2, "Farbe", "20", "30", true)));
        // Employee 7 offers item 1, so only the cut row is expected to carry Maria's name.
        offers(order, 7, 1);
        order.setSelectedEmployees(new HashMap<>(Map.of(7, employee(7, "Maria"))));
        Appointment appointment = new Appointment();
        Calendar begin = Calendar.getInstance();
        // The chosen day is a Thursday. 14:30 shows as 2:30 in the US locale, and only that prefix
        // is compared because a PM marker follows.
        begin.set(2026, Calendar.MARCH, 5, 14, 30);
        appointment.begin = begin.getTime();
        // 45 minutes is 2,700,000 ms, which the summary is expected to show as "ca. 45 Min.".
        appointment.duration = 45 * 60 * 1000;
        order.setSelectedAppointment(appointment);

        main.getFragmentManager().beginTransaction().replace(R.id.container, new OrderSummaryFragment()).commit();
        // Drains the main looper so the fragment transaction commits and the views exist before
        // lookup.
        shadowOf(getMainLooper()).idle();
        View summary = main.findViewById(R.id.container);

        assertEquals("Thursday", text(summary, R.id.summaryWeekday));
        assertEquals("5", text(summary, R.id.summaryDay));
        assertEquals("March", text(summary, R.id.summaryMonth));
        assertTrue(text(summary, R.id.summaryTime).startsWith("2:30"));
        assertEquals("Haarwerk Mitte", text(summary, R.id.summarySalonName));
        // Main items are expected first, so child 0 is the cut and child 1 the colour.
        ViewGroup items = (ViewGroup) main.findViewById(R.id.summaryOrderItemsWrapper);
        assertEquals("Schnitt (bei Maria)", text(items.getChildAt(0), R.id.itemTitle));
        assertEquals("10.00 €", text(items.getChildAt(0), R.id.itemPrice));
        assertEquals("Farbe", text(items.getChildAt(1), R.id.itemTitle));
        assertEquals("20.00 € - 30.00 €", text(items.getChildAt(1), R.id.itemPrice));
        assertEquals("30.00 € - 40.00 €", text(summary, R.id.sumPrice));
        assertEquals("ca. 45 Min.", text(summary, R.id.summaryDuration));

        ((MaterialEditText) main.findViewById(R.id.summaryComment)).setText("Bitte kurz");
        // Typing into the comment field is expected to update the order's comment directly, with
        // no save step.
        assertEquals("Bitte kurz", order.getComment());
    }

    @Test
    public void itemListShowsGroupAddOnPriceInfoAndClicks() {
        // The group, description and duration are set so that the header, the info text and the
        // duration row all have content.
        OrderItem wash = item(3, "Waschen", "20", "35", true);
        wash.currency = "EUR";
        wash.groupName = "Pflege";
        wash.itemDescription = "Mit Kur";
        wash.durationInMinutes = 15;
        final List<OrderItem> clicked = new ArrayList<>();
        GroupedOrderItemsAdapter adapter = new GroupedOrderItemsAdapter(Arrays.asList(Arrays.asList(wash)),
                new GroupedOrderItemsAdapter.ItemClickListener() {
                    @Override
                    public void onItemClicked(OrderItem item) {
                        clicked.add(item);
                    }
                });
        ExpandableListView list = new ExpandableListView(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);

        assertEquals("Pflege", text(adapter.getGroupView(0, false, null, list), R.id.groupTitle));
        View row = adapter.getChildView(0, 0, true, null, list);
        // Add-ons are expected with a leading plus, and the price range uses the item's own
        // currency code.
        assertEquals("+ Waschen", text(row, R.id.orderItemTitle));
        assertEquals("20 EUR - 35 EUR", text(row, R.id.orderPrice));
        assertEquals(View.VISIBLE, row.findViewById(R.id.orderItemDuration).getVisibility());
        View description = row.findViewById(R.id.orderDescription);
        // The info button toggles the description: the first click shows it and the second hides
        // it again.
        row.findViewById(R.id.infoButton).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        row.findViewById(R.id.infoButton).performClick();
        assertEquals(View.GONE, description.getVisibility());
        // A click on the row itself is expected to reach the listener once, with this item.
        row.performClick();
        assertEquals(Arrays.asList(wash), clicked);
    }

    @Test
    public void orderStateSelectsAssignsEmployeesAndClears() {
        SharedOrderItems order = ReservationApp.get(RuntimeEnvironment.getApplication()).getComponent().sharedOrderItems();
        OrderItem cut = item(1, "Schnitt", "10", null, false);
        OrderItem unchecked = item(2, "Föhnen", "5", null, false);
        unchecked.checked = false;
        OrderItem colour = item(3, "Farbe", "20", null, true);
        colour.employeeId = "9";
        order.getOptionalOrderItems().add(Arrays.asList(colour));
        order.getMainOrderItems().add(Arrays.asList(cut, unchecked));
        // Unchecked items are left out, and main items come before optional ones even though the
        // optional list was filled first.
        assertEquals(Arrays.asList(cut, colour), order.getAllSelectedItems());

        offers(order, 7, 1);
        offers(order, 8, 3);
        // Employee 7 offers the cut, so its id becomes "7". Entry 8 holds an employee with id -1,
        // and the colour it offers ends with a null id in place of "9".
        order.setSelectedEmployees(new HashMap<>(Map.of(7, employee(7, "Maria"), 8, employee(-1, "Egal"))));
        assertEquals("7", cut.employeeId);
        assertNull(colour.employeeId);

        // clearAll is expected to empty the items, employees and appointment and to reset the
        // comment, as checked below.
        order.clearAll();
        assertTrue(order.isEmpty());
        assertTrue(order.getAllSelectedItems().isEmpty() && order.getSelectedEmployees().isEmpty());
        assertNull(order.getSelectedAppointment());
        assertEquals("", order.getComment());
    }
}
