/*
 * Mutable holder for one media item's descriptive fields, with artwork kept as a loaded Bitmap, a
 * URL, or both, set independently.
 */
package com.drarera.net.mxl.media;

import android.graphics.Bitmap;

public class Metadata {
	private long mId;
	private String mAlbumName;
	private String mArtist;
	private Bitmap mArtwork;
	private String mArtworkUrl;
	private long mDuration;
	private MediaMetadata mMetadataType;
	private String mTitle;

	// Empty constructor
	public Metadata() { }

	/**
	 * The argument order is album, then title, then artist. Id and duration stay 0, and artwork
	 * URL and type stay null until their setters run.
	 */
	public Metadata(String albumName, String mediaTitle, String artist, Bitmap albumArt) {
		this.mAlbumName = albumName;
		this.mArtist = artist;
		this.mTitle = mediaTitle;
		this.mArtwork = albumArt;
	}

	public long getId() {
		return mId;
	}

	public String getAlbumName() {
		return mAlbumName;
	}

	public String getArtist() {
		return mArtist;
	}

	public Bitmap getArtwork() {
		return mArtwork;
	}

	public String getArtworkUrl() {
		return mArtworkUrl;
	}

	public long getDuration() {
		return mDuration;
	}

	/**
	 * Returns null unless setType was called, since neither constructor sets it.
	 */
	public MediaMetadata getType() {
		return mMetadataType;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public void setAlbumName(String albumName) {
		this.mAlbumName = albumName;
	}

	public void setArtist(String artist) {
		this.mArtist = artist;
	}

	public void setArtwork(Bitmap artwork) {
		this.mArtwork = artwork;
	}

	public void setArtworkUrl(String artworkUrl) {
		this.mArtworkUrl = artworkUrl;
	}

	public void setDuration(long mDuration) {
		this.mDuration = mDuration;
	}

	public void setType(MediaMetadata type) {
		this.mMetadataType = type;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

}
