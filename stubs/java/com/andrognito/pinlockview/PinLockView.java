// Stand-in for pinlockview (com.andrognito.pinlockview): PinLockView, a working numeric keypad.
// It holds real child Buttons with the texts "0".."9" and a delete Button (content description
// "Delete"), so a test can press keys with performClick(), the way a user taps them. The pin
// length is 4 unless the layout gives a "pinLength" attribute (any namespace) or setPinLength is
// called. Listener calls: a digit that fills the PIN gives onComplete(pin); any other digit gives
// onPinChange(length, pin); a delete that empties the PIN gives onEmpty(), any other delete
// onPinChange. Digits typed while the PIN is full are ignored until resetPinLockView().
// getEnteredPin, getDigitButton and getDeleteButton are stand-in helpers for tests.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;

public class PinLockView extends LinearLayout {
    static final int DEFAULT_PIN_LENGTH = 4;
    /** Content description of the delete key. */
    public static final String DELETE_KEY_DESCRIPTION = "Delete";

    private int pinLength;
    private final StringBuilder pin = new StringBuilder();
    private PinLockListener listener;
    private IndicatorDots indicatorDots;
    private final Button[] digitButtons = new Button[10];
    private Button deleteButton;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pinLength = readPinLength(attrs);
        setOrientation(VERTICAL);
        buildKeypad();
    }

    /** The "pinLength" attribute of a layout tag, by name in any namespace, else 4. */
    static int readPinLength(AttributeSet attrs) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("pinLength".equals(attrs.getAttributeName(i))) {
                    int value = attrs.getAttributeIntValue(i, DEFAULT_PIN_LENGTH);
                    return value > 0 ? value : DEFAULT_PIN_LENGTH;
                }
            }
        }
        return DEFAULT_PIN_LENGTH;
    }

    private void buildKeypad() {
        int[][] rows = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}, {-1, 0, -2}};
        for (int[] row : rows) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(HORIZONTAL);
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            for (int key : row) {
                View keyView;
                if (key >= 0) {
                    final int digit = key;
                    Button button = new Button(getContext());
                    button.setText(String.valueOf(digit));
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDigit(digit);
                        }
                    });
                    digitButtons[digit] = button;
                    keyView = button;
                } else if (key == -2) {
                    Button button = new Button(getContext());
                    button.setText("\u232B");
                    button.setContentDescription(DELETE_KEY_DESCRIPTION);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDelete();
                        }
                    });
                    deleteButton = button;
                    keyView = button;
                } else {
                    keyView = new Space(getContext());
                }
                rowLayout.addView(keyView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }
    }

    private void onDigit(int digit) {
        if (pin.length() >= pinLength) {
            return;
        }
        pin.append(digit);
        updateDots();
        if (listener == null) {
            return;
        }
        if (pin.length() == pinLength) {
            listener.onComplete(pin.toString());
        } else {
            listener.onPinChange(pin.length(), pin.toString());
        }
    }

    private void onDelete() {
        if (pin.length() == 0) {
            return;
        }
        pin.deleteCharAt(pin.length() - 1);
        updateDots();
        if (listener == null) {
            return;
        }
        if (pin.length() == 0) {
            listener.onEmpty();
        } else {
            listener.onPinChange(pin.length(), pin.toString());
        }
    }

    private void updateDots() {
        if (indicatorDots != null) {
            indicatorDots.updateDot(pin.length());
        }
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    /** Lets these dots show the digits entered here; they take this view's pin length. */
    public void attachIndicatorDots(IndicatorDots dots) {
        this.indicatorDots = dots;
        if (dots != null) {
            dots.setPinLength(pinLength);
            dots.updateDot(pin.length());
        }
    }

    /** Clears the entered PIN and the dots without calling the listener. */
    public void resetPinLockView() {
        pin.setLength(0);
        updateDots();
    }

    public int getPinLength() {
        return pinLength;
    }

    /** Sets how many digits complete a PIN; a PIN already entered is cleared. */
    public void setPinLength(int pinLength) {
        this.pinLength = pinLength > 0 ? pinLength : DEFAULT_PIN_LENGTH;
        pin.setLength(0);
        if (indicatorDots != null) {
            indicatorDots.setPinLength(this.pinLength);
            indicatorDots.updateDot(0);
        }
    }

    /** Stand-in helper: the digits entered so far. */
    public String getEnteredPin() {
        return pin.toString();
    }

    /** Stand-in helper: the key Button for a digit 0..9 (its text is that digit). */
    public Button getDigitButton(int digit) {
        return digitButtons[digit];
    }

    /** Stand-in helper: the delete key Button. */
    public Button getDeleteButton() {
        return deleteButton;
    }
}
