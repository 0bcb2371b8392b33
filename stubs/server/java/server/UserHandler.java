package server;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in (stubs/server): the account paths below /user (sign up, sign in, the
 * verification and password mails, the profile, sign out, password check and deactivation). Accounts
 * live in ServerState; their passwords and profiles here, seeded from the "accounts" list of seed.json.
 * Errors the app tells apart: 4012 e-mail taken, 4017 no such account, 4023 account locked or
 * deactivated, 4032 wrong password, 6003 e-mail not verified yet; 4000 when no account is signed in.
 */
class UserHandler implements Handler {

    private final ServerState state;
    private final Map<Long, Profile> profiles = new HashMap<>();

    UserHandler(ServerState state) {
        this.state = state;
        for (JsonElement element : state.seedList("accounts")) {
            JsonObject seed = element.getAsJsonObject();
            Account account = state.createAccount(text(seed, "email"));
            account.locked = seed.has("locked") && seed.get("locked").getAsBoolean();
            Profile profile = new Profile();
            profile.password = FieldCipher.normalized(FieldCipher.encrypt(text(seed, "password")));
            profile.emailVerified = seed.get("emailVerified").getAsBoolean();
            profile.countryCode = text(seed, "countryCode");
            applyProfile(profile, seed);
            profiles.put(account.customerId, profile);
        }
    }

    @Override
    public synchronized Object handle(Request request) throws ApiError {
        String name = request.parts.size() > 1 ? request.parts.get(1) : "";
        switch (name) {
            case "exists":
                return exists(request);
            case "register":
                return register(request);
            case "login":
                return login(request);
            case "resendVerificationEmail":
                return resendVerificationEmail(request);
            case "forgotPassword":
                return forgotPassword(request);
            case "get":
                request.requireMethod("POST");
                return customer(signedIn(request));
            case "update":
                return update(request);
            case "logout":
                request.requireMethod("POST");
                state.signOut(request.session());
                return null;
            case "verify":
                return verify(request);
            case "suspend":
                return suspend(request);
            default:
                throw ApiError.status(404, "no such path");
        }
    }

    /** POST /user/exists {emailAddress enc}: whether an account has this address. */
    private Object exists(Request request) throws ApiError {
        request.requireMethod("POST");
        JsonObject response = new JsonObject();
        response.addProperty("emailIdExists", state.accountByEmail(email(request.json())) != null);
        return response;
    }

    /**
     * POST /user/register/{countryCode} {deviceInfo, customerDetails}: a new account, pending e-mail
     * verification (a verification mail goes out).
     */
    private Object register(Request request) throws ApiError {
        request.requireMethod("POST");
        String countryCode = request.parts.size() > 2 ? request.parts.get(2) : "";
        if (country(countryCode) == null) {
            throw ApiError.status(404, "no such country: " + countryCode);
        }
        JsonObject details = request.json().getAsJsonObject("customerDetails");
        if (details == null) {
            throw ApiError.status(400, "customerDetails missing");
        }
        String email = email(details);
        if (state.accountByEmail(email) != null) {
            throw ApiError.envelope(4012, "An account with " + email + " already exists. Sign in or use another address.",
                    "E-mail already registered");
        }
        String password = text(details, "password");
        if (password == null || password.isEmpty()) {
            throw ApiError.status(400, "password missing");
        }
        Account account = state.createAccount(email);
        Profile profile = new Profile();
        profile.password = FieldCipher.normalized(password);
        profile.countryCode = countryCode;
        applyProfile(profile, details);
        profile.verificationMails++;
        profiles.put(account.customerId, profile);
        throw done("Your account has been created. We have sent an e-mail to " + email
                + ": open its link to verify your address, then sign in.", "Welcome");
    }

    /**
     * POST /user/login {emailAddress enc, password enc}: signs the account in on the calling device and
     * answers its profile and country.
     */
    private Object login(Request request) throws ApiError {
        request.requireMethod("POST");
        JsonObject body = request.json();
        Account account = state.accountByEmail(email(body));
        if (account == null || !profile(account).password.equals(FieldCipher.normalized(text(body, "password")))) {
            throw ApiError.envelope(4032, "The e-mail address or password you entered is incorrect.", "Sign in failed");
        }
        if (account.suspended) {
            throw ApiError.envelope(4023, "This account has been deactivated and can no longer be used.",
                    "Account deactivated");
        }
        if (account.locked) {
            throw ApiError.envelope(4023, "This account is locked. Please contact customer care.", "Account locked");
        }
        Profile profile = profile(account);
        if (!profile.emailVerified) {
            throw ApiError.envelope(6003, "Please verify your e-mail address " + account.email
                    + " with the link we sent you before signing in.", "Verification pending");
        }
        state.signIn(request.session(), account);
        JsonObject response = new JsonObject();
        response.addProperty("customerId", account.customerId);
        response.addProperty("customerAccountStatus", "ACTIVE");
        response.addProperty("emailAddress", account.email);
        response.addProperty("firstName", profile.firstName);
        response.addProperty("lastName", profile.lastName);
        response.add("countryDetails", country(profile.countryCode));
        addCard(response, account);
        return response;
    }

    /** POST /user/resendVerificationEmail {emailAddress enc}: another verification mail. */
    private Object resendVerificationEmail(Request request) throws ApiError {
        request.requireMethod("POST");
        Account account = existing(email(request.json()));
        Profile profile = profile(account);
        if (profile.emailVerified) {
            throw ApiError.envelope(4023, "The e-mail address " + account.email + " is verified already. Please sign in.",
                    "Already verified");
        }
        profile.verificationMails++;
        throw done("We have sent a new verification e-mail to " + account.email + ".", "E-mail sent");
    }

