/*
 * Holds one phone entry for a peer. Update decodes the UUID, peer id and number from UTF-8 byte
 * arrays and stores them with a type code and an editable flag. toString shows the type through
 * PhoneType.toType.
 */
package com.vc.data.contacts;

import com.vc.data.enums.PhoneType;
import com.vc.utils.txt.FormatHelper;

public class PhoneDescription {
	private String PeerId;
	private String Phone;
	private int Type;
	private boolean Editable;
	private String TelephoneUUID;
	
	public PhoneDescription() {
		super();
	}
	
	public void Update(byte[] uuid, byte[] peerId, byte[] phone, int type, boolean isEditable) {
		this.TelephoneUUID = FormatHelper.fromUTF8(uuid);
		this.PeerId = FormatHelper.fromUTF8(peerId);
		this.Phone = FormatHelper.fromUTF8(phone);
		this.Type = type;
		this.Editable = isEditable;
	}
	
	public String getPeerId(){
		return this.PeerId;
	}

	public String getPhone() {
		return this.Phone;
	}

	public int getType() {
		return this.Type;
	}
	
	@Override
	public String toString(){
		return  "PeerId: " + PeerId + 
				" Phone: " + Phone +
				" Type: " + PhoneType.toType(Type) +
				" IsEditable: " + Editable +
				" UUID: " + TelephoneUUID; 
	}
	
}
