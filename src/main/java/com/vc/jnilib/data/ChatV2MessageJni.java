/*
 * Holds one chat message passed between Java and native code. The native-facing constructor
 * decodes UTF-8 byte arrays into Strings, and the _ba getters encode them back. Typed name/value
 * attributes are added through the addAttr overloads into a list that is created on first need,
 * then read back by position with getAttrCount and getAttr. Status bits in m_flags are tested by
 * the is* methods and rewritten by setTargetPeer, setTargetConference and setDbParams. File and
 * geo payloads share the m_extra slot, so setting one replaces the other and switches the content
 * type to match.
 */
package com.vc.jnilib.data;

import com.vc.utils.txt.FormatHelper;

import java.util.ArrayList;

public class ChatV2MessageJni {

	/**
	 * One typed name/value pair; the type tag set by the constructor decides which as* accessor
	 * returns the stored value, and the others return a fallback.
	 */
	public class ChatAttribute {
		final public String name;

		final public ChatAttrType type;
		private Object m_value;

		ChatAttribute(String _name, int _v) {
			name = _name;
			m_value = new Integer(_v);
			type = ChatAttrType.T_INT;
		}

		ChatAttribute(String _name, long _v) {
			name = _name;
			m_value = new Long(_v);
			type = ChatAttrType.T_LONG;
		}

		ChatAttribute(String _name, String _v) {
			name = _name;
			m_value = new String(_v);
			type = ChatAttrType.T_STRING;
		}

		ChatAttribute(String _name, boolean _v) {
			name = _name;
			m_value = new Boolean(_v);
			type = ChatAttrType.T_BOOL;
		}

		/**
		 * The array is cloned so later changes to the caller's buffer do not alter the attribute;
		 * a null array stays null.
		 */
		ChatAttribute(String _name, byte[] _v) {
			name = _name;
			m_value = ((null != _v) ? _v.clone() : null);
			type = ChatAttrType.T_BIN;
		}

		final byte[] asArray() {
			if (type == ChatAttrType.T_BIN) {
				return (byte[]) m_value;
			} else {
				return null;
			}
		}

		/**
		 * Returns false both for a stored false and for any attribute that is not T_BOOL.
		 */
		boolean asBool() {
			if (type == ChatAttrType.T_BOOL) {
				return (Boolean) m_value;
			}
			return false;
		}

		/**
		 * Returns -1 when the attribute is not T_INT; asLong does the same for T_LONG, so a stored
		 * -1 reads the same as a mismatch.
		 */
		int asInt() {
			if (type == ChatAttrType.T_INT) {
				return (Integer) m_value;
			}
			return -1;
		}

		long asLong() {
			if (type == ChatAttrType.T_LONG) {
				return (Long) m_value;
			}
			return -1;
		}

		final String asString() {
			if (type == ChatAttrType.T_STRING) {
				return (String) m_value;
			} else {
				return null;
			}
		}

		final byte[] asStringUTF8() {
			if (type == ChatAttrType.T_STRING) {
				return FormatHelper.toUTF8((String) m_value);
			} else {
				return null;
			}
		}

		final byte[] getNameUTF8() {
			return FormatHelper.toUTF8(name);
		}

		int getType_int() {
			return type.toInt();
		}
	}

	/**
	 * The numbers from toInt are the tags exposed through getType_int; they start at 1 and do not
	 * equal the ordinals.
	 */
	public static enum ChatAttrType {
		T_BOOL(1), T_INT(2), T_LONG(3), T_STRING(4), T_BIN(5);

		private int m_value;

		ChatAttrType(int value) {
			m_value = value;
		}

		public int toInt() {
			return m_value;
		}
	}

	/**
	 * toInt values equal the ordinals, which the native constructor depends on when it indexes
	 * values() with the raw type id.
	 */
	public static enum MessageContentType {
		MCT_PlainText(0), MCT_File(1), MCT_GeoCoord(2), MCT_Other(3);
		private int m_value;

		MessageContentType(int value) {
			m_value = value;
		}

		public int toInt() {
			return m_value;
		}
	}

