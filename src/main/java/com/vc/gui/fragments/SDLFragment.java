/*
 * Hosts an SDLSurface as the fragment's whole view and keeps the window in immersive full-screen.
 * Touches on the surface go to the host activity when it implements View.OnTouchListener. The
 * instance is retained across activity recreation: onAttach rebinds the touch listener to the
 * surface, and onDetach releases it. onResume resumes the surface and hides the system bars. Any
 * later change to system UI visibility or to the soft keyboard's state hides them again. onPause
 * pauses the surface, and onDestroyView stops the keyboard watcher started in onViewCreated.
 */
package com.vc.gui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.gui.views.opengl.SDLSurface;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.ViewUtils;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

public class SDLFragment extends Fragment {

    protected static final String TAG = SDLFragment.class.getSimpleName();
    /**
     * Read once when the class loads, so a later change to the debug flag does not affect logging.
     */
    private static final boolean PRINT_LOG = App.getConfig().isDebug;
    /**
     * Host activity, set in onAttach only if it implements the interface, and nulled in onDetach.
     */
    private View.OnTouchListener mSDLTouchListener;
    private ViewUtils.KeyboardStateHandler mKeyboardStateHandler;
    /**
     * Created in onCreateView. onPause and onResume call it without a null check, so they rely on
     * the view having been created first.
     */
    private SDLSurface mSDLSurface;

    /**
     * Reacts to the keyboard being shown or hidden alike, reapplying full-screen after 100 ms. It
     * posts through getView(), so it must be unregistered before the view is destroyed.
     */
    private ViewUtils.KeyboardStateListener mKeyboardStateListener = new ViewUtils.KeyboardStateListener() {
        @Override
        public void onKeyboardStateChanged(boolean isVisible) {
            getView().postDelayed(() -> hideSystemUI(), 100);
        }
    };

    @TargetApi(11)
    private void hideSystemUI() {
        Activity activity = getActivity();
        if (activity != null && OsVersionInfo.hasKitKat()) {
            View decorView = activity.getWindow().getDecorView();
            // Layout flags keep content laid out as if the bars were hidden, so hiding or showing
            // them does not resize the surface.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);

            // Adding IMMERSIVE_STICKY makes bars revealed by a swipe hide again on their own,
            // without clearing the hide flags.
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @TargetApi(11)
    private void initSystemUIListener() {
        if (OsVersionInfo.hasHoneycomb()) {
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> hideSystemUI());
        }
    }

    private void log(String msg) {
        if (PRINT_LOG) {
            Log.i(TAG, msg);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        log("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        log("onAttach");
        // prevent system to destroy fragment
        setRetainInstance(true);
        super.onAttach(activity);

        if (activity instanceof View.OnTouchListener) {
            mSDLTouchListener = (View.OnTouchListener) activity;
            // Non-null only on re-attach of a retained instance, where the existing surface must
            // be pointed at the new activity's listener.
            if (mSDLSurface != null) {
                mSDLSurface.setCustomOnTouchListener(mSDLTouchListener);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (PRINT_LOG) {
            Log.i(TAG, "onConfigurationChanged(newConfig) newConfig " + newConfig.toString());
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PRINT_LOG) {
            Log.i(TAG, "onCreate()");
        }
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
        if (PRINT_LOG) {
            Log.i(TAG, "onCreateView");
        }

        // Uses the container's context, so the fragment must be added with a non-null container.
        // Each view creation replaces the previous surface.
        mSDLSurface = new SDLSurface(container.getContext());
        mSDLSurface.setCustomOnTouchListener(mSDLTouchListener);

        // Example: one image entry in a group call shows the conference_empty toast, while the
        // same count in a P2P call shows nothing.
        if (MyProfile.getConferenceInterlocutors().getImageOfContacts().size() <= 1
                && !App.getManagers().getAppLogic().getConferenceManager().isP2PCall()) {
            Toast.makeText(getActivity(), R.string.conference_empty, Toast.LENGTH_LONG).show();
        }
        return mSDLSurface;

    }

    @Override
    public void onDestroy() {
        log("onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the listener before the view goes away; after this getView() returns null,
        // so a late keyboard callback would have no view to post to.
        if (OsVersionInfo.hasKitKat() && mKeyboardStateHandler != null) {
            mKeyboardStateHandler.stopHandleKeyboardState();
            mKeyboardStateHandler.setKeyboardStateListener(null);
        }
        log("onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        log("onDetach()");
        super.onDetach();
        // Clearing both references keeps a retained surface from pointing at the departed
        // activity; the next onAttach sets them again.
        mSDLTouchListener = null;
        if (mSDLSurface != null)
            mSDLSurface.setCustomOnTouchListener(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        if (PRINT_LOG) {
            Log.i(TAG, "onInflate()");
        }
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
        if (PRINT_LOG) {
            Log.i(TAG, "onPause()");
        }
        super.onPause();
        mSDLSurface.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        if (PRINT_LOG) {
            Log.i(TAG, "onResume()");
        }
        super.onResume();
        // Order matters: the surface resumes first, then the visibility listener is installed,
        // then the bars are hidden, so the listener already catches any visibility change that
        // follows.
        mSDLSurface.onResume();

        initSystemUIListener();

        hideSystemUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        log("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        log("onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        log("onStop()");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onViewCreated(view, savedInstanceState);

        if (PRINT_LOG) {
            Log.i(TAG, "onViewCreated()");
        }
        if (OsVersionInfo.hasKitKat()) {
            // The watcher observes the fragment's root view, which is the SDLSurface returned from
            // onCreateView.
            mKeyboardStateHandler = new ViewUtils.KeyboardStateHandler(view);
            mKeyboardStateHandler.setKeyboardStateListener(mKeyboardStateListener);
            mKeyboardStateHandler.startHandleKeyboardState();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        log("onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
    }
}
