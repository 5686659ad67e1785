/*
 * A generic callback that delivers two related values as one android.util.Pair.
 */
package com.vc.interfaces.observer;

import android.util.Pair;

/**
 * Receives two values at once as a pair.
 */
public interface OnPairReceivedListener<F, S> {

    void onReceived(Pair<F, S> pair);
}
