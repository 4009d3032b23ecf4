/*
 * Wraps one detected text block as an overlay graphic that draws its outline and each line's text,
 * answers hit tests in view coordinates and orders blocks by the bottom edge of their boxes.
 * Drawing and hit testing both map the block's image-space box through the overlay's translateX
 * and translateY, so results follow the overlay's current scale and offset. The paints are static
 * and created on the first construction, so every instance shares one white stroke paint and one
 * white text paint.
 */
package com.valvoria.ocrlibrary.camera.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.valvoria.ocrlibrary.camera.GraphicOverlay;

public class TextGraphic extends GraphicOverlay.Graphic implements java.lang.Comparable{

    private final TextBlock text;

    private static Paint boxPaint;
    private static Paint textPaint;

    TextGraphic(GraphicOverlay overlay, TextBlock text) {
        super(overlay);

        this.text = text;

        if (boxPaint == null) {
            boxPaint = new Paint();
            boxPaint.setColor(Color.WHITE);
            boxPaint.setStyle(Paint.Style.STROKE);
            boxPaint.setStrokeWidth(4.0f);
        }

        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(54.0f);
        }
        // Redraw the overlay, as this graphic has been added.
        postInvalidate();
    }

    /**
     * Difference of bottom edges in image pixels: a box ending at 300 against one ending at 250
     * gives 50, so the lower block sorts later.
     */
    public int compareBottom(TextGraphic other){
        return this.text.getBoundingBox().bottom - other.text.getBoundingBox().bottom;
    }


    /**
     * Draws the text block annotations for position, size, and raw value on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        if (text == null) {
            return;
        }

        // Draws the bounding box around the TextBlock.
        RectF rect = new RectF(text.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, boxPaint);

        // Renders each text component at the bottom left of its box.
        for (Text line : text.getComponents()) {
            float x = translateX(line.getBoundingBox().left);
            // The line's bottom edge is used as the text baseline, so the characters sit in the
            // bottom left of each line's box.
            float y = translateY(line.getBoundingBox().bottom);
            canvas.drawText(line.getValue(), x, y, textPaint);
        }


    }

    /**
     * Returns true if the supplied coordinates are within this item
     */
    @Override
    public boolean contains(float x, float y) {

        boolean success = false;

        if (text == null) {
            return success;
        }

        RectF rect = new RectF(text.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);

        // Uses strict comparisons, so a point exactly on an edge counts as outside.
        if (rect.left < x && rect.right > x && rect.top < y && rect.bottom > y) {
            success = true;
        }

        return success;
    }

    public TextBlock getText() {
        return text;
    }


    @Override
    public int compareTo(Object another){
        // Throws ClassCastException if given anything other than a TextGraphic.
        return compareBottom((TextGraphic) another);
    }

}
