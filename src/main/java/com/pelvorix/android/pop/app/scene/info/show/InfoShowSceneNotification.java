package com.pelvorix.android.pop.app.scene.info.show;

import android.os.Parcel;

/**
 * A scene shown as a notification; notificationStyle picks its look (1-4), isHeadUp makes it
 * pop up over the screen.
 */
public class InfoShowSceneNotification extends InfoShowScene {
    public int notificationStyle = 1;
    public boolean isHeadUp;

    public InfoShowSceneNotification() {
    }

    protected InfoShowSceneNotification(Parcel in) {
        super(in);
        this.notificationStyle = in.readInt();
        this.isHeadUp = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.notificationStyle);
        dest.writeInt(this.isHeadUp ? 1 : 0);
    }

    public static final Creator<InfoShowSceneNotification> CREATOR = new Creator<InfoShowSceneNotification>() {
        @Override
        public InfoShowSceneNotification createFromParcel(Parcel source) {
            return new InfoShowSceneNotification(source);
        }

        @Override
        public InfoShowSceneNotification[] newArray(int size) {
            return new InfoShowSceneNotification[size];
        }
    };
}
