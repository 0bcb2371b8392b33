package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in (stubs/server): one card (a seeded physical card or one the backend
 * issued), its balance, its owner and its history, newest first. CardRegistry guards it.
 */
public class Card {

    public final String number;
    /** null for a card verified by captcha instead of a PIN. */
    final String pin;
    final String countryCode;
    final String currencyCode;
    final String expiryDate;
    String cardDesignId;
    String artworkURL;
    double balance;
    String balanceAsOfDate;
    String registrationDate;
    /** "Success" (the status the app's reload checks for), or "Deactivated" once reported lost. */
    String status = "Success";
    /** The account the card is registered to, or null. */
    Long customerId;
    int minimumBalanceLimit;
    double thresholdForPrimaryAction;
    int failedPinAttempts;
    boolean locked;
    private final List<JsonObject> history = new ArrayList<>();

    Card(String number, String pin, String countryCode, String currencyCode, String expiryDate) {
        this.number = number;
        this.pin = pin;
        this.countryCode = countryCode;
        this.currencyCode = currencyCode;
        this.expiryDate = expiryDate;
        this.balanceAsOfDate = now();
    }

    /** Dates as the app reads them: "yyyy-MM-dd'T'HH:mm:ss", GMT. */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    /** Changes the balance by amount and records it (a CardTransactionDetailsClient). */
    void record(String title, double amount, String otherCardNumber, String location, String iconName) {
        balance += amount;
        balanceAsOfDate = now();
        JsonObject entry = new JsonObject();
        entry.addProperty("transactionCategoryTitle", title);
        entry.addProperty("amount", Math.abs(amount));
        entry.addProperty("cardNumber", otherCardNumber == null ? number : otherCardNumber);
        entry.addProperty("businessDate", balanceAsOfDate);
        entry.addProperty("location", location);
        entry.addProperty("iconName", iconName);
        history.add(0, entry);
    }

    /** An older entry, after the ones there are. */
    void addHistory(JsonObject entry) {
        history.add(entry);
    }

    JsonArray history() {
        JsonArray list = new JsonArray();
        history.forEach(entry -> list.add(entry.deepCopy()));
        return list;
    }

    /** The card as GetCardDetailClient and NewCardClientResponse read it. */
    JsonObject details() {
        JsonObject card = new JsonObject();
        card.addProperty("cardNumber", number);
        card.addProperty("status", status);
        card.addProperty("balance", balance);
        card.addProperty("points", 0);
        card.addProperty("expiryDate", expiryDate);
        card.addProperty("currencyIsoCode", currencyCode);
        card.addProperty("registrationDate", registrationDate);
        card.addProperty("artworkURL", artworkURL);
        card.addProperty("balanceAsOfDate", balanceAsOfDate);
        card.addProperty("cashBalanceMinimumLimit", minimumBalanceLimit);
        card.addProperty("cardDesignId", cardDesignId);
        card.addProperty("image640x442", artworkURL);
        card.addProperty("thresholdForPrimaryAction", thresholdForPrimaryAction);
        return card;
    }
}
