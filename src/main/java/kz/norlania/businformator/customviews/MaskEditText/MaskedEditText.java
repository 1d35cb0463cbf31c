package kz.norlania.businformator.customviews.MaskEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import kz.norlania.businformator.R;

/**
 * An edit text that lays the typed digits into a mask given by the "mask" attribute, where '#'
 * takes one digit and every other character is shown as it is ("+7 ### ###-##-##"). getText()
 * holds the masked text, literals included.
 */
public class MaskedEditText extends AppCompatEditText implements TextWatcher {
    private String mMask;
    /**
     * The literals before the first '#', shown as soon as one digit is typed.
     */
    private String mPrefix;
    private boolean isFormatting = false;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        mMask = attributes.getString(R.styleable.MaskedEditText_mask);
        attributes.recycle();
        if (mMask == null)
            mMask = "";
        int firstSlot = mMask.indexOf('#');
        mPrefix = firstSlot < 0 ? "" : mMask.substring(0, firstSlot);
        addTextChangedListener(this);
    }

    private String format(String digits) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mMask.length() && next < digits.length(); i++) {
            char slot = mMask.charAt(i);
            out.append(slot == '#' ? digits.charAt(next++) : slot);
        }
        return out.toString();
    }

    @Override
    public void afterTextChanged(Editable text) {
        if (isFormatting || mMask.isEmpty())
            return;
        String typed = text.toString();
        if (typed.startsWith(mPrefix))
            typed = typed.substring(mPrefix.length());
        else if (mPrefix.startsWith(typed))
            typed = "";
        String formatted = format(typed.replaceAll("\\D", ""));
        if (!formatted.equals(text.toString())) {
            isFormatting = true;
            text.replace(0, text.length(), formatted);
            isFormatting = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
