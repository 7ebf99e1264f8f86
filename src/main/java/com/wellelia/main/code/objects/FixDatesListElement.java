/*
 * One row of the dividend fix-dates list, either an item or a date header. The long constructor
 * builds an item, and elementType keeps its initial 1. The one-argument constructor fills only
 * dateTitle and then sets elementType to 0, so an adapter can branch on getElementType. An item
 * carries date and dateTitle side by side; nothing here derives one from the other.
 */
package com.wellelia.main.code.objects;

/**
 * Class that wraps one dividend fix date, or a date header placed before a group of them
 */
public class FixDatesListElement {

    private final String company;
    private final String date;
    /**
     * Date as words for display; the header text for a group.
     */
    private final String dateTitle;
    private final String id;
    private final String modifyTime;
    private final String payout;
    private final String payoutCurrency;
    private final String price;
    private final String symbol;
    /**
     * 0 for a date header, 1 for an item.
     */
    private int elementType = 1;

    /**
     * dateTitle is the fifth argument, the same slot the header constructor fills. The eight other
     * values are Strings too, so the order must be kept exactly.
     */
    public FixDatesListElement(String id, String company, String symbol, String date, String dateTitle, String price, String payout, String payoutCurrency, String modifyTime) {
        this.id = id;
        this.company = company;
        this.symbol = symbol;
        this.date = date;
        this.dateTitle = dateTitle;
        this.price = price;
        this.payout = payout;
        this.payoutCurrency = payoutCurrency;
        this.modifyTime = modifyTime;
    }

    /**
     * Date header: every getter except getDateTitle and getElementType returns null.
     */
    public FixDatesListElement(String dateTitle) {
        // Every slot but the fifth is null, so on a header getCompany, getSymbol, getPrice and the
        // other item getters return null.
        this(null, null, null, null, dateTitle, null, null, null, null);
        // This overwrites the 1 that the field initializer set while the delegated constructor
        // ran; it must come after this(...).
        this.elementType = 0;
    }

    public String getCompany() {
        return company;
    }

    public String getDate() {
        return date;
    }

    public String getDateTitle() {
        return dateTitle;
    }

    public int getElementType() {
        return elementType;
    }

    public String getId() {
        return id;
    }

    public String getPayout() {
        return payout;
    }

    public String getPayoutCurrency() {
        return payoutCurrency;
    }

    public String getPrice() {
        return price;
    }

    public String getSymbol() {
        return symbol;
    }

}
