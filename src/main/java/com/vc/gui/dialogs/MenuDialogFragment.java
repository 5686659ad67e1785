/*
 * Shows a popup menu as a frameless DialogFragment whose title, buttons, peer avatar and click
 * listener come from a MenuDialogConfiguration. The static showMenuDialog overloads put a dialog
 * id and an optional caller bundle into the fragment arguments, make the calling fragment the
 * target, and show the dialog under the tag "menu_dialog_<id>". Each time the view is created,
 * initDialogConfiguration asks the target fragment, or else the activity, through
 * MenuDialogCallBack for a configuration built from that id and bundle. The view is then filled
 * from it, and a button click reports the button id to the configured listener and then dismisses
 * the dialog.
 */
package com.vc.gui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vc.app.App;
import com.vc.gui.views.AvatarView;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.ViewUtils;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MenuDialogFragment extends DialogFragment {
    /**
     * Argument keys: the dialog id and the caller bundle go in the fragment arguments, while the
     * peer id key is used inside the configuration extras.
     */
    private static final String DIALOG_ID_EXTRA = "DIALOG_ID_EXTRA";
    private static final String MENU_EXTRA_PEER_ID = "MENU_EXTRA_PEER_ID";
    private static final String ARGS_EXTRA = "ARGS_EXTRA";
    /**
     * Returned by getDialogId only when the fragment has no arguments at all.
     */
    private static final int INVALID_DIALOG_ID = -1;

    private static final int CUSTOM_DIALOG_ID = 10;
    public static final int GRID_USER_DIALOG_ID = 13;
    public static final int MSG_MENU_DIALOG_ID = 14;

    /**
     * In TV mode the button with this id is the only one that gets mButtonsOnFocusChangeListener.
     */
    public static final int DIALOG_BUTTON_OK = 501;

    /**
     * Filled in onCreateView before any other method here dereferences it, so the helpers below
     * must not run earlier.
     */
    private MenuDialogConfiguration mConfig;

    private AvatarView mDialogTitleIcon;

    private LinearLayout mButtonsContainer;
    private View mButtonsSeparator;

    /**
     * This class never assigns it, so it stays null unless a subclass sets it, and only the
     * TV-mode OK button receives it.
     */
    protected View.OnFocusChangeListener mButtonsOnFocusChangeListener;

    /**
     * One listener instance is shared by every button; the button's tag tells onButtonClick which
     * menu entry was pressed.
     */
    private final View.OnClickListener mButtonClickListener = this::onButtonClick;

    /**
     * Builds one Button per entry in list order and tags it with its MenuDialogButton. Width 0
     * with weight 1 splits the row evenly, so three buttons each take a third of the container.
     */
    private void addDialogButtons(List<MenuDialogButton> menuButtons) {
        for (MenuDialogButton menuButton : menuButtons) {
            Button button = new Button(getActivity());

            // A text id of 0 means no label, so the resource lookup is skipped and the button
            // stays empty.
            if (menuButton.getTextResId() != 0) {
                button.setText(getResources().getString(menuButton.getTextResId()));
            }

            button.setTag(menuButton);
            if (ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {
                button.setFocusable(true);
                button.setClickable(true);
            }
            button.setOnClickListener(mButtonClickListener);
            button.setTextColor(ContextCompat.getColor(button.getContext(), R.color.TextWhiteColor));
            button.setTextSize(20);
            // Removes any transformation the button style applies, such as all-caps, so labels
            // show exactly as in the resources.
            button.setTransformationMethod(null);
            // Each call builds a new selector, so buttons do not share drawable state.
            ViewUtils.setBackground(button, getDialogItemSelector());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            if (ConfigurationHelper.isAndroidTvMode(App.getAppContext()) && menuButton.getId() == DIALOG_BUTTON_OK) {
                button.setOnFocusChangeListener(mButtonsOnFocusChangeListener);
            }
            mButtonsContainer.addView(button, params);
        }
    }

    /**
     * Returns the bundle the caller passed to showMenuDialog, or null when there are no arguments
     * or the caller passed null.
     */
    private Bundle getDialogArgs() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getBundle(ARGS_EXTRA);
        }
        return null;
    }

    /**
     * The radii array holds x/y pairs for top-left, top-right, bottom-right and bottom-left, so
     * only the bottom two corners are rounded.
     */
    private Drawable getDialogGradientDrawable(int color) {
        GradientDrawable drawGradient = new GradientDrawable();
        drawGradient.setShape(GradientDrawable.RECTANGLE);
        drawGradient.setColor(color);
        float corners = MeasurementsHelper.getDimension(R.dimen.menu_dialog_corners_radius);
        drawGradient.setCornerRadii(new float[]{0f, 0f, 0f, 0f, corners, corners, corners, corners});
        return drawGradient;
    }

    /**
     * If arguments exist but lack the key, Bundle.getInt yields 0, not INVALID_DIALOG_ID.
     */
    private int getDialogId() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getInt(DIALOG_ID_EXTRA);
        }
        return INVALID_DIALOG_ID;
    }

    /**
     * StateListDrawable uses the first state set that matches, so selected, pressed and focused
     * all show the pressed colour. The wildcard goes last because it matches every state and would
     * hide the others if listed earlier.
     */
    private Drawable getDialogItemSelector() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable holoRedDark = getDialogGradientDrawable(ContextCompat.getColor(App.getAppContext(),
                R.color.MainPressedColor));
        Drawable holoDarkBlue = getDialogGradientDrawable(ContextCompat.getColor(App.getAppContext(),
                R.color.MainMenuColor));

        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, holoRedDark);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, holoRedDark);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, holoRedDark);
        stateListDrawable.addState(StateSet.WILD_CARD, holoDarkBlue);
        // The fade uses the platform's short animation time when the state changes back.
        if (OsVersionInfo.hasHoneycomb()) {
            int ID_CONFIG_SHORT_ANIM_TIME = getResources().getInteger(android.R.integer.config_shortAnimTime);
            stateListDrawable.setExitFadeDuration(ID_CONFIG_SHORT_ANIM_TIME);
        }
        return stateListDrawable;
    }

    /**
     * A null or empty title counts as no header, which also keeps the avatar hidden.
     */
    private boolean isNoHeader() {
        return TextUtils.isEmpty(mConfig.mTitle);
    }

    /**
     * Views without a MenuDialogButton tag are ignored.
     */
    private void onButtonClick(View v) {
        MenuDialogButton menuDialogButton = (MenuDialogButton) v.getTag();
        if (menuDialogButton != null) {
            menuButtonClicked(menuDialogButton);
        }
    }

    /**
     * The avatar appears only when a header is shown and the extras hold a non-empty peer id. This
     * needs mDialogTitleIcon, so it runs after the view lookup in onCreateView.
     */
    private void proceedExtras() {
        if (mConfig.mExtras != null && !isNoHeader()) {
            String peerId = mConfig.mExtras.getString(MENU_EXTRA_PEER_ID);
            if (peerId != null && !peerId.isEmpty()) {
                mDialogTitleIcon.setPeerId(peerId);
                mDialogTitleIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupDialogButtons() {
        // Separator and button row become visible only when there are buttons to add.
        if (mConfig.mMenuButtons.size() > 0) {
            mButtonsSeparator.setVisibility(View.VISIBLE);
            mButtonsContainer.setVisibility(View.VISIBLE);
            addDialogButtons(mConfig.mMenuButtons);
        }
    }

    /**
     * Lets a touch outside close the dialog, keeps the keyboard hidden and dims the screen behind
     * at half strength. When getDialog() is null the window is left alone.
     */
    private void setupDialogWindow() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            Objects.requireNonNull(getDialog().getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            Objects.requireNonNull(getDialog().getWindow()).addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.dimAmount = 0.5f;
            params.windowAnimations = R.style.MenuDialogAnimation;
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Uses the fragment's own manager and makes the fragment the target, so that fragment must
     * implement MenuDialogCallBack. A null fragment yields null and nothing is shown.
     */
    public static DialogFragment showMenuDialog(Fragment fragment, int dialogId, Bundle args) {
        if (fragment != null) {
            return showMenuDialog(fragment.getFragmentManager(), dialogId, args, fragment);
        }
        return null;
    }

    /**
     * Returns null without showing anything if the activity is null or finishing. No target is
     * set, so the activity itself must provide the configuration.
     */
    public static DialogFragment showMenuDialog(FragmentActivity fragmentActivity,
                                                int dialogId,
                                                Bundle args) {
        if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
            return showMenuDialog(fragmentActivity.getSupportFragmentManager(), dialogId, args, null);
        }
        return null;
    }

    /**
     * show() commits the transaction it is given, which is why the lint warning about an
     * uncommitted transaction is suppressed. For example, dialogId 14 gives the tag
     * "menu_dialog_14".
     */
    @SuppressLint("CommitTransaction")
    private static DialogFragment showMenuDialog(FragmentManager manager,
                                                 int dialogId,
                                                 Bundle args,
                                                 Fragment targetFragment) {
        if (manager != null) {
            DialogFragment menuDialog = new MenuDialogFragment();
            Bundle dialogArgs = new Bundle();
            dialogArgs.putInt(DIALOG_ID_EXTRA, dialogId);
            if (args != null) {
                dialogArgs.putBundle(ARGS_EXTRA, args);
            }
            menuDialog.setArguments(dialogArgs);
            if (targetFragment != null) {
                menuDialog.setTargetFragment(targetFragment, 0);
            }

            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            menuDialog.show(fragmentTransaction, "menu_dialog_" + dialogId);
            return menuDialog;
        }
        return null;
    }

    /**
     * With a target fragment, only that fragment is asked, and no fallback to the activity happens
     * if it does not implement the callback. Either way, a non-implementing callback yields null.
     */
    protected MenuDialogConfiguration initDialogConfiguration() {
        MenuDialogConfiguration configuration;
        Object callBack = getTargetFragment();
        // without a target fragment, the activity is asked for the configuration
        if (null != callBack) {
            if (!(callBack instanceof MenuDialogCallBack)) {
                return null;
            }
        } else {
            callBack = getActivity();
            if (!(callBack instanceof MenuDialogCallBack)) {
                return null;
            }
        }
        configuration = ((MenuDialogCallBack) callBack).onConfigureMenuDialog(getDialogId(),
                getDialogArgs());
        return configuration;
    }

    /**
     * The listener gets the id before dismissal, and the dialog closes even when no listener was
     * set.
     */
    protected void menuButtonClicked(MenuDialogButton button) {
        if (mConfig.mListener != null) {
            mConfig.mListener.onMenuButtonClick(button.getId());
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a frame, the inflated layout alone provides the visible background; theme 0
        // keeps the default.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A missing callback or a null configuration fails here with IllegalStateException naming
        // the dialog id.
        mConfig = initDialogConfiguration();
        if (mConfig == null) {
            throw new IllegalStateException("No configuration for menu dialog id=" + getDialogId());
        }
        View view = inflater.inflate(R.layout.tc_menu_dialog, container, false);
        TextView header = view.findViewById(R.id.menuDialogTitle);
        header.setText(mConfig.mTitle);
        TextView smallHeader = view.findViewById(R.id.menuDialogSmallTitle);
        // The small title is always hidden.
        smallHeader.setVisibility(View.GONE);
        View headerLayout = view.findViewById(R.id.menuDialogHeader);
        if (isNoHeader()) {
            headerLayout.setVisibility(View.GONE);
        }
        mDialogTitleIcon = view.findViewById(R.id.menuDialogTitleIcon);
        // The cast assumes the title sits inside a RelativeLayout in the layout; this centres it
        // in that parent.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        header.setLayoutParams(lp);
        mButtonsContainer = view.findViewById(R.id.buttonsContainer);
        mButtonsSeparator = view.findViewById(R.id.buttonSeparator);
        // The container and separator must be found first, since setupDialogButtons writes to
        // both.
        setupDialogButtons();

        proceedExtras();
        setupDialogWindow();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * onCreateView replaces mConfig with the result of initDialogConfiguration, so a value set
     * here is overwritten when the view is created unless a subclass changes that method.
     */
    protected void setBuilder(MenuDialogConfiguration menuDialogConfiguration) {
        mConfig = menuDialogConfiguration;
    }

    /**
     * Receives the id and bundle given to showMenuDialog and must return a non-null configuration,
     * or onCreateView throws.
     */
    public interface MenuDialogCallBack {
        MenuDialogConfiguration onConfigureMenuDialog(int dialogId, Bundle args);
    }

    public interface MenuDialogListener {
        /**
         * Receives the id given to addMenuItem for the clicked entry.
         */
        void onMenuButtonClick(int buttonId);
    }

    /**
     * Pairs the id reported on click with the text resource shown on the button; text id 0 leaves
     * the button blank.
     */
    public static class MenuDialogButton {
        private final int mId;
        private final int mTextResId;

        public MenuDialogButton(int id, int textResId) {
            mId = id;
            mTextResId = textResId;
        }

        public int getId() {
            return mId;
        }

        int getTextResId() {
            return mTextResId;
        }
    }

    /**
     * Builder returned by MenuDialogCallBack; each setter returns this so calls can be chained.
     * mItems and mMenuButtons grow in step, one entry each per addMenuItem call.
     */
    public static class MenuDialogConfiguration {
        private final List<MenuDialogButton> mMenuButtons = new ArrayList<>();
        public final List<MenuDialogItem> mItems = new ArrayList<>();
        private MenuDialogListener mListener;
        private String mTitle;
        private Bundle mExtras;

        /**
         * Each item also becomes a button with its id and text; the icon is kept in the item only.
         */
        public MenuDialogConfiguration addMenuItem(int id, int textResid, int iconResid) {
            MenuDialogItem menuDialogItem = new MenuDialogItem(id, textResid, iconResid);
            mItems.add(menuDialogItem);
            mMenuButtons.add(new MenuDialogButton(id, textResid));
            return this;
        }

        public MenuDialogConfiguration setMenuListener(MenuDialogListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Creates the extras bundle on first use. A null or empty peer id is stored but does not
         * show the avatar.
         */
        public MenuDialogConfiguration setPeerId(String peerId) {
            if (mExtras == null) {
                mExtras = new Bundle();
            }
            mExtras.putString(MENU_EXTRA_PEER_ID, peerId);
            return this;
        }

        /**
         * A null or empty title hides the whole header.
         */
        public MenuDialogConfiguration setTitle(String title) {
            mTitle = title;
            return this;
        }
    }

    /**
     * Records the id, text and icon from addMenuItem; flags start at 0 and are only read or
     * changed through their accessors.
     */
    public static class MenuDialogItem {
        private final int mTextResId;
        private final int mIconResId;
        private int mFlags;
        private int mId;

        MenuDialogItem(int id, int textResId, int iconResId) {
            mId = id;
            mTextResId = textResId;
            mIconResId = iconResId;
        }

        public int getFlags() {
            return mFlags;
        }

        public int getId() {
            return mId;
        }

        public void setFlags(int flags) {
            this.mFlags = flags;
        }
    }
}
