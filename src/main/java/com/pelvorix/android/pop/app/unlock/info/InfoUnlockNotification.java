package com.pelvorix.android.pop.app.unlock.info;

import android.os.Parcel;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * An unlock offer shown as a notification; feature is the lock's id.
 */
public class InfoUnlockNotification extends InfoShowSceneNotification {

    public InfoUnlockNotification() {
    }

    protected InfoUnlockNotification(Parcel in) {
        super(in);
    }

    public static final Creator<InfoUnlockNotification> CREATOR = new Creator<InfoUnlockNotification>() {
        @Override
        public InfoUnlockNotification createFromParcel(Parcel source) {
            return new InfoUnlockNotification(source);
        }

        @Override
        public InfoUnlockNotification[] newArray(int size) {
            return new InfoUnlockNotification[size];
        }
    };
}
