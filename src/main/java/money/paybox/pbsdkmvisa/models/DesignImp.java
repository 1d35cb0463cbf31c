/*
 * Holds the look of the SDK screens. Each Design setter overwrites one field with no checks, and
 * the matching getter returns it unchanged. Fields start with defaults, and the class is
 * Serializable, so all the settings can be carried as one object.
 */
package money.paybox.pbsdkmvisa.models;

import java.io.Serializable;

import money.paybox.pbsdkmvisa.interfaces.Design;

public class DesignImp implements Design, Serializable {
    /**
     * Colour defaults are ARGB ints whose top byte 0xff makes them fully opaque.
     */
    private int actionBarColor = 0xff267ed1;
    /**
     * The visibility flags are Boolean objects, and a setter stores null as given. Unboxing such a
     * getter result to boolean would throw NullPointerException.
     */
    private Boolean actionBarIsShown = true;
    private Boolean backButtonIsShown = true;
    /**
     * Has no default, so getTitle returns null until setTitle is called.
     */
    private String title;
    private int statusBarColor = 0xff0565a8;
    private Boolean progressBarShown = true;
    private int progressBarColor = 0xff267ed1;

    public DesignImp() {
    }

    @Override
    public void setActionBarColor(int color) {
        this.actionBarColor = color;
    }

    @Override
    public void setProgressBarColor(int color) {
        this.progressBarColor = color;
    }

    @Override
    public void setProgressBarShown(Boolean shown) {
        this.progressBarShown = shown;
    }

    @Override
    public void setActionBarShown(Boolean shown) {
        this.actionBarIsShown = shown;
    }

    @Override
    public void setBackButtonShown(Boolean shown) {
        this.backButtonIsShown = shown;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setStatusBarColor(int color) {
        this.statusBarColor = color;
    }

    public int getActionBarColor() {
        return actionBarColor;
    }

    public Boolean actionBarIsShown() {
        return actionBarIsShown;
    }

    public Boolean backButtonIsShown() {
        return backButtonIsShown;
    }

    public String getTitle() {
        return title;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public Boolean getProgressBarShown() {
        return progressBarShown;
    }

    public int getProgressBarColor() {
        return progressBarColor;
    }
}
