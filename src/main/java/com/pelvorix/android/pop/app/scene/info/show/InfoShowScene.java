package com.pelvorix.android.pop.app.scene.info.show;

import android.os.Parcel;
import android.os.Parcelable;

import app.filetask.SceneConfig;

/**
 * What a scene shows, as its action's config gives it: the scene and action types it reports
 * under, its texts, the look (style) and the feature it offers. The dialog, notification and
 * full-screen kinds add their own look; all travel to the showing activity as intent extras.
 */
public class InfoShowScene implements Parcelable {
    public int sceneType;
    public int sceneActionType;
    public int style;
    /**
     * The feature the scene offers; for an unlock offer, the id of the lock.
     */
    public String feature;
    public String title;
    public String content;
    public String button;
    /**
     * The scene's limits (hours between two shows); read where the scene is decided, so it does
     * not travel in the parcel.
     */
    public SceneConfig config;

    public InfoShowScene() {
    }

    protected InfoShowScene(Parcel in) {
        this.sceneType = in.readInt();
        this.sceneActionType = in.readInt();
        this.style = in.readInt();
        this.feature = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.button = in.readString();
    }

    public void copy(InfoShowScene other) {
        if (other == null) {
            return;
        }
        this.sceneType = other.sceneType;
        this.sceneActionType = other.sceneActionType;
        this.style = other.style;
        this.feature = other.feature;
        this.title = other.title;
        this.content = other.content;
        this.button = other.button;
        this.config = other.config;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sceneType);
        dest.writeInt(this.sceneActionType);
        dest.writeInt(this.style);
        dest.writeString(this.feature);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.button);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InfoShowScene> CREATOR = new Creator<InfoShowScene>() {
        @Override
        public InfoShowScene createFromParcel(Parcel source) {
            return new InfoShowScene(source);
        }

        @Override
        public InfoShowScene[] newArray(int size) {
            return new InfoShowScene[size];
        }
    };
}
