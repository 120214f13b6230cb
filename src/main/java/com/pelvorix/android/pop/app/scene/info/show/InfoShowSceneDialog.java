package com.pelvorix.android.pop.app.scene.info.show;

import android.os.Parcel;

/**
 * A scene shown as a dialog; dialogStyle picks its look (1-4).
 */
public class InfoShowSceneDialog extends InfoShowScene {
    public int dialogStyle = 1;

    public InfoShowSceneDialog() {
    }

    protected InfoShowSceneDialog(Parcel in) {
        super(in);
        this.dialogStyle = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.dialogStyle);
    }

    public static final Creator<InfoShowSceneDialog> CREATOR = new Creator<InfoShowSceneDialog>() {
        @Override
        public InfoShowSceneDialog createFromParcel(Parcel source) {
            return new InfoShowSceneDialog(source);
        }

        @Override
        public InfoShowSceneDialog[] newArray(int size) {
            return new InfoShowSceneDialog[size];
        }
    };
}
