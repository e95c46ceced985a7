/*
 * Rewrites the text after each edit: it keeps the first 11 digits, inserts the two spaces and puts
 * the cursor back after the same number of digits. A flag set around the rewrite stops this
 * watcher from reacting to its own change and from passing that change on, so the outer watcher
 * gets one round of calls per user edit.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText for an 11-digit mobile number shown in 3-4-4 groups, e.g. "138 0013 8000". Callers
 * strip the spaces before use. A watcher given to setTextWatherListener sees the formatted text in afterTextChanged.
 */
public class Phone344EditText extends EditText {

    private TextWatcher outerWatcher;
    private boolean formatting;

    public Phone344EditText(Context context) {
        this(context, null);
    }

    public Phone344EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        // 11 digits plus two spaces.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!formatting && outerWatcher != null) outerWatcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!formatting && outerWatcher != null) outerWatcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                String formatted = format(s.toString());
                if (!formatted.equals(s.toString())) {
                    // Counts digits rather than characters, since spaces shift when the text is
                    // regrouped.
                    int digitsBeforeCursor = countDigits(s.subSequence(0, Math.max(0, getSelectionEnd())).toString());
                    formatting = true;
                    // The replace fires this watcher again, and the flag makes that pass return at
                    // once.
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                    // Typing a fourth digit gives "1234" with 4 digits before the cursor; it
                    // becomes "123 4" and cursorFor returns 5, after the 4.
                    setSelection(cursorFor(formatted, digitsBeforeCursor));
                }
                if (outerWatcher != null) outerWatcher.afterTextChanged(s);
            }
        });
    }

    public void setTextWatherListener(TextWatcher watcher) {
        this.outerWatcher = watcher;
    }

    private static String format(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length() && digits.length() < 11; i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') digits.append(c);
        }
        // Inserting at 7 before 3 keeps index 7 counting digits only: "12345678901" becomes
        // "1234567 8901", then "123 4567 8901".
        if (digits.length() > 7) digits.insert(7, ' ');
        if (digits.length() > 3) digits.insert(3, ' ');
        return digits.toString();
    }

    private static int countDigits(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) if (Character.isDigit(text.charAt(i))) n++;
        return n;
    }

    private static int cursorFor(String formatted, int digits) {
        int i = 0;
        // Steps past that many digits, skipping spaces; 0 digits gives position 0.
        while (i < formatted.length() && digits > 0) {
            if (Character.isDigit(formatted.charAt(i))) digits--;
            i++;
        }
        return i;
    }
}
