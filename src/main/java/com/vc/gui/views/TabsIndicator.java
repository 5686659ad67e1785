/*
 * Shows a horizontal strip of tab views kept in step with a ViewPager. setViewPager checks that
 * the pager's adapter implements TabsIndicatorAdapter, takes over the pager's page listener and
 * rebuilds the strip with one equally weighted tab per page and an optional separator between
 * neighbours. Tapping a tab moves the pager to the page index stored in that tab's tag. Selecting
 * a page marks only its tab as selected and passes the event on to an optional external listener.
 */
package com.vc.gui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;

public class TabsIndicator extends LinearLayout {

    private ViewPager mPager;
    private List<View> mTabs = new ArrayList<View>();

    /**
     * Read from the tabsSeparator attribute in init; while it is null, no separators are added.
     */
    private Drawable mTabsSeparator;

    @TargetApi(11)
    public TabsIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabsIndicator(Context context) {
        super(context);
        init(context, null);
    }

    private void addSeparator(){
        if(mTabsSeparator != null){
            ImageView separator = new ImageView(getContext());
            separator.setImageDrawable(mTabsSeparator);
            int separatorWidth = MeasurementsHelper.dpToPx(1);
            // The separator is 1dp wide and fills the strip's height, less an 11dp top margin and
            // a 10dp bottom margin.
            LayoutParams separatorParams = new LayoutParams(separatorWidth, LayoutParams.MATCH_PARENT);
            int separatorPadding = MeasurementsHelper.dpToPx(11);
            int separatorBottom = MeasurementsHelper.dpToPx(10);
            separatorParams.setMargins(0, separatorPadding, 0, separatorBottom);
            addView(separator, separatorParams);
        }
    }

    private View addTabView(TabsIndicatorAdapter adapter, final int index){
        View tabView = adapter.getTabIndicatorView(index);
        // the tab's page index is read back in the click listener
        tabView.setTag(index);
        tabView.setOnClickListener(mTabClickListener);
        // Zero width with weight 1 shares the free width evenly, so with three pages each tab gets
        // a third of what the separators leave.
        LayoutParams tabParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        addView(tabView, tabParams);
        return tabView;
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        if(attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabsIndicator);
            if(typedArray != null){
                mTabsSeparator = typedArray.getDrawable(R.styleable.TabsIndicator_tabsSeparator);
                typedArray.recycle();
            }
        }
    }

    private void notifyDataSetChanged(){
        // Both the tab list and the child views are cleared, so a rebuild keeps nothing from an
        // earlier pager. mTabs holds only tabs, not separators, so its indexes match page indexes.
        mTabs.clear();
        removeAllViews();
        if(mPager == null){
            requestLayout();
            return;
        }
        PagerAdapter adapter = mPager.getAdapter();
        int tabsCount = adapter.getCount();
        for(int i=0; i<tabsCount; i++){
            if(i != 0){
                addSeparator();
            }
            // The cast relies on setViewPager having rejected any adapter that is not a
            // TabsIndicatorAdapter.
            View tab = addTabView((TabsIndicatorAdapter)adapter, i);
            mTabs.add(tab);
        }
        requestLayout();
        setCurrentItem(mPager.getCurrentItem());
    }

    /**
     * Clears every tab first; an index outside 0..size-1 leaves no tab selected.
     */
    private void setCurrentItem(int index){
        for(int i=0;i<mTabs.size();i++) {
            View v = mTabs.get(i);
            v.setSelected(false);
        }
        if(index >= 0 && index < mTabs.size()){
            mTabs.get(index).setSelected(true);
        }
    }

    public void setViewPager(ViewPager viewPager){
        // Passing the pager already set does nothing, so the strip is not rebuilt.
        if(mPager != viewPager){
            if(mPager != null){
                // The pager keeps a single listener, so setting null detaches this view from the
                // old pager.
                mPager.setOnPageChangeListener(null);
            }
            if(viewPager != null){
                if(viewPager.getAdapter() == null){
                    throw new IllegalStateException("ViewPager does not have adapter instance.");
                }
                if(!(viewPager.getAdapter() instanceof TabsIndicatorAdapter)){
                    throw new IllegalStateException("ViewPager adapter must be instance of TabsIndicatorAdapter");
                }
            }
            mPager = viewPager;
            if(viewPager != null){
                mPager.setOnPageChangeListener(mOnPageChangeListener);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The pager's listener slot is taken by this view, so callers register here to still receive
     * onPageSelected.
     */
    private ViewPager.OnPageChangeListener mExternalOnPageChangeListener;

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener(){

        @Override
        public void onPageSelected(int position) {
            if(mExternalOnPageChangeListener != null){
                mExternalOnPageChangeListener.onPageSelected(position);
            }
            setCurrentItem(position);
        }

    };

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mExternalOnPageChangeListener = listener;
    }

    private OnClickListener mTabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the page index boxed as an Integer in addTabView.
            int index = (Integer)v.getTag();
            // A tap on the tab of the page already shown is ignored.
            if(mPager != null && mPager.getCurrentItem() != index){
                mPager.setCurrentItem(index);
            }
        }
    };

    /**
     * Supplies the view for each page index from 0 to the pager adapter's count minus one.
     */
    public interface TabsIndicatorAdapter{
        public View getTabIndicatorView(int index);
    }

}
