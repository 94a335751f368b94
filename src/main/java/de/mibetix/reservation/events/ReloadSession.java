/*
 * Bus event that asks the main screen to log in again with the stored credentials.
 */
package de.mibetix.reservation.events;

public class ReloadSession {
}
