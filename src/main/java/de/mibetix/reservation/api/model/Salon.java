/*
 * A salon as the server lists it: the number sent with the API calls, and its name.
 */
package de.mibetix.reservation.api.model;

public class Salon {
    public int saloonNo;
    public String saloonName;
}
