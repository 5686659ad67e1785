/*
 * Decodes conference-creation result codes into constants and maps each constant to a message
 * resource. The four plain codes are 0 to 3. The VSTRCL_CONF codes are built by adding flag
 * constants to a base value. getType scans all constants for a matching code, and
 * getDescriptionResId then picks the text, returning 0 where none is defined.
 */
package com.vc.data.enums;

import com.vc.videochat.R;

public class JniConferenceCreatedResult {
	/**
	 * These flag parts are summed into the extended codes. For example, VSTRCL_CONF_ACCDEN is
	 * ERR_RET + VSTRCL_CONF + 3 = 0x1000 + 0x80 + 3 = 0x1083.
	 */
	private static final int ERR_WARN = 0x2000;
	private static final int VSTRCL_ERR = 0x10;
	private static final int VSTRCL_CONF = 0x80;
	private static final int ERR_RET = 0x1000;
	
	public static enum Values {
		NO_ENOUGH_RESOURCES_FOR_CONFERENCE		(0),
		CONFERENCE_CREATED_OK					(1),
		CREATE_ACCESS_DENIED					(2),
		CREATE_HAVE_NO_MONEY					(3),

		/**
		 * VSTRCL_CONF_OK, VSTRCL_CONF_NOTEX and VSTRCL_CONF_SND_FLTR carry ERR_WARN (0x2000), and
		 * the rest carry ERR_RET (0x1000). Offsets stay at or below 64, so no two codes coincide
		 * and none falls into the plain range 0 to 3.
		 */
		VSTRCL_CONF_OK					(ERR_WARN +	VSTRCL_CONF),
		VSTRCL_CONF_CALL				(ERR_RET +	VSTRCL_CONF),
		VSTRCL_CONF_NOTCR				(ERR_RET +	VSTRCL_CONF + 1),
		VSTRCL_CONF_NOTEX				(ERR_WARN +	VSTRCL_CONF + 2),
		VSTRCL_CONF_ACCDEN				(ERR_RET +	VSTRCL_CONF + 3),
		VSTRCL_CONF_HNOMON				(ERR_RET +	VSTRCL_CONF + 4),
		VSTRCL_CONF_PBUSY				(ERR_RET +	VSTRCL_CONF + 5),
		VSTRCL_CONF_INVP				(ERR_RET +	VSTRCL_CONF + 6),
		VSTRCL_CONF_PNOTAV				(ERR_RET +	VSTRCL_CONF + 7),
		VSTRCL_CONF_REJBYPART			(ERR_RET +	VSTRCL_CONF + 8),
		VSTRCL_CONF_CONFBUSY			(ERR_RET +	VSTRCL_CONF + 9),
		VSTRCL_CONF_INVCONF				(ERR_RET +	VSTRCL_CONF + 10),
		VSTRCL_CONF_EXPIRED				(ERR_RET +	VSTRCL_CONF + 11),
		VSTRCL_CONF_ACCEPTREJ			(ERR_RET +	VSTRCL_CONF + 12),
		VSTRCL_CONF_NOT_STARTED			(ERR_RET +	VSTRCL_CONF + 13),
		VSTRCL_CONF_LOCALBUSY			(ERR_RET +	VSTRCL_CONF + 14),
		VSTRCL_CONF_NAMEUSED			(ERR_RET +	VSTRCL_CONF + 15),
		VSTRCL_CONF_INVMULTI			(ERR_RET +	VSTRCL_CONF + 16),
		VSTRCL_CONF_INVPARAM			(ERR_RET +	VSTRCL_CONF + 17),
		VSTRCL_CONF_ONLINELIMIT			(ERR_RET +	VSTRCL_CONF + 18),
		VSTRCL_CONF_PASSREQ				(ERR_RET +	VSTRCL_CONF + 19),
		VSTRCL_CONF_PASSWRONG			(ERR_RET +	VSTRCL_CONF + 20),
		VSTRCL_CONF_NOFRIEND			(ERR_RET +	VSTRCL_CONF + 21),
		VSTRCL_CONF_BADRATING			(ERR_RET +	VSTRCL_CONF + 22),
		VSTRCL_CONF_USERTIMEOUT			(ERR_RET +	VSTRCL_CONF + 23),
		VSTRCL_CONF_IAM_HOST			(ERR_RET +	VSTRCL_CONF + 32),
		VSTRCL_CONF_SND_FLTR			(ERR_WARN +	VSTRCL_CONF + 48),
		VSTRCL_CONF_INVITEREPLY			(ERR_RET +	VSTRCL_CONF + 64);
		
