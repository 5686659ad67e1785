/*
 * A factory: each call returns a Fragment for the given contact tab.
 */
package com.vc.interfaces;

import androidx.fragment.app.Fragment;

import com.vc.data.enums.ContactTab;

/**
 * Builds the fragment of a contacts tab.
 */
public interface ContactFragment {

    Fragment newInstance(ContactTab contactTab);
}
