/*
 * Shared base for the SDK. It keeps the session state (context, user id, last scanned MVisa,
 * recurring-capable cards and listener) and turns each public call into a parameter map that
 * MvisaService posts in the background. Each request starts from
 * configurationImp.getDefaultParams, adds call-specific fields and is tagged with an OPERATION.
 * The OPERATION's status code tells MVisaResult how to parse the reply and which Receiver callback
 * to fire. initPayment and sendSmsbusZones need an earlier scan to have set mvisa, and the
 * recurring branch of initPayment needs the card list to have filled recurringCards.
 */
package money.paybox.pbsdkmvisa;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import money.paybox.pbsdkmvisa.interfaces.Configuration;
import money.paybox.pbsdkmvisa.interfaces.Design;
import money.paybox.pbsdkmvisa.interfaces.MVisaScanListener;
import money.paybox.pbsdkmvisa.interfaces.MVisaSdk;
import money.paybox.pbsdkmvisa.models.Card;
import money.paybox.pbsdkmvisa.models.ConfigurationImp;
import money.paybox.pbsdkmvisa.models.DesignImp;
import money.paybox.pbsdkmvisa.models.MVisa;
import money.paybox.pbsdkmvisa.ui.CameraActivity;

public abstract class MVisaMain implements MVisaResult.Receiver, MVisaSdk {

    /**
     * Each operation carries the MVisaResult status code that MvisaService sends back with the
     * reply; for example, CARD_LIST replies arrive as STATUS_CARD_LIST and are routed to
     * onCardList.
     */
    public enum OPERATION {
        GET_AMOUNT(MVisaResult.STATUS_SMSBUS_AMOUNT), MAKE_RECURRING(MVisaResult.STATUS_RECURRING_PAID),
        INIT_PAYMENT(MVisaResult.STATUS_PAYMENT_CREATED), GET_STATUS(MVisaResult.STATUS_PAYMENT_STATUS),
        CARD_LIST(MVisaResult.STATUS_CARD_LIST), CARD_ADD(MVisaResult.STATUS_CARD_PAGE_CREATED),
        CARD_REMOVE(MVisaResult.STATUS_CARD_REMOVED);

        private int status;

        OPERATION(int statusIndex) {
            status = statusIndex;
        }

        public int getStatus() {
            return status;
        }
    }

    protected int userId;
    protected Context context;
    protected MVisa mvisa;
    protected ArrayList<Card> recurringCards;
    /**
     * Set by getAddedCards; decides whether onCardList hands the raw list to the listener or
     * continues the scan flow.
     */
    protected boolean isGettingCards;
    protected MVisaResult result;
    protected ConfigurationImp configurationImp;
    protected DesignImp designImp;
    protected MVisaScanListener mVisaScanListener;

    public MVisaMain() {
        isGettingCards = false;
    }

    /**
     * Linear search of recurringCards for the card id. It returns 0 when the list is null or
     * empty, the id is 0, or no card matches. Example: with a card {id 5, profile 9}, cardId 5
     * gives 9 and cardId 6 gives 0, so initPayment falls back to a plain payment.
     */
    protected int getRecurringProfile(int cardId) {
        int recurringId = 0;
        if (recurringCards != null && cardId != 0 && !recurringCards.isEmpty()) {
            for (Card card : recurringCards) {
                if (card.getCardId() == cardId) {
                    recurringId = card.getRecurringProfile();
                    break;
                }
            }
        }
        return recurringId;
    }

    private String getSecretKey() {
        return configurationImp.getSecretKey();
    }

    /**
     * Requests the user's saved cards; the reply arrives at onCardList, whose handling depends on
     * isGettingCards.
     */
    protected void showAddedCard() {
        HashMap<String, String> params = configurationImp.getDefaultParams(null);
        params.put("pg_user_id", String.valueOf(userId));
        startService(params, OPERATION.CARD_LIST);
    }

    protected void startService(HashMap<String, String> params, OPERATION operation) {
        MvisaService.startService(context, operation, result, params, getSecretKey());
    }

    @Override
    public void setListener(MVisaScanListener qrListener) {
        this.mVisaScanListener = qrListener;
    }

    @Override
    public void removeListener() {
        this.mVisaScanListener = null;
    }

    @Override
    public void initPayment(String orderId, int cardId, String description, HashMap<String, String> additionalParams) {
        // Without a scanned QR there is no amount or bus number, so the call does nothing and no
        // callback fires.
        if (mvisa != null) {
            HashMap<String, String> params = configurationImp.getDefaultParams(additionalParams);
            params.put("pg_amount", String.valueOf(mvisa.getAmount()));
            params.put("pg_description", description);
            params.put("bus_number", String.valueOf(mvisa.getBusNumber()));
            params.put("pg_user_id", String.valueOf(userId));
            // The order id is optional; null or empty leaves pg_order_id out of the request.
            if (orderId != null && !orderId.isEmpty()) {
                params.put("pg_order_id", orderId);
            }
            int recurringId = getRecurringProfile(cardId);
            // A matching recurring profile charges the saved card directly through MAKE_RECURRING,
            // with the reply going to onRecurringPaid. Otherwise INIT_PAYMENT creates a payment
            // whose redirect page onPaymentCreated opens.
            if (recurringId != 0) {
                params.put("pg_recurring_profile", String.valueOf(recurringId));
                startService(params, OPERATION.MAKE_RECURRING);
            } else {
                startService(params, OPERATION.INIT_PAYMENT);
            }
        }
    }

    @Override
    public Configuration getConfig() {
        return configurationImp;
    }

    @Override
    public Design getDesign() {
        return designImp;
    }

    @Override
    public void getPaymentStatus(int paymentId) {
        HashMap<String, String> params = configurationImp.getDefaultParams(null);
        params.put("pg_payment_id", String.valueOf(paymentId));
        startService(params, OPERATION.GET_STATUS);
    }

    @Override
    public void sendSmsbusZones(int zoneFrom, int zoneTo) {
        // Zones are sent only for a scanned QR with a positive bus number; the returned amount
        // goes to onSmsbusAmount.
        if (mvisa != null)
            if (mvisa.getBusNumber() > 0) {
                startService(configurationImp.getSmsbusParams(zoneFrom, zoneTo, mvisa.getBusNumber()),
                        OPERATION.GET_AMOUNT);
            }
    }

    @Override
    public void getAddedCards() {
        // Set before the request so onCardList forwards the list unfiltered to onListSavedCards.
        isGettingCards = true;
        showAddedCard();
    }

    @Override
    public void removeAddedCard(int cardId) {
        HashMap<String, String> params = configurationImp.getDefaultParams(null);
        params.put("pg_card_id", String.valueOf(cardId));
        params.put("pg_user_id", String.valueOf(userId));
        startService(params, OPERATION.CARD_REMOVE);
    }

    @Override
    public void initScan() {
        CameraActivity.startScanner(context, result);
    }

    @Override
    public void addNewCard(String postLink) {
        HashMap<String, String> params = configurationImp.getDefaultParams(null);
        params.put("pg_user_id", String.valueOf(userId));
        // pg_post_link is added only when the link is non-empty.
        if (!TextUtils.isEmpty(postLink))
            params.put("pg_post_link", postLink);
        startService(params, OPERATION.CARD_ADD);
    }
}
