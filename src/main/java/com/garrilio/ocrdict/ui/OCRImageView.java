/*
 * Draws outlines over a zoomable image for a list of recognized elements, whose rectangles from
 * d() are in source-image pixels and are mapped to view pixels on every draw.
 * setRecognizedElements replaces the list and clears the selection. findElementAt maps a touch
 * point back to image pixels and selects through selectElement, which holds the single selected
 * index. setBoundingBoxOn chooses between outlining every element, with the selected one in the
 * highlight paint, and outlining only the selected one. The flag and selection setters redraw only
 * when their state changes, while setRecognizedElements always redraws.
 */
package com.garrilio.ocrdict.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.firebase.d.b.h.b;
import com.garrilio.ocrdict.util.DisplayUtils;

import java.util.List;

public class OCRImageView extends SubsamplingScaleImageView {
    /**
     * Scratch rectangle that sourceToViewRect overwrites for each outline, so onDraw allocates no
     * Rect per element; being static, it is one object shared by every instance.
     */
    private static Rect tempRect = new Rect();

    private final Paint boxPaint = new Paint();
    private final Paint highlightPaint = new Paint();

    private boolean boundingBoxOn;
    private List<b.a_2> recognizedElements;
    private int selectedIndex = -1;

    public OCRImageView(Context context, AttributeSet attr) {
        super(context, attr);
        initPaints();
    }

    private void initPaints() {
        boxPaint.setColor(0x1a000000);
        boxPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths are given in dp, converted to pixels, then truncated to whole pixels by
        // the int cast.
        boxPaint.setStrokeWidth((int) DisplayUtils.dpToPx(getContext(), 1.5f));

        highlightPaint.setColor(0xe6ff0000);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth((int) DisplayUtils.dpToPx(getContext(), 2.5f));
    }

    public b.a_2 findElementAt(float x, float y) {
        if (recognizedElements == null) {
            return null;
        }
        // Convert x and y to image coordinates
        int imgX = (int) viewToSourceX(x);
        int imgY = (int) viewToSourceY(y);

        // The first element in list order whose rectangle contains the point wins, so overlapping
        // boxes resolve to the earlier one; elements whose d() is null are skipped.
        int elementIndex = -1;
        for (int i = 0; i < recognizedElements.size(); i++) {
            b.a_2 el = recognizedElements.get(i);
            Rect rect = el.d();
            if (rect != null && rect.contains(imgX, imgY)) {
                elementIndex = i;
                break;
            }
        }
        // When no rectangle contains the point, -1 is passed, which clears the selection and
        // returns null; e.g. with index 2 selected, a tap outside every box resets it to -1 and
        // redraws.
        return selectElement(elementIndex);
    }

    public b.a_2 selectElement(int index) {
        if (recognizedElements == null) {
            return null;
        }

        // Redraws only on a change; an out-of-range index is still stored, and onDraw then
        // highlights nothing.
        if (selectedIndex != index) {
            // Set the new selected element
            selectedIndex = index;
            invalidate();
        }

        if (selectedIndex >= 0 && selectedIndex < recognizedElements.size()) {
            return recognizedElements.get(index);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Outlines are skipped until isReady, because they are placed through the view's
        // source-to-view mapping.
        if (!isReady()) {
            return;
        }

        if (recognizedElements == null) {
            return;
        }

        if (boundingBoxOn) {
            for (int i = 0; i < recognizedElements.size(); i++) {
                b.a_2 el = recognizedElements.get(i);
                Rect rect = el.d();
                if (rect != null) {
                    // Convert from image coordinates to view coordinates
                    sourceToViewRect(rect, tempRect);
                    // Draw the frame for the elements
                    Paint paint = selectedIndex == i ? highlightPaint : boxPaint;
                    canvas.drawRect(tempRect, paint);
                }
            }
        } else if (selectedIndex >= 0 && selectedIndex < recognizedElements.size()) {
            b.a_2 el = recognizedElements.get(selectedIndex);
            Rect rect = el.d();
            if (rect != null) {
                // Convert from image coordinates to view coordinates
                sourceToViewRect(rect, tempRect);
                // Draw the frame for the selected element
                canvas.drawRect(tempRect, highlightPaint);
            }
        }
    }

    // The served view keeps its own conversions private; these go through its public ones.
    private float viewToSourceX(float vx) {
        return viewToSourceCoord(vx, 0).x;
    }

    private float viewToSourceY(float vy) {
        return viewToSourceCoord(0, vy).y;
    }

    /**
     * Maps the two corners separately and truncates them to ints; the target's previous contents
     * are replaced, not merged.
     */
    private void sourceToViewRect(Rect sRect, Rect vTarget) {
        PointF topLeft = sourceToViewCoord(sRect.left, sRect.top);
        PointF bottomRight = sourceToViewCoord(sRect.right, sRect.bottom);
        vTarget.set((int) topLeft.x, (int) topLeft.y, (int) bottomRight.x, (int) bottomRight.y);
    }

    public void setBoundingBoxOn(boolean boundingBoxOn) {
        if (this.boundingBoxOn != boundingBoxOn) {
            this.boundingBoxOn = boundingBoxOn;
            invalidate();
        }
    }

    public void setRecognizedElements(List<b.a_2> recognizedElements) {
        this.recognizedElements = recognizedElements;
        // Indices into the old list mean nothing for the new one, so the selection is reset to
        // none.
        selectedIndex = -1;
        invalidate();
    }
}
