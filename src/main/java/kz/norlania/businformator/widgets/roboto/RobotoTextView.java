/*
 * A TextView that takes Roboto Regular from the shared font cache in each constructor, whether
 * built in code or inflated from XML.
 */
package kz.norlania.businformator.widgets.roboto;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import kz.norlania.businformator.utils.font.TypefaceUtil;

public class RobotoTextView extends AppCompatTextView {
    public RobotoTextView(Context context) {
        super(context);
        init();
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Skipped in the layout editor's edit mode, where the default face is shown.
        if (!isInEditMode())
            setTypeface(TypefaceUtil.get(getContext(), TypefaceUtil.ROBOTO_REGULAR));
    }
}
