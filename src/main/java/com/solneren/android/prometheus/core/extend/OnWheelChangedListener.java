package com.solneren.android.prometheus.core.extend;

/**
 * Implemented by callers that need to know when a WheelView's current item changes; they receive
 * both the old and the new value.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * 
     * @param wheel
     *            the wheel view whose state has changed
     * @param oldValue
     *            the old value of current item
     * @param newValue
     *            the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
