/*
 * Holds order state shared across the order steps: grouped main and optional items whose checked
 * flags mark selection, the appointment, time region, comment, an employee mapping and the chosen
 * employee per key. Getters hand out the live collections, so callers change them directly.
 * Selected-item lists are rebuilt on each call by filtering checked items. setEmploeeMapping must
 * come before setSelectedEmployees, which looks up every key in the mapping to write employee ids
 * onto selected items.
 */
package de.mibetix.reservation.order;

import de.mibetix.reservation.api.model.Appointment;
import de.mibetix.reservation.api.model.Employee;
import de.mibetix.reservation.api.model.EmployeeList;
import de.mibetix.reservation.api.model.OrderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedOrderItems {
    /**
     * Each inner list is one group; an item counts as selected only through its checked flag.
     */
    private List<List<OrderItem>> mainOrderItems = new ArrayList<>();
    private List<List<OrderItem>> optionalOrderItems = new ArrayList<>();
    private Appointment selectedAppointment;
    private int selectedTimeRegion;
    private String comment;

    /**
     * Keyed like selectedEmployees; each entry's itemId is matched against order item ids.
     */
    private Map<Integer, List<EmployeeList>> emploeeMapping = new HashMap<>();

    public List<List<OrderItem>> getMainOrderItems() {
        return mainOrderItems;
    }

    public List<List<OrderItem>> getOptionalOrderItems() {
        return optionalOrderItems;
    }

    /**
     * Only checked main items are searched, and an empty string means no match.
     */
    public String getOrderNameForId(Integer id) {
        for (OrderItem e : getSelectedMainItems()) {
            if (e.itemId == id) {
                return e.nm;
            }
        }
        return "";
    }

    public Map<Integer, List<EmployeeList>> getEmploeeMapping() {
        return emploeeMapping;
    }

    public void setEmploeeMapping(Map<Integer, List<EmployeeList>> emploeeMapping) {
        this.emploeeMapping = emploeeMapping;
    }

    /**
     * Maps are cleared in place, so a map passed to setEmploeeMapping or setSelectedEmployees is
     * emptied too. The comment becomes "" rather than null.
     */
    public void clearAll() {
        mainOrderItems.clear();
        optionalOrderItems.clear();
        emploeeMapping.clear();
        selectedAppointment = null;
        selectedTimeRegion = 0;
        selectedEmployees.clear();
        comment = "";

    }

    /**
     * Empty means there are no groups at all, not that nothing is checked.
     */
    public boolean isEmpty() {
        return mainOrderItems.size() == 0 && optionalOrderItems.size() == 0;
    }

    /**
     * Extends the fresh list from getSelectedMainItems, so the stored groups are untouched; main
     * items come first, then optional ones.
     */
    public List<OrderItem> getAllSelectedItems() {
        List<OrderItem> orderItems = getSelectedMainItems();
        for (List<OrderItem> list : optionalOrderItems) {
            for (OrderItem orderItem : list) {
                if (orderItem.checked) {
                    orderItems.add(orderItem);
                }
            }
        }
        return orderItems;
    }

    public List<OrderItem> getSelectedMainItems() {
        List<OrderItem> orderItems = new ArrayList<>();
        for (List<OrderItem> list : mainOrderItems) {
            for (OrderItem orderItem : list) {
                if (orderItem.checked) {
                    orderItems.add(orderItem);
                }
            }
        }
        return orderItems;
    }

    /**
     * Add-on items are excluded from the count even when checked.
     */
    public int numOfNonAddonMainItemsSelected() {
        int numOf = 0;
        for (List<OrderItem> list : mainOrderItems) {
            for (OrderItem orderItem : list) {
                if (orderItem.checked && !orderItem.isAddon) {
                    numOf++;
                }
            }
        }
        return numOf;
    }


    public int getSelectedTimeRegion() {
        return selectedTimeRegion;
    }

    public void setSelectedTimeRegion(int selectedTimeRegion) {
        this.selectedTimeRegion = selectedTimeRegion;
    }

    public Appointment getSelectedAppointment() {
        return selectedAppointment;
    }

    public void setSelectedAppointment(Appointment selectedAppointment) {
        this.selectedAppointment = selectedAppointment;
    }

    private Map<Integer, Employee> selectedEmployees = new HashMap<>();

    public Map<Integer, Employee> getSelectedEmployees() {
        return selectedEmployees;
    }

    /**
     * The caller's map is stored itself. Each mapped entry sets the employeeId of the first
     * selected item with its id, e.g. employee 7 gives "7" and a negative id gives null. Every key
     * needs a list in emploeeMapping.
     */
    public void setSelectedEmployees(Map<Integer, Employee> map) {
        this.selectedEmployees = map;

        for (Integer id : map.keySet()) {
            List<EmployeeList> list = emploeeMapping.get(id);
            for (EmployeeList e : list) {
                for (OrderItem f : getAllSelectedItems()) {
                    if (f.itemId == e.itemId) {
                        f.employeeId = (map.get(id).employeeId >= 0) ? String.valueOf(map.get(id).employeeId) : null;
                        break;
                    }

                }
            }
        }
    }

    /**
     * Employee ids are cleared on every item, checked or not.
     */
    public void clearSelectedEmployees() {
        selectedEmployees.clear();
        for (List<OrderItem> list : mainOrderItems) {
            for (OrderItem orderItem : list) {
                orderItem.employeeId = null;
            }
        }

        for (List<OrderItem> list : optionalOrderItems) {
            for (OrderItem orderItem : list) {
                orderItem.employeeId = null;
            }
        }
    }

    public void clearSelectedAppointment() {
        selectedAppointment = null;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * True only when the item is both a checked main entry and reports isMainItem().
     */
    public boolean isMainOrderItem(int itemId){
        for(OrderItem item : getSelectedMainItems()){
            if(item.itemId==itemId && item.isMainItem()){
                return true;
            }
        }
        return false;
    }

}
