package net.minerex.newapp.data.pojo;

import java.io.Serializable;
import java.util.LinkedHashMap;

import net.minerex.newapp.support.util.MyAsyncTask;

/**
 * A picture picked to go with a post, reply or feed, and the state of its upload.
 */
public class AddMediaItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Path of the picked original; also the key of the selection maps. */
	public String originalUri;
	/** Path of the compressed copy that is uploaded; null until compressed. */
	public String path;
	/** Address of the uploaded picture. */
	public String url;
	/** The upload succeeded. */
	public boolean sended;
	/** Upload state shown by the pickers. */
	public int imgStatus;
	/** Id the city API gave the uploaded picture. */
	public String imageId;
	/** The running upload, if any; not kept when the item is serialized. */
	public transient MyAsyncTask<?, ?, ?> uploadtask;

	public AddMediaItem() {
	}

	/** Rebuilds an item saved in a draft. */
	public AddMediaItem(SimpleMedia media) {
		originalUri = media.originalUri;
		path = media.path;
		url = media.url;
		sended = media.sended;
	}

	/** The part of the item a draft keeps. */
	public SimpleMedia getsimpleMedia() {
		SimpleMedia media = new SimpleMedia();
		media.originalUri = originalUri;
		media.path = path;
		media.url = url;
		media.sended = sended;
		return media;
	}

	/**
	 * What a draft stores of a picked picture: no upload task, so it can be saved as is.
	 */
	public static class SimpleMedia implements Serializable {
		private static final long serialVersionUID = 1L;

		public String originalUri;
		public String path;
		public String url;
		public boolean sended;
	}

	/**
	 * The selected pictures by originalUri, in selection order, passed between the pickers in an
	 * Intent or Bundle as "map".
	 */
	public static class AddMediaItemSerializable implements Serializable {
		private static final long serialVersionUID = 1L;

		public LinkedHashMap<String, AddMediaItem> map;

		public AddMediaItemSerializable() {
			map = new LinkedHashMap<String, AddMediaItem>();
		}

		public AddMediaItemSerializable(LinkedHashMap<String, AddMediaItem> map) {
			this.map = map;
		}
	}
}
