/*
 * Tests three custom widgets built directly on the application context. ArcView's drawn arc is
 * read back from the shadow canvas, NKTextView's font comes from its ttfName attribute, and
 * ViewPagerFixed's touch handling is checked before and after disablePaging.
 */
package com.ralretro.allgpstools.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ralretro.allgpstools.R;
import com.ralretro.allgpstools.utils.Typefaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void arcViewSweepsTheShorterWayFromTheTopInItsColour() {
        ArcView arcView = new ArcView(context);
        arcView.setColor(Color.BLUE);
        // {start angle, end angle, expected sweep}
        float[][] cases = {{10, 30, -20}, {10, 350, 20}, {350, 10, -20}, {30, 10, 20}};
        for (float[] c : cases) {
            arcView.setStartAngle(c[0]);
            arcView.setEndAngle(c[1]);
            Canvas canvas = new Canvas();
            arcView.draw(canvas);
            ShadowCanvas.ArcPaintHistoryEvent arc = ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnArc(0);
            assertEquals(270, arc.startAngle, 0);
            assertEquals(c[2], arc.sweepAngle, 0);
            assertEquals(Color.BLUE, arc.paint.getColor());
        }
    }

    @Test
    public void nkTextViewTakesTheAssetFontNamedByTtfName() {
        NKTextView withFont = new NKTextView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.ttfName, "test.ttf").build());
        assertNotNull(withFont.getTypeface());
        assertSame(Typefaces.get(context, "test.ttf"), withFont.getTypeface());

        assertNull(new NKTextView(context, Robolectric.buildAttributeSet().build()).getTypeface());
        assertNull(new NKTextView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.ttfName, "missing.ttf").build()).getTypeface());
    }

    @Test
    public void viewPagerFixedStopsPagingForGood() {
        ViewPagerFixed pager = new ViewPagerFixed(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(context);
                container.addView(page);
                return page;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(pager.onTouchEvent(down));

        pager.disablePaging();
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
    }
}
