/*
 * Shows an incoming-call screen whose countdown, when the auto-reply preference is on, answers the
 * call on its own. onViewCreated schedules the first one-second tick, and mAcceptCallRunnable
 * reposts itself through the app handler while isActive holds. onResume sets isActive and zeroes
 * currentTime, and onPause clears isActive. A configuration change re-inflates the layout and
 * rebinds txtTimer so later ticks write to the new view. Most other lifecycle overrides only trace
 * the method name and defer to Fragment.
 */
package com.vc.gui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import java.util.Locale;

public class ReceiveCallFragment extends Fragment {

    protected static final String TAG = ReceiveCallFragment.class.getSimpleName();
    private static final boolean PRINT_LOG = true;

    /**
     * Bound in onCreateView, which runs again on configuration changes, so it always points at the
     * most recently inflated layout.
     */
    private TextView txtTimer;
    /**
     * Gate for the countdown: true between onResume and onPause. A tick that finds it false ends
     * the repost chain.
     */
    private boolean isActive;
    private boolean isLang = Locale.getDefault().getLanguage().equals("ru");
    /**
     * Number of ticks since the last resume; the timer shows 15 minus this value.
     */
    private int currentTime;

    private void setupUi(View view) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onActivityCreated(bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onConfigurationChanged(newConfig);

        // Builds a fresh copy of the layout and puts it inside the current root view in place of
        // the old children, so the root itself is kept and the new layout becomes its only child.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup container = (ViewGroup) getView();
        if (container != null) {
            // Calling onCreateView here also reassigns txtTimer to the new layout's timer view.
            View view = onCreateView(inflater, container, null);

            container.removeAllViews();
            container.addView(view);

            setupUi(view);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onCreate(bundle);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuinfo) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onCreateContextMenu(menu, view, menuinfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        View view = inflater.inflate(R.layout.tc_activity_receivecall, container, false);
        txtTimer = view.findViewById(R.id.txtTimer);

        return view;
    }

    @Override
    public void onDestroy() {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onPause() {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onPause();
        // Stops rescheduling at the next tick, which resets currentTime instead of updating the
        // text.
        isActive = false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onResume();
        isActive = true;
        // Restarts the count, so the countdown shown after a resume begins again from 15.
        currentTime = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onStart();
    }

    @Override
    public void onStop() {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onViewCreated(view, savedInstanceState);

        // Without the auto-reply preference nothing is posted, so the timer text keeps its layout
        // value and the call is never answered from here.
        PreferencesManager prefManager = new PreferencesManager(App.getAppContext());
        if (prefManager.isAutoReplyCall()) {
            // First tick runs one second after view creation, normally after onResume has set
            // isActive. The only posts are here and inside the runnable, so a countdown stopped by
            // a pause does not restart on resume.
            App.getHandler().postDelayed(mAcceptCallRunnable, 1000);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Self-reposting one-second tick. While isActive, it refreshes the timer text and schedules
     * itself again until the timer shows zero, and then answers the call; once inactive it resets
     * the count and stops rescheduling.
     */
    private Runnable mAcceptCallRunnable = new Runnable() {
        @Override
        public void run() {
            if (isActive) {
                getActivity().runOnUiThread(() -> { // Refreshing layout
                    final String timerString = getResources().getString(R.string.timer_string);
                    // Example: after three ticks currentTime is 3, so "12" is formatted into the
                    // timer string.
                    txtTimer.setText(String.format(timerString, String.valueOf(15 - currentTime)));
                });
                // Runs with currentTime 0 through 14 repost, so the tick with currentTime 15
                // accepts the call: 16 ticks in all, about 16 seconds after view creation if the
                // fragment stays resumed.
                if (currentTime < 15) {
                    App.getHandler().postDelayed(mAcceptCallRunnable, 1000);
                } else {
                    App.getManagers().getAppLogic().getConferenceManager().acceptCall();
                }
            } else {
                // Reset followed by the increment below leaves currentTime at 1, and no repost
                // happens, so the chain ends here.
                currentTime = 0;
            }
            // Runs on every tick, active or not, after the repost or accept decision above.
            ++currentTime;
        }
    };
}
