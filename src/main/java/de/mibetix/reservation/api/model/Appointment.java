/*
 * An appointment slot: its start time and its length in milliseconds.
 */
package de.mibetix.reservation.api.model;

import java.util.Date;

public class Appointment {
    public Date begin;
    /** in milliseconds */
    public long duration;
}
