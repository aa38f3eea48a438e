/*
 * Describes one media item (type, file path, thumbnail path, source, modification time, title)
 * plus two UI flags, selected and checked, and carries it across a Parcel. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them: mediaType, path, source,
 * lastModified, title, thumbnailPath, selected, checked. Changing one side without the other
 * shifts every later field.
 */
package com.bralefen.media;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaFiles implements Parcelable {

	private static final long SERIAL_VERSION_UID = 4308849915928626573L;

	private int mediaType;
	private String path;
	private String thumbnailPath;
	private MediaSource source;
	private long lastModified;
	private String title;

	/**
	 * Both flags are public and also have setters and getters; either form of access changes the
	 * same value.
	 */
	public boolean selected;
	public boolean checked;

	public static long getSerialversionuid() {
		return SERIAL_VERSION_UID;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public void setSource(MediaSource source) {
		this.source = source;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getPath() {
		return path;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public MediaSource getSource() {
		return source;
	}

	public long getLastModified() {
		return lastModified;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isChecked() {
		return checked;
	}

	public MediaFiles() {

	}

	MediaFiles(Parcel in) {
		mediaType = in.readInt();
		path = in.readString();
		// The source enum travels as its ordinal with -1 for null: -1 gives null, while 2 gives
		// MediaSource.values()[2]. Reordering or inserting MediaSource constants changes which
		// constant an ordinal maps to.
		int tmpSource = in.readInt();
		source = tmpSource == -1 ? null : MediaSource.values()[tmpSource];
		lastModified = in.readLong();
		title = in.readString();
		thumbnailPath = in.readString();
		// Booleans are stored as one byte each; any nonzero byte reads as true, matching the 1/0
		// written below.
		selected = in.readByte() != 0;
		checked = in.readByte() != 0;
	}

    public static final Creator<MediaFiles> CREATOR = new MediaFilesCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaType);
        dest.writeString(path);
        // Mirror of the decoding in the Parcel constructor: null is written as -1, otherwise the
        // enum's ordinal.
        dest.writeInt(source == null ? -1 : source.ordinal());
        dest.writeLong(lastModified);
        dest.writeString(title);
        dest.writeString(thumbnailPath);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
    }

}
