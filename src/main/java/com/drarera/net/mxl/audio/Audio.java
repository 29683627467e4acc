/*
 * Two enums that classify audio by category and by delivery type.
 */
package com.drarera.net.mxl.audio;

public class Audio {
	public enum Category {
		Music,
		Radio
	}
	
	public enum Type {
		Broadcast,
		Downloaded
	}
}
