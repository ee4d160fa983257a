package com.ralvaria.hidesoftkeys.color;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ScrollView;

/**
 * An AlertDialog showing a ColorPickerView set to the given colour. The caller adds title and
 * buttons and reads the picked colour with getColor().
 */
public class ColorPickerDialog extends AlertDialog {

    private final ColorPickerView colorPickerView;

    public ColorPickerDialog(Context context, int initialColor, ColorPickerView.OnColorChangedListener listener) {
        super(context);

        colorPickerView = new ColorPickerView(context);
        colorPickerView.setColor(initialColor);
        colorPickerView.setOnColorChangedListener(listener);

        // Scrolls when the wheel and bars are taller than the screen, e.g. in landscape.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(colorPickerView);
        setView(scrollView);
    }

    public int getColor() {
        return colorPickerView.getColor();
    }

    public void setAlphaSliderVisible(boolean visible) {
        colorPickerView.setAlphaSliderVisible(visible);
    }
}
