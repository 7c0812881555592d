/*
 * Builds a GradientDrawable filled with color and outlined in strokeColor, in the shape chosen by
 * ShapeType. Its corner radius and stroke width scale with IdentityHasher.getDensity().
 */
package app.click;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;

import app.helper.IdentityHasher;

public final class DrawableFactory {
    @SuppressLint(value={"WrongConstant"})
    public static GradientDrawable createShape(ShapeType shapeType, int color, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        float cornerRadius = 5.0f * IdentityHasher.getDensity();
        gradientDrawable.setCornerRadius(cornerRadius);
        // Truncation gives 0 for a density below 1, such as 0.75, so the width is raised to at
        // least one pixel.
        int strokeWidth = (int)(IdentityHasher.getDensity() * 1.0f);
        if (strokeWidth <= 0) {
            strokeWidth = 1;
        }
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        int shape = shapeType.getTypeValue();
        gradientDrawable.setShape(shape);
        return gradientDrawable;
    }

    public static enum ShapeType {
        /**
         * These values equal GradientDrawable's RECTANGLE, OVAL and LINE constants and go
         * unchanged to setShape.
         */
        RECTANGLE(0),
        OVAL(1),
        LINE(2);

        private int typeValue;

        private ShapeType(int typeValue) {
            this.typeValue = typeValue;
        }

        public int getTypeValue() {
            return this.typeValue;
        }
    }
}
