/*
 * Concrete SDK entry point: create builds an instance that holds the configuration, design,
 * context and user id. It wires an MVisaResult back to itself, so service and activity results
 * arrive in the Receiver callbacks below. Those callbacks chain the scan flow. A scanned QR in
 * onMvisa either asks the listener for bus zones, when the amount is below 1, or requests the
 * saved card list. onCardList then either forwards the raw list, when getAddedCards started it, or
 * keeps only recurring-capable cards and reports the detection. Replies with a redirect URL open
 * WebActivity; other results go to the listener when one is set.
 */
package money.paybox.pbsdkmvisa;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import money.paybox.pbsdkmvisa.interfaces.MVisaSdk;
import money.paybox.pbsdkmvisa.models.Card;
import money.paybox.pbsdkmvisa.models.ConfigurationImp;
import money.paybox.pbsdkmvisa.models.DesignImp;
import money.paybox.pbsdkmvisa.models.MVisa;
import money.paybox.pbsdkmvisa.models.Payment;
import money.paybox.pbsdkmvisa.models.RecurringPayment;
import money.paybox.pbsdkmvisa.models.Status;
import money.paybox.pbsdkmvisa.ui.WebActivity;

public class MVisaHelper extends MVisaMain {

    /**
     * Private, so instances come only from create. The Handler is bound to the calling thread's
     * Looper, so results are delivered on that thread and create needs a thread that has a Looper.
     */
    private MVisaHelper(Context context, String phone, String secretKey, int merchantId, int userId) {
        this.configurationImp = new ConfigurationImp(secretKey, merchantId, phone);
        this.designImp = new DesignImp();
        this.context = context;
        this.userId = userId;
        result = new MVisaResult(new Handler());
        result.setReceiver(this);
    }

    @Override
    public void onSmsbusAmount(int amount) {
        // Amounts below 1 are ignored, so a zero amount from the zones lookup does not go on to
        // the card list.
        if (amount >= 1) {
            mvisa.setAmount(amount);
            showAddedCard();
        }
    }

    @Override
    public void onMvisa(MVisa mvisa) {
        this.mvisa = mvisa;
        // Reset so the card list that showAddedCard requests is handled as part of the scan flow
        // rather than as a getAddedCards request.
        isGettingCards = false;
        if (mvisa.getAmount() < 1) {
            if (mVisaScanListener != null)
                mVisaScanListener.needSmsbusZones(mvisa.getBusNumber());
        } else {
            showAddedCard();
        }
    }

    @Override
    public void onPaymentCreated(Payment response) {
        if (response != null)
            if (response.getRedirectUrl() != null) {
                // Passing result lets the web page report its outcome back through this same
                // receiver.
                WebActivity.showWebActivity(context, designImp, response, result);
            }
    }

    @Override
    public void onCardPageCreated(Payment response) {
        if (response != null)
            if (response.getRedirectUrl() != null) {
                WebActivity.showWebActivity(context, designImp, response, result);
            }
    }

    @Override
    public void onCardList(ArrayList<Card> cards) {
        if (isGettingCards) {
            if (mVisaScanListener != null)
                mVisaScanListener.onListSavedCards(cards);
        } else {
            // A fresh list replaces the previous one, and getRecurringProfile reads it when
            // initPayment picks a card. Example: cards with profiles 0 and 57 leave only the
            // second.
            recurringCards = new ArrayList<>();
            if (cards != null && !cards.isEmpty())
                for (Card card : cards) {
                    if (card.getRecurringProfile() != 0) {
                        recurringCards.add(card);
                    }
                }
            if (mVisaScanListener != null)
                mVisaScanListener.onQrDetected(mvisa, recurringCards);
        }
    }

    @Override
    public void onRecurringPaid(RecurringPayment response) {
        if (mVisaScanListener == null)
            return;
        // A non-null error description marks the reply as failed, so the listener gets
        // onMVisaError instead of onQrPaymentPaid.
        if (response.getErrorDescription() != null) {
            mVisaScanListener.onMVisaError(new money.paybox.pbsdkmvisa.models.Error(response.getErrorCode(), response.getErrorDescription()));
        } else {
            mVisaScanListener.onQrPaymentPaid(response);
        }
    }

    @Override
    public void onMVisaError(money.paybox.pbsdkmvisa.models.Error error) {
        if (mVisaScanListener != null)
            mVisaScanListener.onMVisaError(error);
    }

    @Override
    public void onPaymentPaid(Payment response) {
        if (mVisaScanListener == null)
            return;
        if (response.getErrorDescription() != null) {
            mVisaScanListener.onMVisaError(new money.paybox.pbsdkmvisa.models.Error(response.getErrorCode(), response.getErrorDescription()));
        } else {
            mVisaScanListener.onQrPaymentPaid(response);
        }
    }

    @Override
    public void onCardRemoved(Card card) {
        if (mVisaScanListener != null)
            mVisaScanListener.onCardRemoved(card);
    }

    @Override
    public void onPaymentStatus(Status status) {
        if (mVisaScanListener != null)
            mVisaScanListener.onPaymentStatus(status);
    }

    public static MVisaSdk create(Context mContext, String phone, String secretKey, int merchantId, int userId) {
        return new MVisaHelper(mContext, phone, secretKey, merchantId, userId);
    }
}
