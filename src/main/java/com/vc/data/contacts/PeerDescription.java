/*
 * Describes a contact: a raw peer id, a status code, a display name, an external flag, a contact
 * type, and date, call type and notify fields. Most constructors and Update reject an empty id,
 * but the Builder and the no-arg constructor leave it unchecked. equals, hashCode and compareTo
 * work on getId(), which resolves the raw id through the JNI manager on every call. Sorting orders
 * by grouped status, then by case-insensitive display name, then by id. Parceling carries only the
 * id, display name and status.
 */
package com.vc.data.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vc.app.App;
import com.vc.data.enums.PeerStatus;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.txt.FormatHelper;

public class PeerDescription implements Comparable<PeerDescription>, Parcelable ,Cloneable {
    private String PeerId;
    private int Status;
    private String DisplayName;
    private boolean External;
    /**
     * Defaults to AB, so a peer built without a type counts as an address-book contact.
     */
    private int mType=ContactTypes.AB;
    /**
     * date, callType and notifyType are set only through setters or the Builder; clone() and
     * parceling do not carry them.
     */
    private long date;
    private int callType;
    private int notifyType;

    public PeerDescription() {
    }

    /**
     * static builder
     */
    public static class Builder {
        /**
         * The Builder fills one instance and build() returns that same object, so a reused Builder
         * hands out the same peer again.
         */
        private PeerDescription mPeer;

        public Builder() {
            mPeer=new PeerDescription();
        }

        public PeerDescription build(){
            return mPeer;
        }

        /**
         * Unlike the constructors, this does no empty-id check.
         */
        public Builder setId(String id){
            mPeer.setId(id);
            return this;
        }

        public Builder setDn(String dn) {
            mPeer.setDisplayName(dn);
            return this;
        }

        public Builder setStatus(int status) {
            mPeer.setStatus(status);
            return this;
        }

        public Builder setDate(long date){
            mPeer.setDate(date);
            return this;
        }

        public Builder setCallType(int type){
            mPeer.setCallType(type);
            return this;
        }

        public Builder setNotifyType(int type){
            mPeer.setNotifyType(type);
            return this;
        }

    }


    public PeerDescription(String peerId) {
        this.PeerId = peerId;
        if (TextUtils.isEmpty(this.PeerId)) {
            throw new IllegalArgumentException("Invalid id = " + this.PeerId);
        }
    }

    public PeerDescription(String peerId, int status, String displayName, boolean external) {
        this.PeerId = peerId;
        this.Status = status;
        setDisplayName(displayName);
        this.External = external;
        if (TextUtils.isEmpty(this.PeerId)) {
            throw new IllegalArgumentException("Invalid id = " + this.PeerId);
        }
    }

    public PeerDescription(String peerId, int status, String displayName, boolean external, int type) {
        this.PeerId = peerId;
        this.Status = status;
        setDisplayName(displayName);
        mType=type;
        this.External = external;
        if (TextUtils.isEmpty(this.PeerId)) {
            throw new IllegalArgumentException("Invalid id = " + this.PeerId);
        }
    }

    public PeerDescription(String peerId, String displayName) {
        this.PeerId = peerId;
        setDisplayName(displayName);
        if (TextUtils.isEmpty(this.PeerId)) {
            throw new IllegalArgumentException("Invalid id = " + this.PeerId);
        }
    }