	/**
	 * Bit masks within m_flags; for example flags 6 means incoming and already read, but neither
	 * group-scoped nor sent.
	 */
	private static final int F_SCOPE_GROUP = 1;
	private static final int F_DIRECTION_INCOMING = 2;
	private static final int F_ALREADY_READ = 4;
	private static final int F_SENT = 8;
	private MessageContentType m_type;

	private String m_localPeerId;
	private String m_peerId; /* for private chat peerID is the destination of message. For group chat it's the sender of the message */
	private String m_chatId; /* private chat - peerId of correspondent, otherwise, ID of the chat			 */

	private FilePreviewJni m_filePreview;
	private String m_text;
	private long m_time;

	private int m_flags;
	private long m_id;
	private ExtraParams m_extra;
	private ArrayList<ChatAttribute> m_attrList = null;

	/**
	 * _typeId must be 0 to 3, or values() indexing throws ArrayIndexOutOfBoundsException.
	 * _destPeerId becomes the local peer returned by getToPeerId. _propCount only presizes the
	 * list; attributes still arrive through later addAttr calls.
	 */
	public ChatV2MessageJni(long _id, int _typeId, byte[] _chatId,
			byte[] _peerId, byte[] _destPeerId, byte[] _text, long _timestamp,
			int _flags, FilePreviewJni _prev, int _propCount) {
		m_id = _id;
		m_type = MessageContentType.values()[_typeId];
		m_chatId = FormatHelper.fromUTF8(_chatId);
		m_peerId = FormatHelper.fromUTF8(_peerId);
		m_localPeerId = FormatHelper.fromUTF8(_destPeerId);
		m_text = FormatHelper.fromUTF8(_text);
		m_time = _timestamp;
		m_flags = _flags;
		m_filePreview = _prev;
		if (_propCount > 0) {
			m_attrList = new ArrayList<ChatAttribute>(_propCount);
		}
	}

	/**
	 * Builds an outgoing plain-text message with zero id, time and flags; chat and peer ids stay
	 * null until setTargetPeer or setTargetConference is called.
	 */
	public ChatV2MessageJni(String _localPeerId, String _text) {
		m_id = 0;
		m_type = MessageContentType.MCT_PlainText;
		m_localPeerId = _localPeerId;
		m_text = _text;
		m_time = 0;
		m_flags = 0;
	}

	/**
	 * Every public overload ends here. Duplicate names are kept as separate entries in insertion
	 * order.
	 */
	private void addAttr(ChatAttribute _prop) {
		if (null == m_attrList) {
			m_attrList = new ArrayList<ChatAttribute>();
		}
		m_attrList.add(_prop);
	}

	public void addAttr(String _name, int _v) {
		addAttr(new ChatAttribute(_name, _v));
	}

	public void addAttr(String _name, long _v) {
		addAttr(new ChatAttribute(_name, _v));
	}

	public void addAttr(String _name, String _v) {
		addAttr(new ChatAttribute(_name, _v));
	}

	public void addAttr(String _name, boolean _v) {
		addAttr(new ChatAttribute(_name, _v));
	}

	public void addAttr(String _name, byte[] _v) {
		addAttr(new ChatAttribute(_name, _v));
	}

	/**
	 * Byte-array overloads decode the name first; addAttrBin and addAttrStr need distinct names
	 * because both take two byte arrays.
	 */
	public void addAttr(byte[] _name, int _v) {
		addAttr(FormatHelper.fromUTF8(_name), _v);
	}

	public void addAttr(byte[] _name, long _v) {
		addAttr(FormatHelper.fromUTF8(_name), _v);
	}

	public void addAttr(byte[] _name, boolean _v) {
		addAttr(FormatHelper.fromUTF8(_name), _v);
	}

	public void addAttrBin(byte[] _name, byte[] _v) {
		addAttr(FormatHelper.fromUTF8(_name), _v);
	}

	public void addAttrStr(byte[] _name, byte[] _v) {
		addAttr(FormatHelper.fromUTF8(_name), FormatHelper.fromUTF8(_v));
	}

	/**
	 * The index must be below getAttrCount; with no attributes the list is null, so callers check
	 * the count first.
	 */
	public ChatAttribute getAttr(int _index) {
		return m_attrList.get(_index);
	}

	public int getAttrCount() {
		return null != m_attrList ? m_attrList.size() : 0;
	}

