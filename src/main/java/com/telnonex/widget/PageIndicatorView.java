package com.telnonex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Dot indicator for a pager: one dot per page, the current page's dot drawn opaque and the others
 * faded. The page count is read from the pager's adapter at draw time, so the pager may get its
 * adapter after it is attached here.
 */
public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager2 pager2;
    private int currentPage;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager.OnAdapterChangeListener adapterChangeListener;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    public PageIndicatorView(Context context) {
        super(context);
        paint.setColor(0xffffffff);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0xffffffff);
    }

    public void setViewPager(ViewPager viewPager) {
        detachFromPager();
        pager = viewPager;
        pager2 = null;
        currentPage = viewPager.getCurrentItem();
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                invalidate();
            }
        };
        viewPager.addOnAdapterChangeListener(adapterChangeListener);
        invalidate();
    }

    public void attachToPager(ViewPager2 viewPager, int currentPage) {
        detachFromPager();
        pager2 = viewPager;
        pager = null;
        this.currentPage = currentPage;
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                PageIndicatorView.this.currentPage = position;
                invalidate();
            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        invalidate();
    }

    private void detachFromPager() {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageChangeListener);
            pager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        if (pager2 != null) {
            pager2.unregisterOnPageChangeCallback(pageChangeCallback);
        }
    }

    private int getPageCount() {
        if (pager != null && pager.getAdapter() != null) {
            return pager.getAdapter().getCount();
        }
        if (pager2 != null && pager2.getAdapter() != null) {
            return pager2.getAdapter().getItemCount();
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count <= 0) {
            return;
        }
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = height / 2f;
        float spacing = radius * 4f;
        float total = spacing * (count - 1);
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float y = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            paint.setAlpha(i == currentPage ? 255 : 90);
            canvas.drawCircle(startX + spacing * i, y, radius, paint);
        }
    }
}
