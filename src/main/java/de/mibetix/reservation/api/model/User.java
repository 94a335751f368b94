package de.mibetix.reservation.api.model;

/**
 * The profile fields that the account call returns for the logged-in user.
 */
public class User {
    public String salutation;
    public String firstname;
    public String lastname;
    public String phone;
    public String mobile;
}
