package com.obnoro.kangxi.business.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a decimal input within the given number of integer and decimal digits, e.g. 3 and 1
 * allow 175.5; a key that would go past either limit is taken back.
 */
public class NumberInputWatcher implements TextWatcher {

    private EditText editText;
    private int integerDigits;
    private int decimalDigits;

    public NumberInputWatcher(EditText editText, int integerDigits, int decimalDigits) {
        this.editText = editText;
        this.integerDigits = integerDigits;
        this.decimalDigits = decimalDigits;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int dot = text.indexOf('.');
        String integerPart = dot < 0 ? text : text.substring(0, dot);
        String decimalPart = dot < 0 ? "" : text.substring(dot + 1);
        // Limits count characters, so any non-digit before the dot also counts toward the integer
        // part.
        if (integerPart.length() > integerDigits || decimalPart.length() > decimalDigits) {
            // The character just before the cursor, the one typed, is removed, or the last one if
            // there is no cursor. Each delete runs this watcher again, so over-long pasted text
            // loses one character per pass until it fits.
            int end = editText.getSelectionEnd();
            if (end > 0) {
                s.delete(end - 1, end);
            } else {
                s.delete(s.length() - 1, s.length());
            }
        }
    }
}