    /** POST /user/forgotPassword {emailAddress enc}: a password reset mail. */
    private Object forgotPassword(Request request) throws ApiError {
        request.requireMethod("POST");
        Account account = existing(email(request.json()));
        profile(account).passwordResetMails++;
        throw done("We have sent an e-mail to " + account.email + " with a link to reset your password.",
                "Reset password");
    }

    /**
     * PUT /user/update/{countryCode} {names, mobile, addresses, country, language, subscriptions}: the
     * signed-in account's profile; fields the app leaves out stay as they are.
     */
    private Object update(Request request) throws ApiError {
        request.requireMethod("PUT");
        String countryCode = request.parts.size() > 2 ? request.parts.get(2) : "";
        if (country(countryCode) == null) {
            throw ApiError.status(404, "no such country: " + countryCode);
        }
        Account account = signedIn(request);
        applyProfile(profile(account), request.json());
        return null;
    }

    /** POST /user/verify {password enc}: checks the signed-in account's password. */
    private Object verify(Request request) throws ApiError {
        request.requireMethod("POST");
        Account account = signedIn(request);
        if (!profile(account).password.equals(FieldCipher.normalized(text(request.json(), "password")))) {
            throw ApiError.envelope(4032, "The password you entered is incorrect.", "Invalid password");
        }
        return null;
    }

    /**
     * POST /user/suspend: deactivates the signed-in account. This device is signed out; other devices
     * signed in to it get the suspended status (455) on their next request.
     */
    private Object suspend(Request request) throws ApiError {
        request.requireMethod("POST");
        Account account = signedIn(request);
        account.suspended = true;
        state.signOut(request.session());
        return null;
    }

    private JsonObject customer(Account account) {
        Profile profile = profile(account);
        JsonObject response = new JsonObject();
        response.addProperty("customerId", account.customerId);
        response.addProperty("emailAddress", account.email);
        response.addProperty("firstName", profile.firstName);
        response.addProperty("lastName", profile.lastName);
        response.addProperty("mobilePhoneNumber", profile.mobilePhoneNumber);
        response.addProperty("addressLine1", profile.addressLine1);
        response.addProperty("addressLine2", profile.addressLine2);
        response.addProperty("country", profile.country);
        response.addProperty("preferredLanguage", profile.preferredLanguage);
        response.addProperty("subscriptionForNews", String.valueOf(profile.subscriptionForNews));
        response.addProperty("subscriptionForPartnersNewsAndPromotion",
                String.valueOf(profile.subscriptionForPartnersNewsAndPromotion));
        addCard(response, account);
        return response;
    }

    /** The account's card, if it holds one, as cardDetails. */
    private void addCard(JsonObject response, Account account) {
        Card card = state.cards().cardOf(account);
        if (card != null) {
            response.add("cardDetails", card.details());
        }
    }

    /** Copies the profile fields present in the JSON (as the app's beans name them). */
    private static void applyProfile(Profile profile, JsonObject fields) {
        if (fields.has("firstName")) profile.firstName = text(fields, "firstName");
        if (fields.has("lastName")) profile.lastName = text(fields, "lastName");
        if (fields.has("mobilePhoneNumber")) profile.mobilePhoneNumber = text(fields, "mobilePhoneNumber");
        if (fields.has("addressLine1")) profile.addressLine1 = text(fields, "addressLine1");
        if (fields.has("addressLine2")) profile.addressLine2 = text(fields, "addressLine2");
        if (fields.has("country")) profile.country = text(fields, "country");
        if (fields.has("preferredLanguage")) profile.preferredLanguage = text(fields, "preferredLanguage");
        if (fields.has("subscriptionForNews")) {
            profile.subscriptionForNews = fields.get("subscriptionForNews").getAsBoolean();
        }
        if (fields.has("subscriptionForPartnersNewsAndPromotion")) {
            profile.subscriptionForPartnersNewsAndPromotion =
                    fields.get("subscriptionForPartnersNewsAndPromotion").getAsBoolean();
        }
    }

    /** The account signed in on the calling device. */
    private static Account signedIn(Request request) throws ApiError {
        Account account = request.session().account();
        if (account == null) {
            throw ApiError.envelope(4000, "Please sign in first.", "Sign in");
        }
        return account;
    }

    private Account existing(String email) throws ApiError {
        Account account = state.accountByEmail(email);
        if (account == null) {
            throw ApiError.envelope(4017, "No account is registered with " + email + ".", "Unknown e-mail address");
        }
        return account;
    }

    private Profile profile(Account account) {
        return profiles.get(account.customerId);
    }

    private JsonObject country(String countryCode) {
        for (JsonElement country : state.seedList("countries")) {
            if (country.getAsJsonObject().get("countryCode").getAsString().equals(countryCode)) {
                return country.getAsJsonObject();
            }
        }
        return null;
    }

    /** The plain address of the encrypted emailAddress field, lower case. */
    private static String email(JsonObject body) throws ApiError {
        String encrypted = text(body, "emailAddress");
        if (encrypted == null || encrypted.isEmpty()) {
            throw ApiError.status(400, "emailAddress missing");
        }
        try {
            return FieldCipher.decrypt(encrypted).trim().toLowerCase();
        } catch (GeneralSecurityException e) {
            throw ApiError.status(400, "emailAddress is not encrypted with the field key");
        }
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A success reply that has no response but a title and message, which the app shows in a dialog. */
    private static ApiError done(String message, String title) {
        return ApiError.envelope(0, message, title, null);
    }
}
