/*
 * A TextView that sets Roboto Bold from the shared font cache in each of its constructors, for
 * code and XML alike.
 */
package kz.norlania.businformator.widgets.roboto;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import kz.norlania.businformator.utils.font.TypefaceUtil;

public class RobotoBoldTextView extends AppCompatTextView {
    public RobotoBoldTextView(Context context) {
        super(context);
        init();
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In the layout editor's edit mode no font is loaded and the default face stays.
        if (!isInEditMode())
            setTypeface(TypefaceUtil.get(getContext(), TypefaceUtil.ROBOTO_BOLD));
    }
}
