/*
 * Connects the inflated payment layout to CardInfoPaymentFagment. It looks up each required view
 * by id, assigns it to the fragment's package-visible fields and routes buy-button clicks to
 * onBuyBtnClick through a debouncing listener. unbind clears those fields and the listener, and it
 * may run only once.
 */
package kz.norlania.businformator.fragments.cabinet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;

import kz.norlania.businformator.R;
import kz.norlania.businformator.customviews.MaskEditText.MaskedEditText;

public class CardInfoPaymentFagment_ViewBinding implements Unbinder {
    @UiThread
    public CardInfoPaymentFagment_ViewBinding(final CardInfoPaymentFagment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type; the description string names the field in that error.
        target.mCardNumberET = Utils.findRequiredViewAsType(source, R.id.cipf_card_number, "field 'mCardNumberET'", MaskedEditText.class);
        target.mCardHolderET = Utils.findRequiredViewAsType(source, R.id.cipf_card_holder, "field 'mCardHolderET'", MaterialEditText.class);
        target.mMonthET = Utils.findRequiredViewAsType(source, R.id.cipf_card_date_month, "field 'mMonthET'", MaterialEditText.class);
        target.mYearET = Utils.findRequiredViewAsType(source, R.id.cipf_card_date_year, "field 'mYearET'", MaterialEditText.class);
        target.mCvvET = Utils.findRequiredViewAsType(source, R.id.cipf_card_cvv, "field 'mCvvET'", MaterialEditText.class);
        // The button is looked up as a plain View first, because it serves both as a field and as
        // the click target.
        view = Utils.findRequiredView(source, R.id.cipf_buy_btn, "field 'mBuyBtn' and method 'onBuyBtnClick'");
        target.mBuyBtn = Utils.castView(view, R.id.cipf_buy_btn, "field 'mBuyBtn'", AppCompatButton.class);
        // Kept so unbind can still detach the click listener after the fragment's fields are
        // nulled.
        mBuyBtnView = view;
        // After a click, the debouncing listener ignores further clicks until the main thread runs
        // the re-enable posted by the first one, so a fast double tap calls onBuyBtnClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBuyBtnClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CardInfoPaymentFagment target = this.target;
        // The target is cleared before the fields, so any later unbind call fails at once with
        // this exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCardNumberET = null;
        target.mCardHolderET = null;
        target.mMonthET = null;
        target.mYearET = null;
        target.mCvvET = null;
        target.mBuyBtn = null;

        // Detaching the listener drops its reference to the fragment, so the view no longer keeps
        // it alive.
        mBuyBtnView.setOnClickListener(null);
        mBuyBtnView = null;
    }

    private View mBuyBtnView;

    private CardInfoPaymentFagment target;
}
