/*
 * Callback for when the last swipe is detected.
 */
package nl.evvora.actiecode.activity;

public interface ILastSwipeListener {
    public void lastSwipeDetected();
}
