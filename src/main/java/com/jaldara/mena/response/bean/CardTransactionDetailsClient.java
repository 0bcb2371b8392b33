/*
 * Read-only history row: a category title, an amount, a card number, a date, a location and an
 * icon name. The date stays text, so a reader parsing it must handle the literal T between the
 * date and the time parts.
 */
package com.jaldara.mena.response.bean;

/**
 * One card history row. businessDate is "yyyy-MM-ddTHH:mm:ss".
 */
public class CardTransactionDetailsClient {

    private String transactionCategoryTitle;
    /**
     * A float, so a value such as 0.1 is not held exactly and needs rounding before display.
     */
    private float amount;
    private String cardNumber;
    private String businessDate;
    private String location;
    private String iconName;

    public String getTransactionCategoryTitle() {
        return transactionCategoryTitle;
    }

    public float getAmount() {
        return amount;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getBusinessDate() {
        return businessDate;
    }

    public String getLocation() {
        return location;
    }

    public String getIconName() {
        return iconName;
    }
}