    public PeerDescription(String peerId, String displayName,int type) {
        this.PeerId = peerId;
        this.Status = PeerStatus.UNDEFINED.toInt();
        setDisplayName(displayName);
        mType=type;
        // Any type other than AB marks the peer as external, which makes isInAB() false.
        this.External = type != ContactTypes.AB;
        if (TextUtils.isEmpty(this.PeerId)) {
            throw new IllegalArgumentException("Invalid id = " + this.PeerId);
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them: id, display name, status. External
     * and type keep their defaults, so a restored peer has isInAB() true and type AB.
     */
    private PeerDescription(Parcel in) {
        PeerId = in.readString();
        setDisplayName(in.readString());
        Status = in.readInt();
        if (TextUtils.isEmpty(this.PeerId)) {
            throw new IllegalArgumentException("Invalid id = " + this.PeerId);
        }
    }

    private void Update(String peerId, int status, String displayName, boolean external) {
        PeerId = peerId;
        Status = status;
        setDisplayName(displayName);
        External = external;
        if (TextUtils.isEmpty(this.PeerId)) {
            throw new IllegalArgumentException("Invalid id = " + this.PeerId);
        }
    }

    /**
     * Resolves an alias or id to the peer id that the JNI manager reports; an empty input throws
     * before any call to the JNI manager.
     */
    public static String getId(String jId) {
        if (TextUtils.isEmpty(jId)) {
            throw new IllegalArgumentException("Invalid alias/id = " + jId);
        }

        JniMethodConvention jniManager = App.getManagers().getAppLogic().getJniManager();
        String originId = jniManager.GetPeerId(jId);
        if (TextUtils.isEmpty(originId) && TextUtils.isEmpty(jId)) {
            throw new IllegalArgumentException("Invalid origin id for alias/id. id = " + originId + " alias/id = " + jId);
        }

        return originId;
    }

	/**
	 * Collapses statuses for sorting: INVALID, UNDEFINED and LOGOFF keep their own value, and
	 * every other status becomes BUSY, so ONLINE and MULTIHOST sort as one group.
	 */
	private static PeerStatus getStatusPriority(PeerStatus iStatus) {
		switch (iStatus) {
			case INVALID :		
			case UNDEFINED:
			case LOGOFF:
				return iStatus;
		}

		return PeerStatus.BUSY;
	}

    private static int getStatusPriority(int status) {
        return getStatusPriority(PeerStatus.getType(status)).toInt();
    }

    void Update_ba(byte[] PeerId, int Status, byte[] DisplayName, boolean External) {
        Update(FormatHelper.fromUTF8(PeerId), Status, FormatHelper.fromUTF8(DisplayName), External);
    }

    @Override
    public PeerDescription clone() {
        // Copies the id, status, display name, external flag and type; date, call type and notify
        // type start at zero in the copy.
        return new PeerDescription(PeerId, Status, DisplayName, External,mType);
    }

	@Override
	public int compareTo(@NonNull PeerDescription another) {
		// Ids are compared after resolution, so two raw aliases of one peer compare equal here.
		int idCompare = getId().compareTo(another.getId());
		if(idCompare == 0) 
			return 0;

		int myStatus = getStatusPriority(Status);
		int anStatus = getStatusPriority(another.Status);
		
		if (myStatus == anStatus) {
			
			int dnCompare = getDisplayName().toLowerCase().compareTo(another.getDisplayName().toLowerCase());
			
			if (dnCompare == 0) {
				return idCompare;
			} else {
				return dnCompare;
			}
		}
		
		// Peers in different groups sort by descending mapped value, so the peer whose mapped
		// status int is larger comes first.
		return anStatus - myStatus;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (o == null || o.getClass() != getClass()) {
			return false;
		}

		PeerDescription obj = (PeerDescription) o;
		// Compares the resolved ids of both peers. It throws when PeerId is empty.
		return this.getId().equals(obj.getId());
	}

	@Override
	public int hashCode() {
		// An empty id hashes to 0 without calling getId, which would throw on it.
		return TextUtils.isEmpty(PeerId) ? 0 : getId().hashCode();
	}

	public long getDate() {
		return date;
	}

	public String getDisplayName() {
		// Falls back to the raw PeerId when no name is set.
		return (!TextUtils.isEmpty(DisplayName)) ? DisplayName : PeerId;
	}

	public String getId() {
		return getId(PeerId);
	}

	public int getStatus() {
		return Status;
	}

	public int getType() {
		return mType;
	}

	public boolean isInAB() {
		return !External;
	}

	public boolean isOnline() {
                // ONLINE, BUSY and MULTIHOST each count as online.
                return Status == PeerStatus.ONLINE.toInt()
                                || Status == PeerStatus.BUSY.toInt() || Status == PeerStatus.MULTIHOST.toInt();
	}

	public void setCallType(int callType) {
        this.callType = callType;
    }

	public void setDate(long date) {
        this.date = date;
    }

	public void setDisplayName(String name) {
		// A name starting with "#" loses everything up to and including the first ":", so "#x:Ann"
		// becomes "Ann"; with no ":", indexOf gives -1 and the whole name is kept.
		if(name != null && name.startsWith("#")) {
			int j = name.indexOf(":");
			name = name.substring(j+1);
		}
		DisplayName = name;
	}

	public void setId(String id) {
		PeerId = id;
	}

	public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

	public void setStatus(int status) {
		Status = status;
	}

	public void setType(int type) {
		mType=type;
	}

	@Override
	public String toString() {
		return "PeerDescription [PeerId=" + PeerId + ", Status=" + Status + ", DisplayName=" + DisplayName + ", External=" + External + ", mType=" + mType + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(PeerId);
		// Writes getDisplayName(), so a peer with no name is parceled with its id as the name.
		dest.writeString(getDisplayName());
		dest.writeInt(Status);
	}

    public static final 	Creator<PeerDescription> CREATOR = new Creator<PeerDescription>() {
        @Override
        public PeerDescription createFromParcel(Parcel in) {
            return new PeerDescription(in);
        }

        @Override
        public PeerDescription[] newArray(int size) {
            return new PeerDescription[size];
        }
    };

    /**
     * Numeric contact types stored in mType; among these, the shown code checks only AB, both as
     * the default type and in the constructor that sets External.
     */
    public class ContactTypes {
        public static final int SPECIAL = 0;
        public static final int AB = 1;
        public static final int SERVER = 2;
        public static final int SERVER_LOADING = 3;
        public static final int DISPLAY_NAME_KEEPER = 4;
        public static final int PROFILE = 5;
        public static final int CONFERENDO_SEARCH = 6;
    }
}
