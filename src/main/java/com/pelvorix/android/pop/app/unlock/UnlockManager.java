package com.pelvorix.android.pop.app.unlock;

import android.content.Context;
import android.view.View;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowScene;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockCard;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockDialog;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.filetask.SceneShower;

/**
 * Ad-unlock offers. An offer needs an ad: the AdLoader loads one per lock from the ad network.
 * show puts the offer up (type 3 a notification, type 4 a dialog); the dialog shows the ad, and
 * unlock frees the feature only once that lock's ad has loaded. A click on an unlock entry
 * (createClickListener) offers its lock in a dialog (action type 7) once the ad has loaded.
 * Listeners hear of each unlock.
 */
public class UnlockManager {
    public static final int TYPE_NOTIFICATION = 3;
    public static final int TYPE_DIALOG = 4;

    private static UnlockManager instance;
    private final AdLoader adLoader = new AdLoader();
    private final List<LockThemeListener> listeners = new ArrayList<LockThemeListener>();
    private final Map<String, Builder> offers = new HashMap<String, Builder>();

    public static synchronized UnlockManager getInstance() {
        if (instance == null) {
            instance = new UnlockManager();
        }
        return instance;
    }

    public AdLoader getAdLoader() {
        return this.adLoader;
    }

    public void addListener(LockThemeListener listener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public void removeListener(LockThemeListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    public void show(Builder builder) {
        synchronized (this.offers) {
            this.offers.put(builder.lockId, builder);
        }
        StatisticsManager.getInstance().reportEvent("unlock_offer_show", builder.sceneName + "_" + builder.sceneId + "_" + builder.sceneCode + "_" + builder.lockId);
        if (builder.type == TYPE_NOTIFICATION) {
            SceneShower.showNotification(builder.context, (InfoShowSceneNotification) builder.info);
        } else if (builder.type == TYPE_DIALOG) {
            SceneShower.showDialog(builder.context, (InfoShowSceneDialog) builder.info);
        }
    }

    public View.OnClickListener createClickListener(Builder builder) {
        return new OfferClick(builder);
    }

    /**
     * Shows the offer once its ad has loaded; one for each entry, so that a second tap while the ad
     * loads offers nothing more.
     */
    private com.dcmobile.c offerListener(final Builder builder) {
        return new com.dcmobile.c() {
            @Override
            public void a(com.dcmobile.e loader) {
                UnlockTracker.recordSuccess();
                showOffer(builder);
            }

            @Override
            public void a(com.dcmobile.e loader, com.dcmobile.a error) {
                UnlockTracker.recordError(error.a());
            }

            @Override
            public void b(com.dcmobile.e loader) {
            }
        };
    }

    private void showOffer(Builder builder) {
        InfoUnlockCard card = UnlockCardInfoProvider.getCardInfo(builder.lockId);
        InfoUnlockDialog info = new InfoUnlockDialog();
        info.sceneActionType = 7;
        info.title = card.title;
        info.content = card.msg;
        info.dialogStyle = 4;
        UnlockInfoHelper.bindLockId(info, builder.lockId);
        show(builder.setType(TYPE_DIALOG).setInfo(info));
    }

    /**
     * Unlocks the feature of an offer whose ad has loaded; without that ad the lock stays.
     */
    public boolean unlock(String lockId) {
        if (lockId == null || this.adLoader.getAd(lockId) == null) {
            return false;
        }
        LockPrefs.setUnlocked(lockId);
        Builder offer;
        synchronized (this.offers) {
            offer = this.offers.remove(lockId);
        }
        StatisticsManager.getInstance().reportEvent("unlock_done", (offer == null ? null : offer.trace) + "_" + lockId);
        List<LockThemeListener> copy;
        synchronized (this.listeners) {
            copy = new ArrayList<LockThemeListener>(this.listeners);
        }
        for (LockThemeListener listener : copy) {
            listener.onLockChanged(lockId);
        }
        return true;
    }

    private class OfferClick implements View.OnClickListener {
        private final Builder builder;
        private final com.dcmobile.c listener;

        OfferClick(Builder builder) {
            this.builder = builder;
            this.listener = offerListener(builder);
        }

        @Override
        public void onClick(View v) {
            if (this.builder.clickListener != null) {
                this.builder.clickListener.onClick(v);
            }
            if (this.builder.enabled && adLoader.load(this.builder.lockId, this.listener) != null) {
                showOffer(this.builder);
            }
        }
    }

    public interface LockThemeListener {
        void onLockChanged(String lockId);
    }

    /**
     * Loads the offers' ads (the unlock placement of the native-ad network), one loader per lock.
     */
    public static class AdLoader {
        static final int PLACEMENT = 11718;
        private final Map<String, com.dcmobile.e> loaders = new HashMap<String, com.dcmobile.e>();
        private final Map<String, List<com.dcmobile.c>> waiting = new HashMap<String, List<com.dcmobile.c>>();

        /**
         * Returns the lock's loader when its ad has loaded already; otherwise starts a load, or joins
         * the one running for the lock, tells the listener its result, and returns null.
         */
        public synchronized com.dcmobile.e load(String lockId, com.dcmobile.c listener) {
            com.dcmobile.e loader = this.loaders.get(lockId);
            if (loader != null && loader.n() != null) {
                return loader;
            }
            List<com.dcmobile.c> targets = this.waiting.get(lockId);
            if (targets != null) {
                if (!targets.contains(listener)) {
                    targets.add(listener);
                }
                return null;
            }
            final String id = lockId;
            final com.dcmobile.c first = listener;
            targets = new ArrayList<com.dcmobile.c>();
            targets.add(listener);
            this.waiting.put(lockId, targets);
            loader = new com.dcmobile.e(FexApplication.getInstance(), PLACEMENT);
            this.loaders.put(lockId, loader);
            loader.a(new com.dcmobile.c() {
                @Override
                public void a(com.dcmobile.e l) {
                    for (com.dcmobile.c target : finished(id)) {
                        target.a(l);
                    }
                }

                @Override
                public void a(com.dcmobile.e l, com.dcmobile.a error) {
                    for (com.dcmobile.c target : finished(id)) {
                        target.a(l, error);
                    }
                }

                @Override
                public void b(com.dcmobile.e l) {
                    first.b(l);
                }
            });
            loader.f();
            return null;
        }

        private synchronized List<com.dcmobile.c> finished(String lockId) {
            return this.waiting.remove(lockId);
        }

        public synchronized com.dcmobile.f getAd(String lockId) {
            com.dcmobile.e loader = this.loaders.get(lockId);
            return loader == null ? null : loader.n();
        }
    }

    public static class Builder {
        Context context;
        int type;
        String lockId;
        TraceRoute trace;
        int sceneId;
        int sceneCode;
        String sceneName;
        InfoShowScene info;
        View.OnClickListener clickListener;
        boolean enabled = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setLockId(String lockId) {
            this.lockId = lockId;
            return this;
        }

        public Builder setTrace(TraceRoute trace) {
            this.trace = trace;
            return this;
        }

        public Builder setSceneId(int sceneId) {
            this.sceneId = sceneId;
            return this;
        }

        public Builder setSceneCode(int sceneCode) {
            this.sceneCode = sceneCode;
            return this;
        }

        public Builder setSceneName(String sceneName) {
            this.sceneName = sceneName;
            return this;
        }

        public Builder setInfo(InfoShowScene info) {
            this.info = info;
            return this;
        }

        /**
         * Told of the click on the unlock entry before the offer shows.
         */
        public Builder setOnClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Whether a click offers the unlock; a disabled entry only tells its click listener.
         */
        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }
}
