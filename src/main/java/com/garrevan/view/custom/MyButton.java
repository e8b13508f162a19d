package com.garrevan.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The Button the page widgets create.
 */
public class MyButton extends Button {

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
