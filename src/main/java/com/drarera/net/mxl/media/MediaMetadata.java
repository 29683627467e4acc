/*
 * Kinds of media a Metadata item can describe, with no explicit codes.
 */
package com.drarera.net.mxl.media;

public enum MediaMetadata {
	MEDIA_TYPE_SCHEDULE,
	MEDIA_TYPE_TRACK,
	MEDIA_TYPE_RADIO_SHOW,
	MEDIA_TYPE_TV_SHOW
}
