/*
 * Small working replacement for the MaterialStyledDialogs UI library (not served): a header (colour
 * or picture, with an icon), a title, a description and a custom view, shown through the served
 * material-dialogs MaterialDialog.
 */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

/**
 * Lays out the dialog itself (a header image, then a centred title and description, then any
 * custom view) and shows it through a MaterialDialog.Builder; the cancel, auto-dismiss and button
 * settings go straight to that builder.
 */
public class MaterialStyledDialog {
    private final MaterialDialog mDialog;

    private MaterialStyledDialog(MaterialDialog dialog) {
        mDialog = dialog;
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public static class Builder {
        private final Context mContext;
        private final MaterialDialog.Builder mBuilder;
        private int mIcon;
        private int mHeaderDrawable;
        private int mHeaderColor;
        private CharSequence mTitle;
        private CharSequence mDescription;
        private View mCustomView;

        public Builder(Context context) {
            mContext = context;
            mBuilder = new MaterialDialog.Builder(context);
        }

        /**
         * The style is ignored here, while the library uses it to choose its header layout.
         */
        public Builder setStyle(Style style) {
            return this;
        }

        public Builder setIcon(int icon) {
            mIcon = icon;
            return this;
        }

        public Builder setHeaderDrawable(int drawable) {
            mHeaderDrawable = drawable;
            return this;
        }

        public Builder setHeaderColor(int color) {
            mHeaderColor = color;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            mDescription = description;
            return this;
        }

        public Builder setCustomView(View view) {
            mCustomView = view;
            return this;
        }

        public Builder autoDismiss(boolean dismiss) {
            mBuilder.autoDismiss(dismiss);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mBuilder.cancelable(cancelable);
            return this;
        }

        public Builder setPositiveText(int text) {
            mBuilder.positiveText(text);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            mBuilder.onPositive(callback);
            return this;
        }

        public Builder setNegativeText(int text) {
            mBuilder.negativeText(text);
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            mBuilder.onNegative(callback);
            return this;
        }

        public Builder setNeutralText(int text) {
            mBuilder.neutralText(text);
            return this;
        }

        public Builder onNeutral(MaterialDialog.SingleButtonCallback callback) {
            mBuilder.onNeutral(callback);
            return this;
        }

        public MaterialStyledDialog show() {
            LinearLayout content = new LinearLayout(mContext);
            content.setOrientation(LinearLayout.VERTICAL);
            ImageView header = new ImageView(mContext);
            header.setScaleType(ImageView.ScaleType.CENTER);
            header.setMinimumHeight((int) (96 * mContext.getResources().getDisplayMetrics().density));
            // A header picture takes precedence over a header colour, and zero counts as unset for
            // both.
            if (mHeaderDrawable != 0)
                header.setBackgroundResource(mHeaderDrawable);
            else if (mHeaderColor != 0)
                header.setBackgroundColor(ContextCompat.getColor(mContext, mHeaderColor));
            if (mIcon != 0)
                header.setImageResource(mIcon);
            content.addView(header);
            for (CharSequence text : new CharSequence[]{mTitle, mDescription}) {
                if (text == null)
                    continue;
                TextView view = new TextView(mContext);
                view.setText(text);
                view.setGravity(Gravity.CENTER);
                view.setPadding(24, 24, 24, 0);
                content.addView(view);
            }
            if (mCustomView != null)
                content.addView(mCustomView);
            // The flag passed with the custom view lets MaterialDialog scroll the content when it
            // is taller than the screen.
            return new MaterialStyledDialog(mBuilder.customView(content, true).show());
        }
    }
}
