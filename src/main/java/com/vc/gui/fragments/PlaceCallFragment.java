/*
 * Shows the place-call screen from a single layout, tc_activity_placecall. Each lifecycle override
 * passes the PRINT_LOG flag to TraceHelper.printTraceMethodName, and all except onCreateView then
 * call the superclass. A configuration change rebuilds the content inside the existing root view,
 * and setupUi runs after the first view creation and again after each rebuild.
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

import androidx.fragment.app.Fragment;

import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

/**
 * place call fragment
 */
public class PlaceCallFragment extends Fragment {

    /**
     * Passed to every TraceHelper.printTraceMethodName call in this class.
     */
    private static final boolean PRINT_LOG = false;

    protected static final String TAG = PlaceCallFragment.class.getSimpleName();

    /**
     * @param view top level fragment view
     */
    private void setupUi(View view) {
        // Runs on the first view from onViewCreated and on each rebuilt view from
        // onConfigurationChanged; apart from the trace call it does nothing with the view.
        TraceHelper.printTraceMethodName(PRINT_LOG);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onActivityCreated(savedInstanceState);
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

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The root view returned by onCreateView is kept; the cast needs that layout's root to be
        // a ViewGroup.
        ViewGroup parent = (ViewGroup) getView();
        if (parent != null) {
            // The replacement is inflated before the old children are removed; since onCreateView
            // inflates with no parent, the new tree is then added as a child of the old root.
            View newView = onCreateView(inflater, parent, null);
            parent.removeAllViews();
            parent.addView(newView);
            // onViewCreated is not called for this rebuilt view, so setupUi is called here
            // directly.
            setupUi(newView);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        TraceHelper.printTraceMethodName(PRINT_LOG);
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        TraceHelper.printTraceMethodName(PRINT_LOG);
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        TraceHelper.printTraceMethodName(PRINT_LOG);

        // Inflated with no parent and not attached; the fragment framework adds it to the
        // container, and onConfigurationChanged reuses this method for its rebuild.
        return inflater.inflate(R.layout.tc_activity_placecall, null);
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

        // Same setup step that onConfigurationChanged repeats for each rebuilt view.
        setupUi(view);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onViewStateRestored(savedInstanceState);
    }
}
