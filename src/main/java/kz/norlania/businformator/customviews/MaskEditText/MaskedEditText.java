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
    /**
     * Where a single mask literal was just deleted, or -1. The digit before it goes with it, as
     * the literal itself comes back with the next formatting.
     */
    private int mDeletedLiteralAt = -1;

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
        String digits = typed.replaceAll("\\D", "");
        if (mDeletedLiteralAt >= 0) {
            int start = text.toString().startsWith(mPrefix) ? mPrefix.length() : 0;
            int before = text.subSequence(start, Math.max(start, mDeletedLiteralAt)).toString().replaceAll("\\D", "").length();
            if (before > 0 && before <= digits.length())
                digits = digits.substring(0, before - 1) + digits.substring(before);
            mDeletedLiteralAt = -1;
        }
        String formatted = format(digits);
        if (!formatted.equals(text.toString())) {
            isFormatting = true;
            text.replace(0, text.length(), formatted);
            isFormatting = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!isFormatting)
            mDeletedLiteralAt = count == 1 && after == 0 && !Character.isDigit(s.charAt(start)) ? start : -1;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
