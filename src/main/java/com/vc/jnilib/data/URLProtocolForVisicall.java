/*
 * Collects the result of parsing a call URI. setError stores an error code and position,
 * setParameters stores the scheme type and logs the call id, and addServerHost only logs. valid
 * reports success only when the error is URI_OK and a scheme other than schemeTypeNone was stored.
 */
package com.vc.jnilib.data;

import android.util.Log;

import com.vc.utils.txt.FormatHelper;

public class URLProtocolForVisicall {
	private static final String TAG = "URLProtocolForVisicall";

	/**
	 * Error codes accepted by setError; 0 means success.
	 */
	public final static int URI_OK = 0;
	public final static int URI_PARSE_BAD_CHARACTER = 1;
	public final static int URI_PARSE_IPV6_UNBALANCED_SQ_BRACKET = 2;
	public final static int URI_PARSE_BAD_PORT_NUMBER = 3;
	public final static int URI_PARSE_EMPTY = 4;
	public final static int URI_SCHEME_ABSENT = 5;
	public final static int URI_SCHEME_UNKNOWN = 6;
	public final static int URI_VARIABLE_UNKNOWN = 7;
	public final static int URI_VARIABLE_BAD_VALUE = 8;
	public final static int URI_BAD_FORMAT = 9;
	public final static int UNICODE_BAD_CHARACTER = 10;

	/**
	 * Scheme codes passed to setParameters; valid treats 0 as no usable scheme.
	 */
	public final static int schemeTypeNone = 0;
	public final static int schemeTypeTrueconf = 1;
	public final static int schemeTypeVisicall = 2;

	public String uri = "";

	private int m_schemeType = 0;
	private int m_error = 0;
	/**
	 * Stays -1 until setError supplies a position.
	 */
	private int m_errPos = -1;

	public void addServerHost(byte[] _bHostId, byte[] _bHostValue, int _port) {
		String hostId = FormatHelper.fromUTF8(_bHostId);
		String hostValue = FormatHelper.fromUTF8(_bHostValue);
		Log.d(TAG, "serverId " + hostId + "host " + hostValue + " port " + _port);
	}

	public int getErrorPos() {
		return m_errPos;
	}

	String getURI() {
		return uri;
	}

	public void setError(int _err, int _errPos) {
		m_error = _err;
		m_errPos = _errPos;
	}

	public void setParameters(int _schemeType, byte[] _callId, boolean _secure, int _port, byte[] _user, byte[] _password,
							  byte[] _filePath, byte[] _params, boolean _text, boolean _audio, boolean _video) {
		String callId = FormatHelper.fromUTF8(_callId);
		FormatHelper.fromUTF8(_user);
		FormatHelper.fromUTF8(_password);
		FormatHelper.fromUTF8(_filePath);
		FormatHelper.fromUTF8(_params);

		m_schemeType = _schemeType;
		Log.d(TAG, "scheme " + _schemeType + " callId " + callId);
	}

	/**
	 * Reports any error only by number, so code 3 yields "Unknown error 3".
	 */
	public String strError() {
		return (URI_OK != m_error) ? "Unknown error " + m_error : "No error";
	}

	public boolean valid() {
		return (URI_OK == m_error) && (schemeTypeNone != m_schemeType);
	}

}
