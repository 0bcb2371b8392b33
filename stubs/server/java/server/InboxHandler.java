package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in (stubs/server): the /inbox paths. Each account has its own inbox, which
 * starts with the seeded messages (seed.json "inboxMessages", texts in English and, under the "_ar"
 * names, Arabic) and then changes through addMessage and deleteMessage. The app asks for the messages
 * newer than the last one it holds and for the ids deleted since; a message's detail names its coupon
 * and the URL of its page, which the server serves without an AuthKey (the app's WebView loads it).
 */
class InboxHandler implements Handler {

    private final ServerState state;
    /** Per customer id: the messages by id, and the ids deleted. */
    private final Map<Long, Map<Long, JsonObject>> messages = new HashMap<>();
    private final Map<Long, List<Long>> deleted = new HashMap<>();

    InboxHandler(ServerState state) {
        this.state = state;
    }

    @Override
    public Object handle(Request request) throws ApiError {
        request.requireMethod("POST");
        Account account = request.session().account();
        if (account == null) {
            throw ApiError.envelope(4010, "Sign in to see your messages.", "Inbox");
        }
        JsonObject body = request.json();
        String path = String.join("/", request.parts);
        switch (path) {
            case "inbox/messages":
                // POST /inbox/messages {lastReceivedMsgId, cardNumber}: MessageListClientResponse
                return list(account, body.has("lastReceivedMsgId") ? body.get("lastReceivedMsgId").getAsLong() : 0,
                        request.locale());
            case "inbox/messages/detail":
                // POST /inbox/messages/detail {id}: MessageDetailClientResponse
                return detail(account, body.has("id") ? body.get("id").getAsLong() : 0, request.locale());
            default:
                throw ApiError.status(404, "no such path");
        }
    }

    /** GET /inbox/page/{customerId}/{id}: the message's page, in the language of the locale parameter. */
    Object page(Request request) throws ApiError {
        request.requireMethod("GET");
        JsonObject message = null;
        try {
            message = inbox(Long.parseLong(request.parts.get(2))).get(Long.parseLong(request.parts.get(3)));
        } catch (RuntimeException e) {
            // a malformed path is no message
        }
        if (message == null) {
            throw ApiError.status(404, "no such message");
        }
        String locale = request.locale();
        StringBuilder html = new StringBuilder("<html><body><h1>").append(text(message, "title", locale))
                .append("</h1><p>").append(text(message, "body", locale)).append("</p>");
        if (message.has("couponSerialNumber")) {
            html.append("<a href=\"redeem://couponFromInboxDetail\">").append(text(message, "linkText", locale)).append("</a>");
        } else if (message.has("linkText")) {
            html.append("<a href=\"reload://captureFromInboxDetail\">").append(text(message, "linkText", locale)).append("</a>");
        }
        return new Page(html.append("</body></html>").toString());
    }

    /** Adds a message (the seed's fields) to the account's inbox under the next free id; returns the id. */
    public synchronized long addMessage(Account account, JsonObject message) {
        Map<Long, JsonObject> inbox = inbox(account.customerId);
        long id = 1;
        for (long known : inbox.keySet()) {
            id = Math.max(id, known + 1);
        }
        for (long known : deleted.get(account.customerId)) {
            id = Math.max(id, known + 1);
        }
        JsonObject added = message.deepCopy();
        added.addProperty("id", id);
        inbox.put(id, added);
        return id;
    }

    public synchronized void deleteMessage(Account account, long id) {
        if (inbox(account.customerId).remove(id) != null) {
            deleted.get(account.customerId).add(id);
        }
    }

    private synchronized JsonObject list(Account account, long lastReceivedId, String locale) {
        JsonArray list = new JsonArray();
        for (JsonObject message : inbox(account.customerId).values()) {
            if (message.get("id").getAsLong() > lastReceivedId) {
                JsonObject row = new JsonObject();
                row.addProperty("id", message.get("id").getAsLong());
                for (String name : new String[]{"title", "subHead", "summary"}) {
                    row.addProperty(name, text(message, name, locale));
                }
                row.addProperty("artworkURL", message.has("artworkURL") ? message.get("artworkURL").getAsString() : "");
                row.addProperty("inDate", message.get("inDate").getAsLong());
                row.addProperty("status", false);
                list.add(row);
            }
        }
        JsonArray deletedIds = new JsonArray();
        deleted.get(account.customerId).forEach(deletedIds::add);
        JsonObject response = new JsonObject();
        response.add("messages", list);
        response.add("deletedMessages", deletedIds);
        return response;
    }

    private synchronized JsonObject detail(Account account, long id, String locale) throws ApiError {
        JsonObject message = inbox(account.customerId).get(id);
        if (message == null) {
            throw ApiError.envelope(4040, "This message is no longer available.", "Inbox");
        }
        JsonObject response = new JsonObject();
        if (message.has("couponSerialNumber")) {
            response.addProperty("couponSerialNumber", message.get("couponSerialNumber").getAsString());
        }
        try {
            response.addProperty("detailURL",
                    StubServer.serverUrl() + "/inbox/page/" + account.customerId + "/" + id + "?locale=" + locale);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return response;
    }

    /** The account's inbox, made from the seed on first use. */
    private synchronized Map<Long, JsonObject> inbox(long customerId) {
        Map<Long, JsonObject> inbox = messages.get(customerId);
        if (inbox == null) {
            inbox = new LinkedHashMap<>();
            for (JsonElement seeded : state.seedList("inboxMessages")) {
                inbox.put(seeded.getAsJsonObject().get("id").getAsLong(), seeded.getAsJsonObject());
            }
            messages.put(customerId, inbox);
            deleted.put(customerId, new ArrayList<>());
        }
        return inbox;
    }

    private static String text(JsonObject message, String name, String locale) {
        JsonElement localized = message.get(name + "_" + locale);
        JsonElement text = localized != null ? localized : message.get(name);
        return text == null ? "" : text.getAsString();
    }
}