		private int value;
		
		Values(int val) {
			value = val;
		}
		
		/**
		 * Scans every constant in turn. A code with no match, such as 5, falls back to
		 * NO_ENOUGH_RESOURCES_FOR_CONFERENCE, so an unknown code reads the same as code 0.
		 */
		public static Values getType(int type) {
			Values returnValue = Values.NO_ENOUGH_RESOURCES_FOR_CONFERENCE;
			
			try {
				for (Values value : Values.values()) {
					if (value.toInt() == type) {
						returnValue = value;
						break;
					}
				}
			} catch(Exception exception) {
				
			}
			
			return returnValue;
		}
		
		public int toInt() {
			return value;
		}
		
		/**
		 * Android never assigns 0 as a resource id, so 0 here means there is no description. That
		 * is the result for success codes like CONFERENCE_CREATED_OK and for every case that only
		 * breaks.
		 */
		public int getDescriptionResId() {
			int descriptionId = 0;
			
			switch (this) {
				case NO_ENOUGH_RESOURCES_FOR_CONFERENCE: {
					descriptionId = R.string.conf_create_no_resources;
					break;
				}
				case CONFERENCE_CREATED_OK: {
					break;
				}
				case CREATE_ACCESS_DENIED: {
					descriptionId = R.string.conf_create_access_denied;
					break;
				}
				case CREATE_HAVE_NO_MONEY: {
					descriptionId = R.string.conf_create_no_money;
					break;
				}
				case VSTRCL_CONF_OK: {
					break;
				}
				case VSTRCL_CONF_CALL: {
					break;
				}
				// Shares the no-resources text with plain code 0, just as ACCDEN and HNOMON below
				// reuse the plain access-denied and no-money texts.
				case VSTRCL_CONF_NOTCR: {
					descriptionId = R.string.conf_create_no_resources;
					break;
				}
				case VSTRCL_CONF_NOTEX: {
					descriptionId = R.string.conf_create_no_exist;
					break;
				}
				case VSTRCL_CONF_ACCDEN: {
					descriptionId = R.string.conf_create_access_denied;
					break;
				}
				case VSTRCL_CONF_HNOMON: {
					descriptionId = R.string.conf_create_no_money;
					break;
				}
				case VSTRCL_CONF_PBUSY: {
					break;
				}
				case VSTRCL_CONF_INVP: {
					break;
				}
				case VSTRCL_CONF_PNOTAV: {
					break;
				}
				case VSTRCL_CONF_REJBYPART: {
					break;
				}
				case VSTRCL_CONF_CONFBUSY: {
					descriptionId = R.string.conf_create_busy;
					break;
				}
				case VSTRCL_CONF_INVCONF: {
					descriptionId = R.string.conf_create_invalid_conf;
					break;
				}
				case VSTRCL_CONF_EXPIRED: {
					descriptionId = R.string.conf_create_expired;
					break;
				}
				case VSTRCL_CONF_ACCEPTREJ: {
					descriptionId = R.string.conf_create_deleted;
					break;
				}
				case VSTRCL_CONF_NOT_STARTED: {
					descriptionId = R.string.conf_create_not_started;
					break;
				}
				case VSTRCL_CONF_LOCALBUSY: {
					break;
				}
				case VSTRCL_CONF_NAMEUSED: {
					break;
				}
				case VSTRCL_CONF_INVMULTI: {
					break;
				}
				case VSTRCL_CONF_INVPARAM: {
					// An invalid parameter is reported with the invalid-conference-id text.
					descriptionId = R.string.conf_create_invalid_conf_id;
					break;
				}
				case VSTRCL_CONF_ONLINELIMIT: {
					break;
				}
				case VSTRCL_CONF_PASSREQ: {
					break;
				}
				case VSTRCL_CONF_PASSWRONG: {
					break;
				}
				case VSTRCL_CONF_NOFRIEND: {
					break;
				}
				case VSTRCL_CONF_BADRATING: {
					break;
				}
				case VSTRCL_CONF_USERTIMEOUT: {
					break;
				}
				case VSTRCL_CONF_IAM_HOST: {
					break;
				}

				case VSTRCL_CONF_SND_FLTR: {
					break;
				}
				case VSTRCL_CONF_INVITEREPLY: {
					break;
				}
			}
			
			return descriptionId;
		}
	}
	
}
