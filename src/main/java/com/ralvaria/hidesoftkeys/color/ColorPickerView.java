package com.ralvaria.hidesoftkeys.color;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.ralvaria.hidesoftkeys.R;

/**
 * A HoloColorPicker colour wheel with saturation, value and opacity (alpha) bars below it, built
 * in code. getColor() returns the colour in the centre of the wheel.
 */
public class ColorPickerView extends LinearLayout {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final ColorPicker picker;
    private final OpacityBar opacityBar;
    private boolean alphaSliderVisible = true;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);

        picker = new ColorPicker(context);
        SaturationBar saturationBar = new SaturationBar(context);
        ValueBar valueBar = new ValueBar(context);
        opacityBar = new OpacityBar(context);
        picker.setId(R.id.colorPickerWheel);
        saturationBar.setId(R.id.colorPickerSaturation);
        valueBar.setId(R.id.colorPickerValue);
        opacityBar.setId(R.id.colorPickerOpacity);

        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(saturationBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(valueBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(opacityBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);
        picker.addOpacityBar(opacityBar);

        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if (listener != null) {
                    listener.onColorChanged(getColor());
                }
            }
        });
    }

    /**
     * Sets the wheel and bars to the colour; it is shown as old and new colour in the centre.
     */
    public void setColor(int color) {
        picker.setColor(color);
        picker.setOldCenterColor(color);
        picker.setNewCenterColor(color);
    }

    /**
     * With the alpha slider hidden the colour is always opaque.
     */
    public int getColor() {
        int color = picker.getColor();
        return alphaSliderVisible ? color : (color | 0xFF000000);
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaSliderVisible = visible;
        opacityBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }
}
