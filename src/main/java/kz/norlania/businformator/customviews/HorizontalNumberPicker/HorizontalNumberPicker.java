/*
 * A horizontal compound view built from view_horizontal_number_picker that holds an integer
 * starting at 0 and shows it in its text view. Both buttons route to onClick, which moves the
 * value by one, never below 0, refreshes the text and reports the new value to the listener set by
 * setListener. The class offers no setter for the value, so the buttons are the only way to change
 * it.
 */
package kz.norlania.businformator.customviews.HorizontalNumberPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kz.norlania.businformator.R;

/**
 * A count from 0 up, with minus and plus buttons on either side. Each change is reported to the
 * listener.
 */
public class HorizontalNumberPicker extends LinearLayout implements View.OnClickListener {
    private TextView mValueTV;
    private View mMinusBtn;
    private View mPlusBtn;
    private int mValue = 0;
    private HorizontalNumberPickerListener mListener;

    public HorizontalNumberPicker(Context context) {
        this(context, null);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The layout is inflated into this view, so the buttons and the value text are found among
        // its own children.
        LayoutInflater.from(context).inflate(R.layout.view_horizontal_number_picker, this, true);
        mValueTV = findViewById(R.id.hnp_value);
        mMinusBtn = findViewById(R.id.hnp_minus);
        mPlusBtn = findViewById(R.id.hnp_plus);
        mMinusBtn.setOnClickListener(this);
        mPlusBtn.setOnClickListener(this);
        mValueTV.setText(String.valueOf(mValue));
    }

    public void setListener(HorizontalNumberPickerListener listener) {
        mListener = listener;
    }

    /**
     * Greys the picker out and blocks its buttons, or brings them back.
     */
    public void setEnable(boolean enable) {
        mMinusBtn.setEnabled(enable);
        mPlusBtn.setEnabled(enable);
        // Disabling the buttons alone shows no visible change, so the whole picker is also dimmed
        // to alpha 0.4.
        setAlpha(enable ? 1f : 0.4f);
    }

    @Override
    public void onClick(View view) {
        // Any view other than the plus button counts as minus; at 0, minus gives max(0, -1) = 0.
        int value = view == mPlusBtn ? mValue + 1 : Math.max(0, mValue - 1);
        // When minus is pressed at 0 the value does not change, and returning here keeps the
        // listener from hearing a change that did not happen.
        if (value == mValue)
            return;
        mValue = value;
        mValueTV.setText(String.valueOf(mValue));
        if (mListener != null)
            mListener.onHorizontalNumberPickerChanged(this, mValue);
    }
}
