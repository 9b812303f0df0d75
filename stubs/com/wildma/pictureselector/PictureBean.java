// Stand-in for the wildma picture selector's PictureBean: the picked picture's file path and Uri, and whether it was cropped.
package com.wildma.pictureselector;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PictureBean implements Parcelable {
    private final String path;
    private final Uri uri;
    private final boolean cut;

    PictureBean(String path, Uri uri, boolean cut) {
        this.path = path;
        this.uri = uri;
        this.cut = cut;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isCut() {
        return cut;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeParcelable(uri, flags);
        dest.writeByte((byte) (cut ? 1 : 0));
    }

    public static final Creator<PictureBean> CREATOR = new Creator<PictureBean>() {
        @Override
        public PictureBean createFromParcel(Parcel in) {
            return new PictureBean(in.readString(), in.readParcelable(Uri.class.getClassLoader()), in.readByte() != 0);
        }

        @Override
        public PictureBean[] newArray(int size) {
            return new PictureBean[size];
        }
    };
}
