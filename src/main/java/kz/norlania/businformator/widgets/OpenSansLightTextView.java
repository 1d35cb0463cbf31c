/*
 * A TextView that takes OpenSans Light from the shared font cache in every constructor, whether
 * built in code or inflated from XML.
 */
package kz.norlania.businformator.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import kz.norlania.businformator.utils.font.TypefaceUtil;

public class OpenSansLightTextView extends AppCompatTextView {
    public OpenSansLightTextView(Context context) {
        super(context);
        init();
    }

    public OpenSansLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OpenSansLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In the layout editor's edit mode the font is not loaded and the default face is shown.
        if (!isInEditMode())
            setTypeface(TypefaceUtil.get(getContext(), TypefaceUtil.OPEN_SANS_LIGHT));
    }
}
