/*
 * Receives the picker whose value changed and its new value.
 */
package kz.norlania.businformator.customviews.HorizontalNumberPicker;

public interface HorizontalNumberPickerListener {
    void onHorizontalNumberPickerChanged(HorizontalNumberPicker picker, int value);
}
