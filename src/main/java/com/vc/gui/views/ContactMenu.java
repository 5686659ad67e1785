/*
 * Horizontal menu view that inflates its button row from a layout resource and sends every button
 * click through one shared listener to an optional external ContactMenuListener. Each button is
 * known by its view tag, which holds either a ContactButton or the constant's name as a String.
 * The same tag lookup dispatches clicks and finds a button's view when its visibility changes.
 * Buttons from the inflated layout and buttons added later by addContactButton get the same click
 * handling.
 */
package com.vc.gui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vc.videochat.R;

public class ContactMenu extends LinearLayout {

	/**
	 * Identifiers kept in button view tags; UNKNOWN stands for a tag that could not be resolved.
	 */
	public enum ContactButton {
		UNKNOWN(-1), CALL(0), CHAT(1), PROFILE(2), ADD(3);
		private int mValue;

		private ContactButton(int value) {
			mValue = value;
		}

		public int toInt() {
			return mValue;
		}
	}

	public interface ContactMenuListener {
		void onContactButtonClick(ContactButton button);
	}

	/**
	 * Listen to ContactMenu buttons clicks
	 */
	private ContactMenuListener mMenuListener;

	/**
	 * Container (layout) for the menu buttons
	 */
	private ViewGroup mButtonsContainer;

	/**
	 * Listens on the various buttons of the ContactMenu.
	 * Fires the external listener (if there's one).
	 */
	private OnClickListener mButtonClickListener = v -> {
		// A missing or unresolvable tag maps to UNKNOWN, so such clicks are dropped and never
		// reach the listener.
		ContactButton button = getContactButtonFromTag(v.getTag());
		if (button != ContactButton.UNKNOWN)
			fireMenuListener(button);
	};

	public ContactMenu(Context context) {
		super(context);
		init(context);
	}

	public ContactMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ContactMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Transmits the provided button to the external (if there's one) menu listener
	 * @param button
	 */
	private void fireMenuListener(ContactButton button) {
		if (mMenuListener != null) {
			mMenuListener.onContactButtonClick(button);
		}
	}

	/**
	 * Retrieved the ContactButton from the provided tag object
	 *
	 * @param tagObject	ContactButton or its String representation
	 * @return the ContactButton if succeeded, ContactButton.UNKNOWN otherwise
	 */
	private ContactButton getContactButtonFromTag(Object tagObject) {
		if (tagObject != null) {
			try {
				if (tagObject instanceof ContactButton)
					return (ContactButton) tagObject;
				// A String tag must match a constant name exactly, e.g. "CHAT". Any other string
				// makes valueOf throw, and any other tag type fails the cast. Both are caught
				// below and become UNKNOWN.
				return ContactButton.valueOf((String) tagObject);
			} catch (Exception e) {}
		}

		return ContactButton.UNKNOWN;
	}

	private View getContactButtonView(ContactButton button) {
		// Returns the first child whose tag resolves to the requested button, or null. Asking for
		// UNKNOWN matches any child whose tag cannot be resolved.
		for (int i = 0; i < mButtonsContainer.getChildCount(); i++) {
			View child = mButtonsContainer.getChildAt(i);
			if (child != null) {
				ContactButton childButton = getContactButtonFromTag(child.getTag());
				if (childButton.equals(button))
					return child;
			}
		}

		return null;
	}

	private void init(Context context) {
		// The layout is inflated into this view itself, so buttonsContainer must be in it before
		// the lookup below; initButtons wires only the children present at this point.
		LayoutInflater.from(context).inflate(R.layout.tc_contact_menu, this);

		setOrientation(HORIZONTAL);
		
		mButtonsContainer = findViewById(R.id.buttonsContainer);

		initButtons();
	}

	private void initButtons() {
		for (int i = 0; i < mButtonsContainer.getChildCount(); ++i) {
			View child = mButtonsContainer.getChildAt(i);
			if (child != null)
				child.setOnClickListener(mButtonClickListener);
		}
	}

	/**
	 * The button is tagged with the constant itself, so click and visibility lookups resolve it
	 * without string parsing.
	 */
	protected View addContactButton(ContactButton button, int imageResId) {
		ImageView buttonView = new ImageView(getContext());
		buttonView.setTag(button);
		buttonView.setOnClickListener(mButtonClickListener);
		buttonView.setImageResource(imageResId);
		buttonView.setScaleType(ImageView.ScaleType.CENTER);

		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		mButtonsContainer.addView(buttonView, params);

		return buttonView;
	}

	public void setContactButtonVisibility(ContactButton button, boolean visible) {
		View buttonView = getContactButtonView(button);
		// GONE lets the other buttons close the gap; a button with no matching view is ignored.
		if (buttonView != null)
			buttonView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setMenuListener(ContactMenuListener menuListener) {
		mMenuListener = menuListener;
	}

}
