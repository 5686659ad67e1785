/*
 * Wraps a PeerDescription as a list row with a fixed view type of 0 and a show-menu flag that both
 * constructors start as false. The one-argument constructor stores empty texts for both text
 * fields.
 */
package com.vc.gui.logic.listview;

import com.vc.data.contacts.PeerDescription;
import com.vc.interfaces.ContactRow;

public class ContactAbRow implements ContactRow {
	private final PeerDescription mPeer;
   public boolean isShowMenu;

   public ContactAbRow(PeerDescription peer) {
		this.mPeer = peer;
		mTextTarget = "";
		mTextReplacement = "";
      isShowMenu = false;
	}

	public ContactAbRow(PeerDescription peer, String mTextTarget, String mTextReplacement) {
		this.mPeer = peer;
		this.mTextTarget = mTextTarget;
		this.mTextReplacement = mTextReplacement;
      isShowMenu = false;
	}

	@Override
	public PeerDescription getPeerDesc() {
		return mPeer;
	}

	public String getPeerId() {
		return mPeer.getId();
	}

	@Override
	public int getViewType() {
		// Fixed at 0, so for lists of these rows isNeedInvalidateList can only detect a change in
		// size.
		return 0;
	}


   @Override
   public void setShowMenuFlag(boolean value) {
      isShowMenu = value;
   }

   @Override
   public boolean getShowMenuFlag() {
      return isShowMenu;
   }

   private final String mTextTarget;
	private final String mTextReplacement;
}
