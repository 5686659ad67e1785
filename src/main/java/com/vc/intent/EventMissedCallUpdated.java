package com.vc.intent;

/**
 * Event signalling either a new missed call or a cleared one.
 */
public class EventMissedCallUpdated {
    /**
     * Set only when the event reports a new missed call.
     */
    private String mPeerId; //for missing call create method
    private boolean isCleared; //true for clear, false for new missing call
 
    public boolean isCleared() {
        return isCleared;
    }

    public String missedCallFrom() {
        return mPeerId;
    }

    public void setCleared(boolean isCleared) {
        this.isCleared = isCleared;
    }
    
    public void setMissedCallFrom(String  anotherPeer) {
        mPeerId = anotherPeer;
    }
}
