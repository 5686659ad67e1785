/*
 * Holds the views of one contact row. initView fills in the name, id text, avatar and status icon
 * from the JNI manager, and points the item's click at the adapter's listener. The holder sets
 * itself as the item view's tag, so listeners can cast view.getTag() back to it. The highlight
 * methods switch the root background between a pressed colour and transparent.
 */
package com.vc.gui.logic.listview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.app.App;
import com.vc.gui.views.AvatarView;
import com.vc.interfaces.ContactHolder;
import com.vc.interfaces.observer.OnRecyclerViewItemClickListener;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.tasks.DecodeAvatarRunnable;
import com.vc.videochat.R;

public class AddUserViewHolder extends RecyclerView.ViewHolder implements ContactHolder {

	private TextView tvName, tvContactId;
	private AvatarView ivAvatar;
	private ImageView ivStatus;
	private RelativeLayout root;
	private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;
	private String peerId;

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the adapter position, which can be negative when the holder is detached; the
			// full-screen listener returns early on that. The view's hash code is passed as the
			// id.
			mOnRecyclerViewItemClickListener.onItemClicked(v, getAdapterPosition(), v.hashCode());
		}
	};

	public AddUserViewHolder(View itemView) {
		super(itemView);
		tvName = itemView.findViewById(R.id.tv_contact_name);
		tvContactId = itemView.findViewById(R.id.tv_contact_id);
		ivAvatar = itemView.findViewById(R.id.iv_avatar);
		ivStatus = itemView.findViewById(R.id.iv_status);
		root = itemView.findViewById(R.id.container);
	}

	private JniMethodConvention getJniManager() {
		return App.getManagers().getAppLogic().getJniManager();
	}

	@Override
	public String getContactId() {
		return peerId;
	}

	@Override
	public int getViewType() {
		// Fixed at 0, which is the value the small-screen listener requires before sending an
		// invite.
		return 0;
	}

	@Override
	public void hideContactMenu() {
	}

	public void hightLightItem() {
		root.setBackgroundColor(App.getAppContext().getResources().getColor(R.color.TabPressedColor));
	}

	public void initView(String peerId, OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
		setName(getJniManager().GetDisplayName(peerId));
		tvContactId.setText(getJniManager().GetPeerId(peerId));
		setPeerId(peerId);
		// The contact is always treated as being in the address book.
		setStatusImg(getJniManager().GetStatus(peerId, false), true);
		mOnRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
		itemView.setOnClickListener(itemClickListener);
		// Lets click listeners recover this holder and its contact id from the clicked view.
		itemView.setTag(this);

	}

	@Override
	public boolean isContactMenuVisible() {
		return false;
	}

	public void setName(String name) {
		tvName.setText(name);
	}

	public void setPeerId(String peerId) {
		this.peerId = peerId;
		// The avatar is decoded as a square sized by the tab_height dimension. When decoding
		// yields null, the default profile drawable is shown.
		int size = (int) App.getAppContext().getResources().getDimension(R.dimen.tab_height);
		Bitmap bitmap = DecodeAvatarRunnable.getAvatarByPeerIdInternal(peerId, size, size, false);
		if (bitmap != null) {
			ivAvatar.setImageBitmap(bitmap);
		} else {
			ivAvatar.setImageResource(R.drawable.tc_avatar_user_profile);
		}
	}

	public void setStatusImg(int status, boolean inAb) {
		// The icon resource depends on both the status value and the address-book flag.
		final int resStatus = App.getGuiHelper().getContactResources().getStatusResId(status, inAb);
		ivStatus.setImageResource(resStatus);
	}

	@Override
	public void showContactMenu() {
	}

	public void unHightLightItem() {
		// Clears any earlier highlight, because the holder may be reused for another peer.
		root.setBackgroundColor(Color.TRANSPARENT);
	}

}
