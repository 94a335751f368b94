/*
 * An employee as the server sends it: a numeric id and a name to show.
 */
package de.mibetix.reservation.api.model;

public class Employee {
    public int employeeId;
    public String employeeName;
}