	public String getChatId() {
		return m_chatId;
	}

	public byte[] getChatId_ba() {
		return FormatHelper.toUTF8(m_chatId);
	}

	public MessageContentType getContentType() {
		return m_type;
	}

	public int getContentType_int() {
		return m_type.toInt();
	}

	/**
	 * Casts the shared slot: returns null if no payload was set and throws ClassCastException if
	 * geo params were set instead; getGeoParams mirrors this.
	 */
	public FileParams getFileParams() {
		return (FileParams) m_extra;
	}

	public int getFlags() {
		return m_flags;
	}

	public GeoParams getGeoParams() {
		return (GeoParams) m_extra;
	}

	public String getPeerId() {
		return m_peerId;
	}

	public FilePreviewJni getPreview() {
		return m_filePreview;
	}

	public Object getPreview_obj() {
		return m_filePreview;
	}

	public String getText() {
		return m_text;
	}

	public byte[] getText_ba() {
		return FormatHelper.toUTF8(m_text);
	}

	public long getTimestamp() {
		return m_time;
	}

	public String getToPeerId() {
		return m_localPeerId;
	}

	public boolean isIncoming() {
		return (m_flags & F_DIRECTION_INCOMING) != 0;
	}

	public boolean isMultiRecipient() {
		return (m_flags & F_SCOPE_GROUP) != 0;
	}

	public boolean isRead() {
		return (m_flags & F_ALREADY_READ) != 0;
	}

	public boolean isSent() {
		return (m_flags & F_SENT) != 0;
	}

	/**
	 * Replaces the whole flag word, so a scope bit set by setTargetPeer or setTargetConference is
	 * overwritten too.
	 */
	public void setDbParams(long _id, int _flags, long ts) {
		m_id = _id;
		m_flags = _flags;
		m_time = ts;
	}

	/**
	 * Replaces any geo params and marks the message as a file whatever its earlier content type
	 * was.
	 */
	public void setFileParams(byte[] _about, byte[] _fileName, byte[] _magnet,
			byte[] _url, long _size) {
		m_extra = new FileParams(FormatHelper.fromUTF8(_about),
				FormatHelper.fromUTF8(_fileName),
				FormatHelper.fromUTF8(_magnet), FormatHelper.fromUTF8(_url),
				_size);
		m_type = MessageContentType.MCT_File;
	}

	public void setGeoParams(String _geoJson) {
		m_extra = new GeoParams(_geoJson);
		m_type = MessageContentType.MCT_GeoCoord;
	}

	public void setGeoParams(byte[] _geoJson_ba) {
		setGeoParams(FormatHelper.fromUTF8(_geoJson_ba));
	}

	public void setPreview(FilePreviewJni _data) {
		m_filePreview = _data;
	}

	/**
	 * Group message: the chat id names the conference and the scope bit is set, while m_peerId is
	 * left as it was.
	 */
	public void setTargetConference(String _chatId) {
		m_chatId = _chatId;
		m_flags |= F_SCOPE_GROUP;
	}

	/**
	 * Private message: the correspondent's id becomes both peer and chat id, and only the group
	 * bit is cleared.
	 */
	public void setTargetPeer(String _peerId) {
		m_peerId = _peerId;
		m_chatId = _peerId;
		m_flags &= ~F_SCOPE_GROUP;
	}

	/**
	 * Payload classes are inner and non-static, so each instance keeps a reference to its
	 * enclosing message.
	 */
	public class FileParams extends ExtraParams {
		public final String magnet;
		public final String fileName;
		public final String about;
		public final long size;
		public final String url;

		FileParams(String _about, String _fileName, String _magnet,
				String _url, long _size) {
			about = _about;
			fileName = _fileName;
			magnet = _magnet;
			size = _size;
			url = _url;
		}
	}

	public class GeoParams extends ExtraParams {
		public final String geoJson;

		GeoParams(String _json) {
			geoJson = _json;
		}

		byte[] getGeoJson_ba() {
			return FormatHelper.toUTF8(geoJson);
		}
	}

	/**
	 * Empty common base so that m_extra can hold either payload.
	 */
	private class ExtraParams {

	}
}
