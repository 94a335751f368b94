package de.mibetix.reservation.api.model;

/**
 * Every server answer: tagName is "result" on success and "error" otherwise, with the message to show.
 */
public class BaseResponse {
    public String tagName;
    public String message;

    /**
     * A missing tagName counts as failure.
     */
    public boolean isSuccess() {
        return "result".equals(tagName);
    }
}
