/*
 * A server answer carrying a list of T in childNodes besides tagName and message.
 */
package de.mibetix.reservation.api.model;

import java.util.List;

public class ListResponse<T> extends BaseResponse {
    public List<T> childNodes;
}
