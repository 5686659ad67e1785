/*
 * Preferred video codec choice between H264 and VP8.
 */
package com.vc.data.enums;

/**
 * Declared in the order of the stored preference codes 0 (H264) and 1 (VP8).
 */
public enum PreferredCoderType {
	H264,
	VP8
}
