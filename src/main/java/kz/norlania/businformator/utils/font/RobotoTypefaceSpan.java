/*
 * Measuring and drawing both set the same typeface, so text is laid out with the widths it is
 * drawn with; the family name handed to TypefaceSpan does not pick the face, since both overrides
 * set mTypeface directly.
 */
package kz.norlania.businformator.utils.font;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span that draws its text in the given typeface.
 */
public class RobotoTypefaceSpan extends TypefaceSpan {
    private final Typeface mTypeface;

    public RobotoTypefaceSpan(String family, Typeface typeface) {
        super(family);
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(mTypeface);
    }
}
