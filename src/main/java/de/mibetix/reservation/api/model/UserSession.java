/*
 * A login or register answer: the success tag and message, plus the session id and the account's
 * e-mail.
 */
package de.mibetix.reservation.api.model;

public class UserSession extends BaseResponse {
    public String session_id;
    public String email;
}
