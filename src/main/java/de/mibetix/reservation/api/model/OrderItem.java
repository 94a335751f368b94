/*
 * One bookable service as parsed from the server. It also holds client state: checked marks a
 * pick, enabled defaults to true, and employeeId is a string holding the assigned employee.
 */
package de.mibetix.reservation.api.model;

public class OrderItem {
    public int itemId;
    public String nm;
    public String groupName;
    public String itemDescription;
    public int durationInMinutes;
    public String price;
    public String priceTitle;
    public String maxPrice;
    public String maxPriceTitle;
    public String currency;
    public boolean isAddon;
    public boolean checked;
    public boolean enabled = true;
    public String employeeId;

    public boolean isMainItem() {
        return !isAddon;
    }
}
