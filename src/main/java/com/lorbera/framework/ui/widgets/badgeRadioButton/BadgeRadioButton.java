/*
 * RadioButton that paints a red circle with a white count near its top right, over the normal
 * button drawing. setBadgeNumber stores the count and asks for a redraw. onDraw skips the badge
 * when the count is not positive and caps the text at "99+". The sizes scale with screen density,
 * and the text size also follows the user's font scale.
 */
package com.lorbera.framework.ui.widgets.badgeRadioButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/** A tab button with a red count badge at its top right. */
public class BadgeRadioButton extends RadioButton {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at -1, so the badge is hidden until a positive count is set.
     */
    private int badgeNumber = -1;

    public BadgeRadioButton(Context context) {
        this(context, null);
    }

    public BadgeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 10sp, scaled by the user's font-size setting.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** -1 (or less than 1) hides the badge; above 99 shows "99+". */
    public void setBadgeNumber(int number) {
        badgeNumber = number;
        invalidate();
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeNumber <= 0) {
            return;
        }
        // Radius of 8dp in pixels.
        float radius = 8 * getResources().getDisplayMetrics().density;
        // Center sits 2.5 radii right of the button's middle. A 100px-wide button at density 2 has
        // radius 16, so cx = 50 + 40 = 90.
        float cx = getWidth() / 2f + 2.5f * radius;
        // The circle's top touches the top padding edge.
        float cy = radius + getPaddingTop();
        canvas.drawCircle(cx, cy, radius, badgePaint);
        String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        // Shifts the baseline by half of (ascent + descent), with ascent negative, to center the
        // digits vertically on cy.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
