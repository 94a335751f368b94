package de.mibetix.reservation.api.model;

/** One entry of an employee's mapping: an order item that the employee offers. */
public class EmployeeList {
    /**
     * Matched against OrderItem.itemId to assign the employee.
     */
    public int itemId;
}
