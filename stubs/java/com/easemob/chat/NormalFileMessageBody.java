// Stand-in for the EaseMob chat SDK 2.x com.easemob.chat.NormalFileMessageBody: any file; Parcelable because
// the app passes it in an Intent extra.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody implements Parcelable {
	private long fileSize;

	public NormalFileMessageBody(File file) {
		super(file);
		fileSize = file.length();
	}

	private NormalFileMessageBody(Parcel in) {
		super(null);
		fileName = in.readString();
		localUrl = in.readString();
		remoteUrl = in.readString();
		secret = in.readString();
		fileSize = in.readLong();
	}

	public long getFileSize() {
		return fileSize;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(localUrl);
		dest.writeString(remoteUrl);
		dest.writeString(secret);
		dest.writeLong(fileSize);
	}

	public static final Parcelable.Creator<NormalFileMessageBody> CREATOR = new Parcelable.Creator<NormalFileMessageBody>() {
		@Override
		public NormalFileMessageBody createFromParcel(Parcel in) {
			return new NormalFileMessageBody(in);
		}

		@Override
		public NormalFileMessageBody[] newArray(int size) {
			return new NormalFileMessageBody[size];
		}
	};
}
