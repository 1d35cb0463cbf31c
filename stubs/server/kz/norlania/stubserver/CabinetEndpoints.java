/*
 * Part of the stand-in for the app's own server: the personal cabinet's endpoints. Tickets a user
 * owns are handed out once by api/getTickets (the app appends them to those it keeps); api/getSum
 * prices chosen tickets by stubs/data/fares.json; api/pay answers with a 3-D Secure page; the card
 * payment is billing, so a confirmed purchase ends unpaid ({"success":0,...}, the card is not
 * charged and no tickets are issued) unless a test has set it to paid (setPaid), when it issues
 * the tickets; api/use records the buses a ticket was used on; ticketInfo is the rules page with
 * the fares; PUT api/user updates the profile. Every one of them needs a known token (401
 * otherwise). Initial tickets come from stubs/data/tickets.json.
 */
package kz.norlania.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CabinetEndpoints implements StubServer.Endpoint {
    private final JsonArray mFares;
    /** Ticket by id; each carries "uses", the buses it was used on. */
    private final Map<Long, JsonObject> mTickets = new HashMap<>();
    /** Tickets not yet handed to the app, by user id. */
    private final Map<Long, List<JsonObject>> mUndelivered = new HashMap<>();
    /** Payments waiting for their 3-D Secure confirmation, by id. */
    private final Map<String, JsonObject> mPayments = new LinkedHashMap<>();
    private long mNextTicketId = 1;
    private int mNextPaymentId = 1;
    private volatile boolean mPaid;

    public CabinetEndpoints() throws IOException {
        mFares = JsonParser.parseString(StubServer.readData("fares.json")).getAsJsonArray();
        for (JsonElement ticket : JsonParser.parseString(StubServer.readData("tickets.json")).getAsJsonArray())
            issue(ticket.getAsJsonObject());
    }

    private void issue(JsonObject ticket) {
        long id = ticket.get("id").getAsLong();
        mNextTicketId = Math.max(mNextTicketId, id + 1);
        mTickets.put(id, ticket);
        mUndelivered.computeIfAbsent(ticket.get("user_id").getAsLong(), k -> new ArrayList<>()).add(ticket);
    }

    /** For tests alone: from now on confirmed purchases are charged and issue their tickets. */
    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    /** The price of the chosen tickets, or 0 when none or an unknown type is chosen. */
    private int total(JsonArray counts) {
        int total = 0;
        for (JsonElement item : counts) {
            JsonObject count = item.getAsJsonObject();
            int price = -1;
            for (JsonElement fare : mFares)
                if (fare.getAsJsonObject().get("ticket_type_id").getAsInt() == count.get("ticket_type_id").getAsInt())
                    price = fare.getAsJsonObject().get("price").getAsInt();
            if (price < 0 || count.get("count").getAsInt() < 0)
                return 0;
            total += price * count.get("count").getAsInt();
        }
        return total;
    }

    @Override
    public synchronized boolean handle(StubServer.Call call) throws IOException {
        String route = call.method + " " + call.path;
        if (route.startsWith("POST /3ds/"))
            return confirm(call, call.path.substring("/3ds/".length()));
        if (!route.matches("GET /api/getTickets|POST /api/use|POST /api/getSum|POST /api/pay|GET /ticketInfo|PUT /api/user"))
            return false;
        JsonObject user = UserStore.get().byToken(call.header("Authorization"));
        if (user == null)
            return call.reply(401, "application/json", "{\"success\":0,\"message\":\"Unauthenticated\"}");
        long userId = user.get("id").getAsLong();
        JsonObject body = call.body.isEmpty() ? new JsonObject() : JsonParser.parseString(call.body).getAsJsonObject();
        JsonObject reply = new JsonObject();
        switch (route) {
            case "GET /api/getTickets": {
                JsonArray data = new JsonArray();
                List<JsonObject> tickets = mUndelivered.remove(userId);
                if (tickets != null)
                    for (JsonObject ticket : tickets) {
                        JsonObject copy = ticket.deepCopy();
                        copy.remove("uses");
                        data.add(copy);
                    }
                reply.addProperty("success", 1);
                reply.add("data", data);
                return call.json(reply.toString());
            }
            case "POST /api/use": {
                int recorded = 0;
                for (JsonElement item : body.getAsJsonArray("data")) {
                    JsonObject use = item.getAsJsonObject();
                    JsonObject ticket = mTickets.get(Long.parseLong(use.get("ticket_id").getAsString()));
                    if (ticket == null || ticket.get("user_id").getAsLong() != userId)
                        continue;
                    if (!ticket.has("uses"))
                        ticket.add("uses", new JsonArray());
                    ticket.getAsJsonArray("uses").add(use.get("bus").getAsString());
                    recorded++;
                }
                reply.addProperty("success", 1);
                reply.addProperty("recorded", recorded);
                return call.json(reply.toString());
            }
            case "POST /api/getSum": {
                int total = total(body.getAsJsonArray("data"));
                reply.addProperty("success", total > 0 ? 1 : 0);
                reply.addProperty("total", total);
                return call.json(reply.toString());
            }
            case "POST /api/pay":
                return pay(call, user, body);
            case "GET /ticketInfo": {
                StringBuilder fares = new StringBuilder("<ul>");
                for (JsonElement fare : mFares)
                    fares.append("<li>").append(fare.getAsJsonObject().get("name").getAsString()).append(": ")
                            .append(fare.getAsJsonObject().get("price").getAsInt()).append(" KZT</li>");
                String page = StubServer.readData("ticket_info.html").replace("</body>", fares + "</ul>\n</body>");
                return call.reply(200, "text/html", page);
            }
            default: { // PUT /api/user
                for (String key : new String[]{"name", "surname", "gender", "birthdate"})
                    if (body.has(key))
                        user.add(key, body.get(key));
                UserStore.get().put(user);
                reply.addProperty("success", true);
                reply.add("data", user);
                return call.json(reply.toString());
            }
        }
    }

    /**
     * Checks the amount against the fares and reads the card from its cryptogram packet, then
     * answers with the card issuer's confirmation page (3-D Secure).
     */
    private boolean pay(StubServer.Call call, JsonObject user, JsonObject body) throws IOException {
        JsonObject reply = new JsonObject();
        int total = body.has("data") ? total(body.getAsJsonArray("data")) : 0;
        String[] card;
        try {
            card = new String(Base64.getDecoder().decode(body.get("card_cryptogram_packet").getAsString()),
                    StandardCharsets.UTF_8).split(";");
        } catch (RuntimeException e) {
            card = new String[0];
        }
        if (total == 0 || !String.valueOf(total).equals(body.get("amount").getAsString())) {
            reply.addProperty("success", 0);
            reply.addProperty("msg", "The amount does not match the tickets");
            return call.json(reply.toString());
        }
        if (card.length != 4 || card[1].length() < 4) {
            reply.addProperty("success", 0);
            reply.addProperty("msg", "The card data cannot be read");
            return call.json(reply.toString());
        }
        String id = String.valueOf(mNextPaymentId++);
        JsonObject payment = new JsonObject();
        payment.addProperty("user_id", user.get("id").getAsLong());
        payment.add("data", body.getAsJsonArray("data"));
        mPayments.put(id, payment);
        String action = "http://" + call.header("Host") + "/3ds/" + id;
        return call.reply(200, "text/html", "<html><head><title>3-D Secure</title></head><body>"
                + "<h3>Card issuer: confirm the purchase</h3>"
                + "<p>" + total + " KZT, card **** " + card[1].substring(card[1].length() - 4) + "</p>"
                + "<form method=\"post\" action=\"" + action + "\">"
                + "<button name=\"action\" value=\"confirm\">Confirm</button> "
                + "<button name=\"action\" value=\"cancel\">Cancel</button>"
                + "</form></body></html>");
    }

    /** The confirmation page's answer: confirmed payments end unpaid, or issue their tickets when paid. */
    private boolean confirm(StubServer.Call call, String id) throws IOException {
        JsonObject payment = mPayments.remove(id);
        JsonObject result = new JsonObject();
        if (payment == null) {
            result.addProperty("success", 0);
            result.addProperty("msg", "Unknown payment");
        } else if (!call.body.contains("action=confirm")) {
            result.addProperty("success", 0);
            result.addProperty("msg", "The payment was cancelled");
        } else if (!mPaid) {
            result.addProperty("success", 0);
            result.addProperty("msg", "The card was not charged");
        } else {
            for (JsonElement item : payment.getAsJsonArray("data")) {
                JsonObject count = item.getAsJsonObject();
                for (int i = 0; i < count.get("count").getAsInt(); i++) {
                    JsonObject ticket = new JsonObject();
                    ticket.addProperty("id", mNextTicketId);
                    ticket.addProperty("ticket_type_id", count.get("ticket_type_id").getAsInt());
                    ticket.addProperty("user_id", payment.get("user_id").getAsLong());
                    issue(ticket);
                }
            }
            result.addProperty("success", 1);
            result.addProperty("msg", "Approved");
        }
        return call.reply(200, "text/html", "<html><body>" + result + "</body></html>");
    }
}
