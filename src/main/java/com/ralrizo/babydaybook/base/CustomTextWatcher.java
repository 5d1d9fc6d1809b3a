/*
 * Lets subclasses implement a single method that receives each change as a String; the before and
 * after callbacks do nothing.
 */
package com.ralrizo.babydaybook.base;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class CustomTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextChanged(String.valueOf(s));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public abstract void onTextChanged(String text);
}
