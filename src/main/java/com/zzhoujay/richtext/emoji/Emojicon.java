package com.zzhoujay.richtext.emoji;

import java.io.Serializable;

public class Emojicon implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private Emojicon() {
		super();
    }
	
	/**
	 * @param icon drawable resource id
	 * @param emoji emoji text
	 */
	public Emojicon(int icon, String emoji) {
		super();
		this.icon = icon;
		this.emoji = emoji;
	}

	/**
	 * icon
	 */
	public int icon;
	/***
	 * value
	 */
	public char value;
	
	/***
	 * emoji
	 */
	public String emoji;
}
