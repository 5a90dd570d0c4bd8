/*
 * Indents the first lines of a paragraph so that text runs beside a blank area. Android passes
 * first as true for the number of lines returned by getLeadingMarginLineCount, so FlowText(3, 120)
 * shifts three lines by 120 pixels and later lines by 0; nothing is drawn in the margin.
 */
package com.lantarel.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Contains FlowText routines
 */

public class FlowText implements LeadingMarginSpan.LeadingMarginSpan2 {
    private int margin;
    private int lines;

    public FlowText(int lines, int margin) {
        this.margin = margin;
        this.lines = lines;
    }

    public int getLeadingMargin(boolean first) {
        return first ? margin : 0;
    }

    public int getLeadingMarginLineCount() {
        return lines;
    }

    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        return;
    }
}
