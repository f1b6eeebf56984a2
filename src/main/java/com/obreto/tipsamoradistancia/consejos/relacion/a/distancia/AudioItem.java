/*
 * Carries one audio URL across a Parcel so a playback broadcast can hold the item; CREATOR
 * rebuilds it from the single string that writeToParcel writes.
 */
package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio item that a playback broadcast carries.
 */
public class AudioItem implements Parcelable {

	/**
	 * Reads exactly the one string writeToParcel wrote, so the two must change together.
	 */
	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	/** Where the audio plays from. */
	final String url;

	public AudioItem(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
	}
}
