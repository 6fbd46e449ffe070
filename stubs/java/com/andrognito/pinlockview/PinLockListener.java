// Stand-in for pinlockview (com.andrognito.pinlockview): PinLockListener, the callbacks a
// PinLockView sends while a PIN is typed.
package com.andrognito.pinlockview;

public interface PinLockListener {
    /** The entered PIN reached the view's pin length. */
    void onComplete(String pin);

    /** The last digit was deleted, so the PIN is empty again. */
    void onEmpty();

    /** A digit was added or deleted and the PIN is not complete (and, after a delete, not empty). */
    void onPinChange(int pinLength, String intermediatePin);
}
