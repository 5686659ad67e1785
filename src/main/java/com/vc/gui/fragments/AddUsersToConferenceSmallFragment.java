/*
 * Narrow version of the add-users list, anchored to the right edge of its RelativeLayout parent,
 * with a width of half the screen but no less than a set minimum. The layout is reapplied on
 * configuration changes, and on resume the contacts are reloaded while the scroll position is
 * kept.
 */
package com.vc.gui.fragments;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.vc.gui.logic.adapters.AddUsersToConferenceRecyclerAdapter;
import com.vc.hwlib.display.DeviceScreenInfo;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

public class AddUsersToConferenceSmallFragment extends AddUsersToConferenceAbstractFragment {
    protected static final String TAG = AddUsersToConferenceSmallFragment.class.getSimpleName();
    private static final boolean PRINT_LOG = false;

    /**
     * Top margin, bottom margin and minimum width are converted to pixels once, when the fragment
     * is constructed.
     */
    final int mMagin = MeasurementsHelper.dimenToPx(R.dimen.conference_manage_button_width);
    final int mMaginBottom = MeasurementsHelper.dimenToPx(R.dimen.conference_add_list_bottom_margin);
    private final int mMinWidth = MeasurementsHelper.dimenToPx(R.dimen.conference_min_add_user_list_width);

    /**
     * Replaces the view's layout params entirely; ALIGN_PARENT_RIGHT only takes effect when the
     * parent is a RelativeLayout.
     */
    private void updateLayoutParams(View v) {
        int width = DeviceScreenInfo.getRialSize().x / 2;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        lp.topMargin = mMagin;
        lp.bottomMargin = mMaginBottom;
        // Example: an x size of 1920 px gives 960, and if the minimum were 1000 px the width would
        // become 1000.
        lp.width = width <= mMinWidth ? mMinWidth : width;
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        v.setLayoutParams(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onConfigurationChanged(newConfig);
        // getView() is null before the view exists or after it is destroyed, so there is nothing
        // to relayout then.
        if (getView() != null) {
            updateLayoutParams(getView());
        }
    }

    @Override
    public void onResume() {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onResume();
        update();
    }

    @Override
    protected void setupUI(View v) {
        // Sets the size before the base class builds the list, then adds the background and the
        // click behaviour for the small layout.
        updateLayoutParams(v);
        super.setupUI(v);
        getContactList().setBackgroundResource(R.drawable.tc_bg_add_user_to_conference);
        getAdapter().setItemClickBehavior(AddUsersToConferenceRecyclerAdapter.SMALL_SCREEN_CLICK_BEHAVIOR);
    }

    /**
     * Does nothing unless resumed. It records the first visible item, reloads and redraws the
     * contacts, then scrolls so that item is at the top again; if item 7 was first visible, item 7
     * is placed at offset 0 after the reload.
     */
    public void update() {
        TraceHelper.printTraceMethodNameIfNeed();
        if (!isResumed()) {
            return;
        }

        int position = getLinearLayoutManager().findFirstVisibleItemPosition();
        getAdapter().updateContacts();
        getAdapter().notifyDataSetChanged();
        getLinearLayoutManager().scrollToPositionWithOffset(position, 0);
    }
}
