/*
 * Part of the stand-in for the app's own server: its payment host (AstraBusApi.PAYMENT_BASE_URL,
 * https), served by the gateway stand-in's HTTPS server. It hands out the bus ticket of a payment
 * that the gateway stand-in holds as paid; 404 for any other payment.
 */
package kz.norlania.stubserver;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentEndpoints implements StubServer.Endpoint {
    private static final Pattern TICKET = Pattern.compile("/paybox/getTicket/(\\d+)");
    private final PayBoxGateway gateway;

    public PaymentEndpoints(PayBoxGateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public boolean handle(StubServer.Call call) throws IOException {
        Matcher ticket = TICKET.matcher(call.path);
        if (!call.host.equals("payments.transit.example") || !call.method.equals("GET") || !ticket.matches())
            return false;
        Map<String, String> payment = gateway.paidPayment(Integer.parseInt(ticket.group(1)));
        if (payment == null)
            return call.reply(404, "application/json", "{\"message\":\"not found\",\"data\":null}");
        return call.json("{\"message\":\"success\",\"data\":{\"bus_ticket\":\"" + payment.get("bus_number") + "-" + ticket.group(1) + "\"}}");
    }
}
