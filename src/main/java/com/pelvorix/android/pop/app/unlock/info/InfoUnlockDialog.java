package com.pelvorix.android.pop.app.unlock.info;

import android.os.Parcel;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

/**
 * An unlock offer shown as a dialog; feature is the lock's id.
 */
public class InfoUnlockDialog extends InfoShowSceneDialog {

    public InfoUnlockDialog() {
    }

    protected InfoUnlockDialog(Parcel in) {
        super(in);
    }

    public static final Creator<InfoUnlockDialog> CREATOR = new Creator<InfoUnlockDialog>() {
        @Override
        public InfoUnlockDialog createFromParcel(Parcel source) {
            return new InfoUnlockDialog(source);
        }

        @Override
        public InfoUnlockDialog[] newArray(int size) {
            return new InfoUnlockDialog[size];
        }
    };
}
