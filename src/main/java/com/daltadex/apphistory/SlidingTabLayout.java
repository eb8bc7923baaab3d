/*
 * Builds a row of tappable title views, one per adapter page, inside a horizontally scrolling
 * container, and paints a coloured bar under the selected title. setViewPager ties it together: it
 * clears old titles, registers a page-change listener that feeds position and offset into the
 * strip, adds the titles, then syncs the bar to the pager's current item. The strip only stores
 * position and offset and asks for a redraw; onDraw turns them into bar bounds between
 * neighbouring titles. No bar appears until a colorizer is set, and setDistributeEvenly must come
 * before setViewPager to change title widths.
 */
package com.daltadex.apphistory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of page titles over a ViewPager. Tapping a title shows its page, and a line under the
 * current title follows the pager as it moves.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour for the page at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The only child of the scroll view; it owns the title views and paints the indicator.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretching the strip to at least the viewport's width lets weighted titles share the
        // full visible width instead of collapsing to their zero base width.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shares the width evenly among the titles. Takes effect for titles added by setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Clears titles from an earlier call so a second setViewPager rebuilds the row rather than
        // appending to it.
        tabStrip.removeAllViews();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset runs from 0 to 1 while moving from page position toward position
                // + 1, so the bar slides in step with the drag.
                tabStrip.moveTo(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // setCurrentItem before the first layout selects a page without scrolling to it.
                tabStrip.moveTo(position, 0f);
            }
        });
        populateTabStrip();
        // selectedPosition starts at 0, so without this the bar would sit under the first title
        // until the first scroll event, even when the pager opens on another page.
        tabStrip.moveTo(viewPager.getCurrentItem(), 0f);
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // 16dp in pixels for the current density; at density 2.0 that is 32 px on every side of
        // each title.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setText(adapter.getPageTitle(i));
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextColor(Color.WHITE);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tabView.setPadding(padding, padding, padding, padding);
            // A final copy of the index, so each click listener keeps its own page number.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // With zero width and weight 1, every title gets an equal share whatever its text
            // length: three titles in a 900 px strip get 300 px each.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabStrip.addView(tabView, params);
        }
    }

    /**
     * Holds the titles and draws the indicator under the current one, sliding toward the next
     * by the pager's scroll offset.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorThickness;
        private TabColorizer tabColorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout without a background skips onDraw by default; clearing the flag lets
            // the indicator be painted.
            setWillNotDraw(false);
            indicatorThickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    getResources().getDisplayMetrics());
        }

        void moveTo(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws nothing until titles exist and a colorizer is set, which also keeps getChildAt
            // from returning null.
            if (getChildCount() == 0 || tabColorizer == null) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            // Interpolates only when partway toward a title that exists, so on the last title the
            // bar stays put. With title 0 spanning 0–300 and title 1 spanning 300–600, an offset
            // of 0.25 gives left 75 and right 375.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            // The colour belongs to the selected position alone; it does not blend toward the next
            // page's colour.
            indicatorPaint.setColor(tabColorizer.getIndicatorColor(selectedPosition));
            // The bar fills the bottom indicatorThickness pixels of the strip.
            canvas.drawRect(left, getHeight() - indicatorThickness, right, getHeight(), indicatorPaint);
        }
    }
}
