package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in (stubs/server): every card the backend knows (the cards of seed.json
 * "cards", some registered to a seeded account as "owner", and the digital ones it issues), which account holds which card (one each),
 * the existing cards a device has proved it holds, and the captchas handed out.
 */
public class CardRegistry {

    /** PIN failures after which the card is locked (reply 4023). */
    static final int MAX_PIN_ATTEMPTS = 3;

    private final ServerState state;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    /** Device id → number of the existing card it verified last. */
    private final Map<String, String> verified = new HashMap<>();
    /** Captcha token → answer. */
    private final Map<String, String> captchas = new HashMap<>();
    private long lastIssuedNumber = 7100000000000000L;

    CardRegistry(ServerState state) {
        this.state = state;
        for (JsonElement element : state.seedList("cards")) {
            JsonObject seed = element.getAsJsonObject();
            Card card = new Card(seed.get("cardNumber").getAsString(),
                    seed.has("pin") ? seed.get("pin").getAsString() : null,
                    seed.get("countryCode").getAsString(), seed.get("currencyCode").getAsString(),
                    seed.get("expiryDate").getAsString());
            card.balance = seed.get("balance").getAsDouble();
            card.thresholdForPrimaryAction = threshold(card.countryCode);
            design(card, seed.get("cardDesignId").getAsString());
            cards.put(card.number, card);
            Account owner = seed.has("owner") ? state.accountByEmail(seed.get("owner").getAsString()) : null;
            if (owner != null) {
                register(owner, card);
            }
            if (seed.has("history")) {
                seed.getAsJsonArray("history").forEach(entry -> card.addHistory(entry.getAsJsonObject()));
            }
        }
    }

    public synchronized Card card(String number) {
        return number == null ? null : cards.get(number);
    }

    /** The active card registered to the account, or null. */
    public synchronized Card cardOf(Account account) {
        for (Card card : cards.values()) {
            if (account != null && Long.valueOf(account.customerId).equals(card.customerId)) {
                return card;
            }
        }
        return null;
    }

    /** A new digital card of the design, with amount on it, registered to the account. */
    synchronized Card issue(Account account, String countryCode, String currencyCode, String cardDesignId,
            double amount) {
        Card card = new Card(String.valueOf(++lastIssuedNumber), null, countryCode, currencyCode,
                "2031-12-31T00:00:00");
        card.thresholdForPrimaryAction = threshold(countryCode);
        design(card, cardDesignId);
        cards.put(card.number, card);
        register(account, card);
        card.record("Digital card", amount, null, "Mobile app", "HistoryIcon_PurchaseCard");
        return card;
    }

    /** Registers the card to the account; its registration date as the app reads it, yyMM of today (GMT). */
    synchronized void register(Account account, Card card) {
        card.customerId = account.customerId;
        String now = Card.now();
        card.registrationDate = now.substring(2, 4) + now.substring(5, 7);
    }

    synchronized void markVerified(DeviceSession session, Card card) {
        verified.put(session.deviceId, card.number);
    }

    /** Whether the device verified this card (and no other since). */
    synchronized boolean isVerified(DeviceSession session, String number) {
        return number != null && number.equals(verified.get(session.deviceId));
    }

    /** A new captcha as CaptchaInfo: a Base64 PNG of five digits, and the token its answer is kept under. */
    synchronized JsonObject newCaptcha() {
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            answer.append(random.nextInt(10));
        }
        String token = Long.toHexString(random.nextLong());
        captchas.put(token, answer.toString());
        // What a person reads off the picture handed out last; tests read it in the person's place.
        System.setProperty("mena.stubserver.lastCaptcha", answer.toString());
        JsonObject info = new JsonObject();
        info.addProperty("captchaImage", Base64.getEncoder().encodeToString(captchaPng(answer.toString())));
        info.addProperty("captchaInput", token);
        return info;
    }

    /** The answer of a captcha handed out and not yet tried, or null. */
    synchronized String captchaAnswer(String token) {
        return token == null ? null : captchas.get(token);
    }

    /** Each captcha can be tried once. */
    synchronized boolean solve(String token, String answer) {
        String expected = token == null ? null : captchas.remove(token);
        return expected != null && expected.equals(answer);
    }

    /** The country's minThreshold (seed "countries"): below it the pay screen offers reload first. */
    private double threshold(String countryCode) {
        for (JsonElement country : state.seedList("countries")) {
            JsonObject object = country.getAsJsonObject();
            if (countryCode.equals(object.get("countryCode").getAsString()) && object.has("minThreshold")) {
                return object.get("minThreshold").getAsDouble();
            }
        }
        return 0;
    }

    /** Gives the card the design's id and artwork (seed "digitalCardDesigns", by country). */
    private void design(Card card, String cardDesignId) {
        card.cardDesignId = cardDesignId;
        JsonObject designs = state.seedObject("digitalCardDesigns");
        for (String country : designs.keySet()) {
            for (JsonElement category : designs.getAsJsonArray(country)) {
                for (JsonElement design : category.getAsJsonObject().getAsJsonArray("cards")) {
                    JsonObject object = design.getAsJsonObject();
                    if (cardDesignId.equals(object.get("cardDesignId").getAsString())) {
                        card.artworkURL = object.get("image640x442").getAsString();
                    }
                }
            }
        }
    }

    /** The digits drawn as seven-segment figures, dark on light (no fonts needed). */
    private static byte[] captchaPng(String digits) {
        // segments a..g of 0-9, bit 0 = a (top), clockwise, g = middle
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] rects = {{2, 0, 10, 2}, {12, 2, 2, 10}, {12, 14, 2, 10}, {2, 24, 10, 2}, {0, 14, 2, 10},
                {0, 2, 2, 10}, {2, 12, 10, 2}};
        BufferedImage image = new BufferedImage(digits.length() * 20 + 8, 34, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xF2EFE6);
            }
        }
        for (int i = 0; i < digits.length(); i++) {
            int mask = segments[digits.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) == 0) {
                    continue;
                }
                int[] r = rects[s];
                for (int x = 0; x < r[2]; x++) {
                    for (int y = 0; y < r[3]; y++) {
                        image.setRGB(6 + i * 20 + r[0] + x, 4 + r[1] + y, 0x1E3932);
                    }
                }
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
