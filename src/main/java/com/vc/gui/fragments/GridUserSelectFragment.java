/*
 * Shows the current conference's participants as a grid of avatar tiles and turns a tile tap into
 * a per-participant action menu. createUI rebuilds the grid inside the container from the
 * conference manager's grid layout parameters, and updateUsers / UserGridAdapter.update refill the
 * adapter from the conference interlocutor list. Tapping a user tile stores that participant in
 * mDialogPeer and opens a MenuDialogFragment, which calls back onConfigureMenuDialog to build the
 * menu items. A chosen item is forwarded to the host activity as an OnConferenceUiEventListener
 * action. For the conference owner an extra add tile goes to the activity's
 * GridUserSelectCallback.
 */
package com.vc.gui.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerConference;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.UserGridType;
import com.vc.data.gui.GridLayoutParams;
import com.vc.data.gui.Margin;
import com.vc.gui.dialogs.MenuDialogFragment;
import com.vc.gui.views.AvatarView;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.observer.OnConferenceUiEventListener;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.tasks.DecodeAvatarRunnable;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for user grid
 */

public class GridUserSelectFragment extends Fragment
        implements MenuDialogFragment.MenuDialogCallBack {

    private static final boolean PRINT_LOG = false;

    private static final String TAG = GridUserSelectFragment.class.getSimpleName();

    /**
     * Column count forced on the grid only when the conference manager reports that a minimizable
     * grid is unavailable; otherwise the inflated layout decides.
     */
    private static final int USER_GRID_DEFAULT_NUM_COLUMNS = 3;
    /**
     * The dialog id passed to showMenuDialog and checked again in onConfigureMenuDialog, so the
     * menu callback can recognise dialogs opened from this grid.
     */
    private static final int USER_GRID_PEER_DIALOG_ID = MenuDialogFragment.GRID_USER_DIALOG_ID;
    /**
     * Participant whose tile was last tapped; set in onItemClick before the dialog opens, read
     * when the menu is built and when an item is chosen.
     */
    private PeerConference mDialogPeer;
    /**
     * Null until createUI inflates a layout, and reset to null when no grid parameters are
     * available, so updateUsers can detect that no grid exists.
     */
    private GridView mGridView;

    /**
     * Set in onAttach only when the host activity implements the callback and cleared in onDetach;
     * null means taps on the add tile are ignored.
     */
    private GridUserSelectCallback mUserSelectCallback;

    /**
     * CreateUI
     *
     * @param inflater  inflater
     * @param container container
     */
    private void createUI(LayoutInflater inflater, ViewGroup container) {
        // Cleared first so that an early return below leaves no stale grid for updateUsers to
        // touch.
        mGridView = null;
        // The container is reused by updateUIMode, so old children are dropped before the new
        // layout is inflated into it.
        container.removeAllViewsInLayout();
        GridLayoutParams gridLP = getUserGridParams();
        // Without grid parameters the container stays empty and mGridView stays null.
        if (gridLP == null) {
            return;
        }
        Margin layoutMargin = gridLP.layoutMargin;

        // Relies on the container already carrying RelativeLayout.LayoutParams, as onCreateView
        // sets before its first call here; the align rule from the grid parameters is added on top
        // of the existing rules.
        RelativeLayout.LayoutParams parentRelativeLayoutParams = (RelativeLayout.LayoutParams) container
                .getLayoutParams();
        parentRelativeLayoutParams.addRule(gridLP.alignRule);
        container.setLayoutParams(parentRelativeLayoutParams);

        container.setPadding(layoutMargin.left, layoutMargin.top, layoutMargin.right,
                             layoutMargin.bottom);

        int layout = gridLP.layout;
        boolean isMinimizeUserGridAvailable = App.getManagers().getAppLogic().getConferenceManager()
                .isMinimizeUserGridAvailable();

        // Inflating with a non-null root attaches the layout to the container and returns the
        // container, so the lookups below search inside it.
        View root = inflater.inflate(layout, container);

        // initialization of grid of users/contacts
        mGridView = root.findViewById(R.id.grid);
        // The same adapter object also serves as click listener and recycler listener, so tap
        // handling and scrap cleanup see the same list and view types.
        UserGridAdapter adapter = new UserGridAdapter();
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(adapter);
        mGridView.setRecyclerListener(adapter);
        if (!isMinimizeUserGridAvailable) {
            mGridView.setNumColumns(USER_GRID_DEFAULT_NUM_COLUMNS);
        }

        // The spinner button is shown only in the minimizable mode, the same mode in which the
        // column count is left to the layout.
        root.findViewById(R.id.btn_conference_spinner)
                .setVisibility(isMinimizeUserGridAvailable ? View.VISIBLE : View.GONE);

        // Fills the new adapter right away; the adapter starts with an empty list.
        updateUsers();
    }

    /**
     * @return conference manager
     */
    private IConferenceManager getConferenceManager() {
        return App.getManagers().getAppLogic().getConferenceManager();
    }

    /**
     * @return jni manager
     */
    private static JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    /**
     * @return user grid layout params
     */
    private GridLayoutParams getUserGridParams() {
        return getConferenceManager().getUserGridParams();
    }

    /**
     * @param peer peer
     * @return is peer on podium
     */
    private boolean isOnPodium(PeerConference peer) {
        // If it is the leader's account and we are the leader
        if (peer.isLeader() && getConferenceManager().isConferenceOwner() &&
            peer.getPeerId().equalsIgnoreCase(MyProfile.getMyId())) {
            return getConferenceManager().isConferenceOwnerOnPodium();
        }
        // Any other participant, or the owner when not the leader, reports its own podium flag.
        return peer.isOnPodium();
    }

    @Override
    public void onAttach(Activity activity) {

        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onAttach(activity);

        // An activity that does not implement the callback leaves mUserSelectCallback null, which
        // disables the add tile.
        if (activity instanceof GridUserSelectCallback) {
            mUserSelectCallback = (GridUserSelectCallback) activity;
        }
    }

    @Override
    public MenuDialogFragment.MenuDialogConfiguration onConfigureMenuDialog(int dialogId, Bundle extras) {

        // the dialog is shown from the adapter for the selected peer conference
        // with dialogId=USER_GRID_PEER_DIALOG_ID
        if (USER_GRID_PEER_DIALOG_ID == dialogId && mDialogPeer != null) {
            // Returns null below for other dialog ids or when no participant is pending, so the
            // dialog gets no configuration from this fragment.
            boolean isConferenceOwner = getConferenceManager().isConferenceOwner();
            boolean isRoleConference = getConferenceManager().getCurrentJniConferenceType() ==
                                       ConferenceType.ROLE;
            String peerID = mDialogPeer.getPeerId();

            // create new dialog configuration class
            MenuDialogFragment.MenuDialogConfiguration configuration =
                    new MenuDialogFragment.MenuDialogConfiguration();

            configuration.setTitle("");

            // Item ids 0 to 5 are the keys the menu listener below switches on; for your own tile
            // item 0 is group chat, for others a private chat.
            configuration.addMenuItem(0,
                                      peerID.equalsIgnoreCase(MyProfile.getMyId()) ?
                                      R.string.group_chat :
                                      R.string.chat, R.drawable.tc_im_btn_chat_dialog);

            // Add-contact is offered only for another participant who is not already in the
            // address book.
            if (!peerID.equalsIgnoreCase(MyProfile.getMyId()) &&
                !MyProfile.getContacts().isPeerInAb(peerID)) {
                configuration
                        .addMenuItem(1, R.string.add_contact, R.drawable.tc_im_btn_add_contact_dialog);
            }

            // Blocking is offered only for another participant not already on the ban list.
            if (!peerID.equalsIgnoreCase(MyProfile.getMyId()) &&
                !App.getManagers().getAppLogic().getJniManager().IsInBanListWithLog(peerID)) {
                configuration.addMenuItem(2, R.string.chat_block_user,
                                          R.drawable.tc_im_btn_user_block_dialog);
            }

            // Owner-only item: on your own tile it finishes the conference, on another tile it
            // removes that participant.
            if (isConferenceOwner) {
                configuration.addMenuItem(3,
                                          peerID.equalsIgnoreCase(MyProfile.getMyId()) ?
                                          R.string.finish_conference :
                                          R.string.remove_from_the_conference,
                                          R.drawable.tc_im_btn_delete_contact_dialog);
            }

            // Podium items exist only for an owner in a role conference; items 4 and 5 test
            // opposite results of isOnPodium, so at most one of them appears.
            if (isRoleConference && isConferenceOwner && !isOnPodium(mDialogPeer)) {
                configuration
                        .addMenuItem(4, peerID.equalsIgnoreCase(MyProfile.getMyId()) ?
                                        R.string.go_to_the_podium :
                                        R.string.invite_to_the_podium,
                                     R.drawable.tc_im_button_add_podium);
            }

            if (isRoleConference && isConferenceOwner && isOnPodium(mDialogPeer)) {
                configuration
                        .addMenuItem(5, peerID.equalsIgnoreCase(MyProfile.getMyId()) ?
                                        R.string.leave_the_podium :
                                        R.string.remove_from_the_podium,
                                     R.drawable.tc_im_button_del_podium);
            }

            // listener setter of menu item
            configuration.setMenuListener(id -> {
                // send event for activity with listener for this interface
                OnConferenceUiEventListener listener = null;
                // The listener is looked up when an item is picked, not when the menu is built, so
                // a fragment detached by then sends no action.
                FragmentActivity activity = getActivity();
                if (activity instanceof OnConferenceUiEventListener) {
                    listener = (OnConferenceUiEventListener) activity;
                }

                if (listener != null) {
                    switch (id) {
                        case 0:
                            // chat with...
                            listener.onConferencePeerAction(mDialogPeer,
                                                            OnConferenceUiEventListener.ConferencePeerAction.CHAT);
                            break;
                        case 1:
                            // add to contact...
                            listener.onConferencePeerAction(mDialogPeer,
                                                            OnConferenceUiEventListener.ConferencePeerAction.ADD_TO_AB);
                            break;
                        case 2:
                            // ban...
                            listener.onConferencePeerAction(mDialogPeer,
                                                            OnConferenceUiEventListener.ConferencePeerAction.BAN);
                            break;
                        case 3:
                            // remove from the conference...
                            listener.onConferencePeerAction(mDialogPeer,
                                                            OnConferenceUiEventListener.ConferencePeerAction.KICK);
                            break;
                        case 4:
                            // show on podium
                            listener.onConferencePeerAction(mDialogPeer,
                                                            OnConferenceUiEventListener.ConferencePeerAction.INVITE_TO_PODIUM);
                            break;
                        case 5:
                            // remove from podium
                            listener.onConferencePeerAction(mDialogPeer,
                                                            OnConferenceUiEventListener.ConferencePeerAction.REMOVE_FROM_PODIUM);
                            break;

                        default:
                            break;
                    }
                    // The pending participant is cleared only after an action was dispatched; with
                    // no listener it stays set.
                    mDialogPeer = null;
                }
            });
            return configuration;
        }
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment root is a wrap-content RelativeLayout that createUI fills; its
        // RelativeLayout params are set before createUI, which casts them and adds the align rule.
        RelativeLayout grid = new RelativeLayout(container.getContext());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        grid.setLayoutParams(layoutParams);

        createUI(inflater, grid);
        return grid;
    }

    @Override
    public void onDetach() {

        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onDetach();

        // Matches onAttach so the grid stops calling into the activity once it is gone.
        mUserSelectCallback = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Change ui mode
     *
     * @return is success
     */
    public boolean updateUIMode() {
        // The root is the RelativeLayout built in onCreateView; it is null before onCreateView has
        // run or after the view is destroyed.
        ViewGroup view = (ViewGroup) getView();

        if (null == view) {
            Log.e(TAG, "updateUIMode: root is null");
            return false;
        }
        Log.e(TAG, "updateUIMode:  root not null ");

        // Rebuilds the grid in place with a fresh adapter, picking up changed grid parameters or
        // minimized mode.
        createUI(LayoutInflater.from(getActivity()), view);
        return true;
    }

    /**
     * Update users
     */
    public void updateUsers() {
        // Silently does nothing while no grid exists, so it can be called before createUI or after
        // the grid parameters were missing.
        if (mGridView == null) {
            return;
        }
        ((UserGridAdapter) mGridView.getAdapter()).update();
    }

    /**
     * Lists the stored participants in order, then, for the conference owner only, one add tile at
     * the last position.
     */
    private final class UserGridAdapter extends BaseAdapter
            implements AdapterView.OnItemClickListener, AbsListView.RecyclerListener {

        static final int ITEM_TYPE_ADD_BUTTON = 1;
        static final int ITEM_TYPE_USER = 0;
        private static final int ITEM_VIEW_COUNT = 2;
        /**
         * Maximum tile count in minimized landscape mode; any other grid type uses the portrait
         * limit of 5.
         */
        private static final int MINIMIZED_ITEM_COUNT_LAND = 3;
        private static final int MINIMIZED_ITEM_COUNT_PORT = 5;
        private final LayoutInflater inflater = LayoutInflater.from(getActivity());
        /**
         * Filled only by update(); positions below its size are user tiles.
         */
        private final ArrayList<PeerConference> mUserList = new ArrayList<>();


        @Override
        public int getCount() {
            // Example: 4 participants and the user is owner gives 5 items, position 4 being the
            // add tile; a non-owner gets 4.
            return (isAddButtonVisible() ? mUserList.size() + 1 : mUserList.size());
        }

        @Override
        public Object getItem(int position) {
            // The add tile has no backing object, so it yields null.
            return (getItemViewType(position) == ITEM_TYPE_USER ? mUserList.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position can be the add tile, and only while the add tile is shown;
            // every other position is a user tile.
            return (isAddButtonVisible() && (position == getCount() - 1) ? ITEM_TYPE_ADD_BUTTON :
                    ITEM_TYPE_USER);
        }

        int getMinimizedItemCount() {
            return (getConferenceManager().getShowUserGridType() ==
                    UserGridType.MIN_LAND ? MINIMIZED_ITEM_COUNT_LAND : MINIMIZED_ITEM_COUNT_PORT);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (getItemViewType(position) == ITEM_TYPE_USER) {

                ViewHolder holder;
                // A recycled view already holds its ViewHolder in its tag; the grid passes back
                // only views of the same type.
                if (convertView == null) {
                    // Inflated with no parent, so the tile's own root layout parameters are not
                    // applied here.
                    convertView = inflater.inflate(R.layout.tc_rectangle_user_view, null);
                    holder = new ViewHolder();
                    holder.tvName = convertView.findViewById(R.id.tv_name);
                    holder.ivAvatar = convertView.findViewById(R.id.iv_user_stub);
                    convertView.setTag(holder);
                }
                else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Guards against a position past the list, leaving the recycled tile as it was.
                if (mUserList.size() > position) {
                    PeerConference peerConf = mUserList.get(position);
                    String peerId = peerConf.getPeerId();
                    holder.tvName.setText(getJniManager().GetDisplayName(peerId));
                    holder.peerConference = peerConf;

                    // Avatar is decoded as a square whose side is the tab_height dimension in
                    // pixels; when no bitmap is returned the default profile image is shown.
                    int sideDimension = (int) App.getAppContext().getResources()
                                                 .getDimension(R.dimen.tab_height);
                    Bitmap avatar = DecodeAvatarRunnable
                            .getAvatarByPeerIdInternal(peerId, sideDimension, sideDimension, false);
                    if (avatar != null) {
                        holder.ivAvatar.setImageBitmap(avatar);
                    }
                    else {
                        holder.ivAvatar.setImageResource(R.drawable.tc_avatar_user_profile);
                    }
                }
            }
            else if (convertView == null) {
                // The add tile carries no ViewHolder and no tag, so a recycled add tile is
                // returned unchanged.
                convertView = inflater.inflate(R.layout.tc_rectangle_add_button_view, null);
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType can return: only type 0 appears when the add
            // tile is hidden, types 0 and 1 when shown.
            return (isAddButtonVisible() ? ITEM_VIEW_COUNT : 1);
        }


        boolean isAddButtonVisible() {
            // The add tile follows conference ownership and is read live on each call, so count
            // and view types change with it.
            return getConferenceManager().isConferenceOwner();
        }

        boolean isUserGridMinimized() {
            UserGridType type = getConferenceManager().getShowUserGridType();
            return (type == UserGridType.MIN_LAND || type == UserGridType.MIN_PORT);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The add tile goes to the activity callback, a user tile to the menu dialog.
            if (getItemViewType(position) == ITEM_TYPE_ADD_BUTTON) {
                if (mUserSelectCallback != null) {
                    mUserSelectCallback.onAddUserClick(view);
                }
            }
            else {
                // User tiles are tagged with a ViewHolder, which implements PeerConferenceSource
                // and returns the participant bound in getView.
                Object tag = view.getTag();
                if (tag instanceof PeerConference.PeerConferenceSource) {
                    PeerConference.PeerConferenceSource userViewHolder =
                            (PeerConference.PeerConferenceSource) tag;
                    // Must be stored before the dialog opens, because onConfigureMenuDialog reads
                    // it to build the menu.
                    mDialogPeer = userViewHolder.getPeerConference();
                    if (mDialogPeer != null) {
                        MenuDialogFragment.showMenuDialog(GridUserSelectFragment.this,
                                                          USER_GRID_PEER_DIALOG_ID, null);
                    }
                }
            }
        }

        @Override
        public void onMovedToScrapHeap(View view) {
            // Add tiles have no tag, so holder is null for them and nothing is done.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null) {
                AvatarView avatarView = holder.getAvatarView();

                if (avatarView != null) {
                    avatarView.broadcastsOff();
                }
            }
        }

        public int update() {
            // Rebuilt from scratch on each call, so removed participants disappear.
            mUserList.clear();

            // conference interlocutors, cut down when the grid is minimized
            List userImages = MyProfile.getConferenceInterlocutors().getImageOfContacts();
            // Example: minimized landscape allows 3, so with 5 interlocutors subList(0, 2) keeps
            // the first 2; lists at or below the limit are kept whole.
            if (isUserGridMinimized() && userImages.size() > getMinimizedItemCount()) {
                userImages = userImages.subList(0, getMinimizedItemCount() - 1);
            }
            mUserList.addAll(userImages);

            if (App.getConfig().isShowSocialSettingsStates) {
                Log.i(TAG, "update social networks adapter");
            }

            // Invalidation makes the grid drop and rebuild its item views, since the set of items
            // and the presence of the add tile may have changed.
            notifyDataSetInvalidated();
            return mUserList.size();
        }
    }

    /**
     * Holds a user tile's child views and its bound participant; stored as the tile's tag so
     * onItemClick and onMovedToScrapHeap can reach them.
     */
    private static final class ViewHolder implements PeerConference.PeerConferenceSource {

        private AvatarView ivAvatar;
        /**
         * Written by getView on each bind and returned through PeerConferenceSource when the tile
         * is tapped.
         */
        public PeerConference peerConference;
        private TextView tvName;

        /**
         * @return avatar view
         */
        public AvatarView getAvatarView() {
            return ivAvatar;
        }

        @Override
        public PeerConference getPeerConference() {
            return peerConference;
        }
    }

    /**
     * Implemented by the host activity to receive taps on the add tile, with the tapped view
     * passed through.
     */
    public interface GridUserSelectCallback {

        void onAddUserClick(View view);
    }

}
