package com.pelvorix.android.pop.app.scene.info.show;

import android.os.Parcel;

/**
 * A scene shown as a full-screen page; fullScreenStyle picks its look.
 */
public class InfoShowSceneFullScreen extends InfoShowScene {
    public int fullScreenStyle = 2;

    public InfoShowSceneFullScreen() {
    }

    protected InfoShowSceneFullScreen(Parcel in) {
        super(in);
        this.fullScreenStyle = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.fullScreenStyle);
    }

    public static final Creator<InfoShowSceneFullScreen> CREATOR = new Creator<InfoShowSceneFullScreen>() {
        @Override
        public InfoShowSceneFullScreen createFromParcel(Parcel source) {
            return new InfoShowSceneFullScreen(source);
        }

        @Override
        public InfoShowSceneFullScreen[] newArray(int size) {
            return new InfoShowSceneFullScreen[size];
        }
    };
}
