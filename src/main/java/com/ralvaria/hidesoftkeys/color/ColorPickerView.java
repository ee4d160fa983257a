package com.ralvaria.hidesoftkeys.color;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.ralvaria.hidesoftkeys.R;

/**
 * The HoloColorPicker colour wheel with its opacity (alpha), saturation and value bars, from
 * R.layout.color_dialog_layout. getColor() returns the colour in the centre of the wheel.
 */
public class ColorPickerView extends FrameLayout {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final ColorPicker picker;
    private final OpacityBar opacityBar;
    private boolean alphaSliderVisible = true;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        inflate(context, R.layout.color_dialog_layout, this);

        picker = (ColorPicker) findViewById(R.id.picker);
        opacityBar = (OpacityBar) findViewById(R.id.opacitybar);
        picker.addSaturationBar((SaturationBar) findViewById(R.id.saturationbar));
        picker.addValueBar((ValueBar) findViewById(R.id.valuebar));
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
