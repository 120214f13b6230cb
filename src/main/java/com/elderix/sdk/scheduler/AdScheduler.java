/*
 * Keeps registered ad views grouped by type name and, on a tick that runs on the main looper,
 * plays at most one ad per group. Each tick recomputes every ad's visible rectangle and ratio,
 * finishes ads that are not autoplay, not fully visible or covered by a sibling view, and picks
 * one candidate per group. Playback only switches when no ad has moved since the previous tick, so
 * nothing changes while the user is scrolling. addAd starts the tick, which re-posts itself every
 * 100 ms while some ad is visible on its window. setEnabled, setScreenOn and setScreenLocked post
 * their changes to the same handler, so those changes and the tick run on the same looper.
 */
package com.elderix.sdk.scheduler;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.ThreadUtils;

import app.filetask.RectAnchor;
import app.filetask.ViewableLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdScheduler {

    /**
     * Created on the context's main looper in the constructor; the tick and the posted setter
     * bodies all run on it.
     */
    private Handler handler = null;

    /**
     * At -1, hasObstruction returns false at once, so obstruction scanning stays off until
     * setScanDepth gives a depth of zero or more.
     */
    private int scanDepth = -1;
    private Map<String, List<BaseAdView>> groups = new HashMap<String, List<BaseAdView>>();
    /**
     * Holds at most one playing ad per group name. An entry is removed whenever that ad is
     * stopped, which lets the tick register a new one.
     */
    private Map<String, BaseAdView> playingAds = new HashMap<String, BaseAdView>();

    /**
     * Guards against posting the tick twice. addAd sets it; it is cleared when the tick stops
     * re-posting, fails, or the scheduler is disabled.
     */
    private boolean timerRunning = false;
    private boolean enabled = true;
    private boolean screenOn;
    private boolean screenLocked;

    private Iterator<String> groupIterator = null;
    private String currentGroup = null;
    /**
     * Only used to limit verbose tick logging to about once every 1500 ms.
     */
    private long lastTickTime = 0;
    /**
     * Last position seen for each instance key. The next tick compares against it to find out
     * whether anything is still moving.
     */
    private Map<Integer, RectAnchor> positions = new HashMap<Integer, RectAnchor>();
    /**
     * Maps a view to the instance keys it may overlap without counting as an obstruction. The keys
     * are weak, so an entry disappears once its view is garbage collected.
     */
    private WeakHashMap<View, HashSet<Integer>> friendObstructions;
    /**
     * Reused buffer for screen coordinates, so no array is allocated on each position or
     * obstruction check.
     */
    private int[] tempLocation;

    /**
     * Instance keys whose obstruction has already been logged through logVerboseTagged. This keeps
     * that log to one line per ad until removeAd clears the key.
     */
    private HashSet<Integer> reportedObstructions;


    private Runnable tickTask = new SafeTask() {

        @Override
        public void onError(Throwable t) {
            // Clearing the flag on failure lets the next addAd start the loop again instead of
            // leaving it marked as running.
            timerRunning = false;
            super.onError(t);
        }

        @Override
        public void execute() {
            // Math.abs keeps the throttle working if the wall clock moves backwards.
            final boolean verboseLogging = AppConfig.verboseLogging &&
                    Math.abs(System.currentTimeMillis() - lastTickTime) > 1500;
            if (verboseLogging) {
                lastTickTime = System.currentTimeMillis();
            }
            if (!canPlay()) {
                if (AppConfig.verboseLogging) {
                    Logger.logWarning("pauseAll enable["+enabled+"],screen on["+screenOn+"]"+
                            "screen locked["+screenLocked+"]");
                }

                // The tick is not re-posted here. After re-enabling or unlocking, only a later
                // addAd restarts the loop.
                timerRunning = false;
                stopAllPlaying();
            } else {

                groupIterator = groups.keySet().iterator();

                boolean hasAd = false;

                if (verboseLogging) {
                    Logger.logWarning("group size=[" + groups.size() + "]");
                }
                while (groupIterator.hasNext()) {
                    currentGroup = groupIterator.next();
                    List<BaseAdView> group = groups.get(currentGroup);
                    int size = group.size();
                    if (verboseLogging) {
                        Logger.logWarning("group[" + currentGroup + "] size=[" + size + "]");
                    }
                    if (size > 0) {
                        // update ad position
                        updateGroupPositions(currentGroup);

                        BaseAdView targetAd = null;
                        boolean allSettled = true;
                        // The loop walks the list from the end. When offsets and format indexes
                        // tie, the ad found first is kept, so the ad added last wins.
                        for (int i=size-1; i>=0; i--) {
                            BaseAdView ad = group.get(i);
                            if (ad.getPlayState() != null) {
                                RectAnchor position = ad.getPlayState();

                                // check whether every ad kept its last position
                                if (allSettled && positions.containsKey(ad.getInstanceKey())) {
                                    RectAnchor lastPosition = positions.get(ad.getInstanceKey());
                                    if (!lastPosition.equals(position)) {
                                        allSettled = false;
                                    }
                                }

                                // An ad that fails any check is finished right away, even during
                                // scrolling, and cannot become the target.
                                if (ad.isAutoPlay() && ad.isFullyVisible() && !hasObstruction(ad.getAdContainer(), ad.getInstanceKey(), position.touchRect, friendObstructions, scanDepth)) {
                                    // A candidate replaces the current target if its visible ratio
                                    // is larger, or if the target's format index is larger than
                                    // the candidate's. For example, a target at offset 0.5 is
                                    // replaced by an ad at 0.8. An ad at 0.3 with a lower format
                                    // index also replaces it.
                                    if (targetAd == null
                                            || targetAd.getPlayState()==null
                                            || targetAd.getPlayState().offset < position.offset
                                            || targetAd.getFormatIndex() > ad.getFormatIndex()) {
                                        if (verboseLogging) {
                                            if (targetAd!=null && targetAd.getPlayState()!=null) {
                                                if (targetAd.getPlayState().offset < position.offset) {
                                                    Logger.logWarning("group["+ currentGroup +"] change from=[" + targetAd.getInstanceKey() + "][" + targetAd.getPlayState().offset + "] to " +
                                                            "[" + ad.getInstanceKey() + "][" + position.offset + "]");

                                                } else {
                                                    Logger.logWarning("group["+ currentGroup +"] change from=[" + targetAd.getInstanceKey() + "][" + targetAd.getFormatIndex() + "] to " +
                                                            "[" + ad.getInstanceKey() + "][" + ad.getFormatIndex() + "]");

                                                }
                                            }
                                        }
                                        targetAd = ad;
                                    }
                                } else {
                                    if (verboseLogging) {
                                        Logger.logWarning("group["+currentGroup+"] ad=["+ad.getInstanceKey()+"] stop");
                                    }
                                    ad.finishPlayback();
                                }
                            }
                        }

                        // If any ad moved since the last tick, the current playback is left as it
                        // is and the choice waits for a later tick.
                        if (allSettled) {
                            if (targetAd != null) {
                                if (verboseLogging) {
                                    Logger.logWarning("group["+currentGroup+"], playAd=["+targetAd.getInstanceKey()+"] isStarted["+ targetAd.isShowing()+"]");
                                }

                                BaseAdView playingAd = getPlayingAd(currentGroup);
                                // The old ad is stopped and its entry removed first, so the put
                                // below can register the new target.
                                if (playingAd!=null && !playingAd.equals(targetAd)) {
                                    stopPlayingAd(currentGroup, playingAd.getInstanceKey());
                                }

                                // When the target is already the playing ad, the entry exists and
                                // nothing is replaced.
                                if (!playingAds.containsKey(currentGroup)) {
                                    playingAds.put(currentGroup, targetAd);
                                }
                                if (!targetAd.isShowing()) {
                                    targetAd.start();
                                }

                            } else {
                                if (verboseLogging) {
                                    Logger.logWarning("group["+ currentGroup +"], no scrolling and no ad");
                                }
                                stopGroup(currentGroup);
                            }
                        }

                         // Runs even while ads are still moving, so the chosen ad's state stays
                         // current during scrolling.
                         if (targetAd!=null) {
                             targetAd.refreshState();
                         }

                        // resume visible ads, pause the rest
                        for (int i = 0; i < size; i++) {
                            BaseAdView ad = group.get(i);
                            if (ad.getPlayState() != null) {
                                // An ad must have some visible ratio and be in the viewport to
                                // resume. A position of zero ratio pauses it.
                                if (ad.getPlayState().offset > 0 && ad.isInViewport()) {
                                    ad.resume();
                                } else {
                                    ad.pause();
                                }

                                // save last position
                                positions.put(ad.getInstanceKey(), ad.getPlayState());
                            }
                        }

                        hasAd = true;

                    } else {
                        if (verboseLogging) {
                            Logger.logWarning("pause group["+currentGroup+"]");
                        }
                        stopGroup(currentGroup);
                    }
                }


                if (verboseLogging) {
                    Logger.logWarning("size="+ groups.size());
                }

                // hasAd is true as soon as one group has ads. The loop continues only if some ad
                // is also visible on its window. Otherwise the flag is cleared so addAd can
                // restart it.
                if (hasAd && hasPendingAd()) {
                    handler.postDelayed(tickTask, 100L);
                } else {
                    timerRunning = false;
                    if (AppConfig.verboseLogging) {
                        Logger.logWarning("stop has ad " + hasAd );
                    }
                }

                if (verboseLogging) {
                    Logger.logWarning("time=" + (System.currentTimeMillis() - lastTickTime));
                }
            }
        }
    };



    /**
     * The initial screen-on and lock state are read here. Later changes come from setScreenOn and
     * setScreenLocked.
     */
    public AdScheduler(Context context) {
        handler = new CallbackHandler(context.getMainLooper());

        friendObstructions = new WeakHashMap<View, HashSet<Integer>>();
        reportedObstructions = new HashSet<Integer>();

        tempLocation = new int[2];

        updateScreenState(context);
    }

    private BaseAdView getPlayingAd(String typeName){
        if(playingAds.containsKey(typeName)){
            return playingAds.get(typeName);
        }
        return null;
    }

    private void updateScreenState(Context context) {
        screenOn = ThreadUtils.isScreenOn(context);
        screenLocked = ThreadUtils.isScreenLocked(context);
    }

    /**
     * Stops the group's playing ad only if it has this instance key. Removing an ad that is not
     * playing leaves the group's playback alone.
     */
    private void stopPlayingAd(String typeName, int key){
        if(playingAds.containsKey(typeName) && playingAds.get(typeName).getInstanceKey() == key){
            if(AppConfig.verboseLogging) {
                Logger.logWarning("pause [" + playingAds.get(typeName).getInstanceKey() + "] [" + key + "]");
            }
            playingAds.get(typeName).stop();
            playingAds.remove(typeName);
        }
    }

    private boolean canPlay() {
        if (!enabled || !screenOn || screenLocked) {
            return false;
        }

        return true;
    }

    private void stopGroup(String groupName) {
        if (playingAds.containsKey(groupName)) {
            playingAds.get(groupName).stop();
            playingAds.remove(groupName);
        }
    }

    /**
     * Returns true at the first ad visible on its window in any group, and false when there are no
     * groups.
     */
    private boolean hasPendingAd() {
        Iterator<String> iterator = groups.keySet().iterator();
        while (iterator.hasNext()) {
            List<BaseAdView> group = groups.get(iterator.next());
            Iterator<BaseAdView> iConfig = group.iterator();
            while (iConfig.hasNext()) {
                if (iConfig.next().isVisibleOnWindow()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Stores the result on the ad as its play state as well as returning it. A hidden container or
     * a missing visible rectangle sets the play state to null, which makes the tick skip that ad.
     */
    private RectAnchor updateAdPosition(BaseAdView ad) {

        if (ad == null)
            return null;

        ViewableLayout container = ad.getAdContainer();
        if (ThreadUtils.isHidden(container)){
            ad.setPlayStateInfo((RectAnchor) null);
            return null;
        }

        Rect rect = ThreadUtils.getVisibleRect(container);
        if (rect == null) {
            ad.setPlayStateInfo((RectAnchor) null);
            return null;
        }

        RectAnchor position = new RectAnchor();
        position.clipRect = rect;
        // The offset is the visible ratio of the container over its clip rectangle. The tick
        // compares it when choosing an ad and checks that it is above zero before resuming.
        position.offset = ThreadUtils.getVisibleRatio(container, position.clipRect);
        position.touchRect = ThreadUtils.getScreenRect(container, tempLocation);

        ad.setPlayStateInfo(position);

        return position;
    }

    private void stopAllPlaying() {
        // copy the keys, stopGroup removes entries from playingAds
        Iterator iterator = new ArrayList<String>(playingAds.keySet()).iterator();

        while(iterator.hasNext()) {
            // The group is looked up through the ad's own type name. It matches the map key
            // because ads are grouped by getTypeName in addAd.
            String key = playingAds.get(iterator.next()).getTypeName();
            stopGroup(key);
        }
    }

    private void updateGroupPositions(String groupName) {
        if (groups.containsKey(groupName)) {
            List<BaseAdView> group = groups.get(groupName);
            for (int i=0; i<group.size(); i++) {
                updateAdPosition(group.get(i));
            }
        }
    }

    /**
     * Only pauses the ads; playingAds entries stay in place, so the tick can stop or resume them
     * later.
     */
    private void pauseAllAds() {
        Iterator iterator = groups.keySet().iterator();

        while(iterator.hasNext()) {
            List<BaseAdView> list =  groups.get(iterator.next());
            for(int i = 0; i < list.size(); i++) {
                list.get(i).pause();
            }
        }
    }

    void setScanDepth(int depth) {
        scanDepth = depth;
    }

    /**
     * Posted to the handler so the change is ordered with the tick. Enabling only re-reads the
     * screen state and does not restart the tick. Disabling cancels a pending tick and stops every
     * playing ad.
     */
    void setEnabled(final Context context, final boolean enabled) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AdScheduler.this.enabled != enabled) {
                    AdScheduler.this.enabled = enabled;
                    if (AdScheduler.this.enabled) {
                        updateScreenState(context);
                    } else {
                        handler.removeCallbacks(tickTask);
                        timerRunning = false;
                        stopAllPlaying();
                    }

                    if (AppConfig.verboseLogging) {
                        Logger.logWarning("is enable [" + AdScheduler.this.enabled + "]");
                    }
                }
            }
        });
    }

    /**
     * A view may be registered for several instance keys. hasObstruction skips it only for ads
     * whose key is in its set.
     */
    public void addFriendObstruction(View view, int instanceKey) {
        HashSet<Integer> instances = null;

        if (friendObstructions.containsKey(view)) {
            instances = friendObstructions.get(view);
        } else {
            instances = new HashSet<Integer>();
            friendObstructions.put(view, instances);
        }
        instances.add(instanceKey);

        if (AppConfig.verboseLogging) {
            Logger.logWarning("add friend obstruction view for " + instanceKey + ", " + view.toString());
        }
    }

    public void addAd(BaseAdView ad) {
        try {
            // While disabled, new ads are dropped, not queued. An ad added during that time is
            // never scheduled unless it is added again.
            if (!enabled) return;

            int key = ad.getInstanceKey();
            String groupName = ad.getTypeName();
            List<BaseAdView> group = null;
            if (groups.containsKey(groupName)) {
                group = groups.get(groupName);
            } else {
                group = new ArrayList<BaseAdView>();
                groups.put(groupName, group);
            }

            // The position is computed and stored now, so the first tick already has a baseline to
            // compare against.
            RectAnchor position = updateAdPosition(ad);

            // indexOf uses equals, so adding the same ad again only refreshes its stored position.
            if (group.indexOf(ad) == -1) {
                group.add(ad);
                if (AppConfig.verboseLogging) {
                    Logger.logWarning("add [" + key + "] " + timerRunning);
                }
            }

            if (position != null) {
                positions.put(key, position);
            } else {
                positions.remove(key);
            }

            // The first tick runs 100 ms after the first ad is added, and any later tick once the
            // loop has stopped.
            if (!timerRunning) {
                timerRunning = true;
                handler.postDelayed(tickTask, 100L);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    void setScreenLocked(final boolean locked) {
        // enabled is checked again inside the posted runnable because setEnabled may have disabled
        // the scheduler before it runs.
        if (!enabled) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!enabled) return;

                if (AppConfig.verboseLogging) {
                    Logger.logWarning("is screen locked ["+locked+"]");
                }

                screenLocked = locked;
            }
        });
    }

    // Checks the siblings drawn above the view, then walks up the parents up to the given depth.
    boolean hasObstruction(View child, int instanceKey, Rect touchRect, WeakHashMap<View, HashSet<Integer>> exclusives, int depth) {
        // Each recursive call lowers depth by one and stops below zero. With depth 1, siblings
        // above the container are checked, then siblings above its parent.
        if (depth < 0)
            return false;

        // Rect.intersect overwrites the rect with the intersection. Working on a copy keeps the
        // ad's stored touchRect unchanged.
        Rect rect = new Rect(touchRect.left, touchRect.top, touchRect.right, touchRect.bottom);
        if (AppConfig.verboseLogging) {
            Logger.logWarning("[" + instanceKey + "] scan depth " + depth);
        }
        try {
            ViewParent parent = child.getParent();
            if (parent instanceof ViewGroup == false) {
                return false;
            }
            ViewGroup contentView = (ViewGroup) parent;
            int index = contentView.indexOfChild(child);
            final int count = contentView.getChildCount();
            // Only children after the view's index are examined, since with the default drawing
            // order those are drawn over it.
            boolean hasNext = index + 1 < count;
            if (hasNext) {
                for (int nextIndex = index + 1; nextIndex < count; ++nextIndex) {
                    View next = contentView.getChildAt(nextIndex);
                    if (exclusives.containsKey(next) && exclusives.get(next).contains(instanceKey)) {
                        if (AppConfig.verboseLogging) {
                            Logger.logWarning("find friend obstruction view[" + next + "] for " + instanceKey);
                        }
                        continue;
                    }
                    // Hidden siblings are skipped, so they never count as covering the ad.
                    if (ThreadUtils.isHidden(next))
                        continue;
                    if (rect.intersect(ThreadUtils.getScreenRect(next, tempLocation))) {
                        if (AppConfig.verboseLogging) {
                            Logger.logWarning("find obstruction view[" + next + "] for " + instanceKey);
                        }
                        if (!reportedObstructions.contains(instanceKey)) {
                            Logger.logVerboseTagged(Logger.tag, "find obstruction view[" + next + "] for " + instanceKey + " scan depth " + depth, new Object[0]);
                            reportedObstructions.add(instanceKey);
                        }
                        return true;
                    }
                }
            }
            if (!(parent instanceof View)) {
                return false;
            }
            // The original touchRect is passed on, so each level starts from the full ad rectangle
            // and not from a clipped one.
            return hasObstruction((View)parent, instanceKey, touchRect, exclusives, depth - 1);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Turning the screen off re-reads the lock state and pauses every ad. Turning it on only
     * updates the flag, and playback waits for the tick.
     */
    void setScreenOn(final Context context, final boolean on) {
        if (!enabled) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!enabled || screenOn == on) return;

                screenOn = on;
                if (!screenOn) {
                    screenLocked = ThreadUtils.isScreenLocked(context);
                    pauseAllAds();
                }

                if (AppConfig.verboseLogging) {
                    Logger.logWarning("is screen on ["+screenOn+"] is screen locked ["+screenLocked+"]");
                }
            }
        });
    }

    /**
     * The ad is stopped if it was playing, then taken out of its group. A group left empty is
     * dropped. Its stored position and reported-obstruction mark are also cleared, so re-adding it
     * starts fresh.
     */
    public void removeAd(BaseAdView ad) {

        try {
            int key = ad.getInstanceKey();
            reportedObstructions.remove(key);
            String groupName = ad.getTypeName();

            stopPlayingAd(groupName, key);

            if (groups.containsKey(groupName)) {
                List<BaseAdView> group = groups.get(groupName);
                group.remove(ad);
                if (AppConfig.verboseLogging) {
                    Logger.logWarning("remove [" + key + "]");
                }

                // remove group from list
                if (group.size() == 0) {
                    groups.remove(groupName);
                }
            }

            positions.remove(Integer.valueOf(ad.getInstanceKey()));

            ad.pause();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    @Override
    public String toString() {
        StringBuilder sb =  new StringBuilder();

        sb.append("=====================").append("\n");
        sb.append("mIsTimerRunning[").append(timerRunning).append("]").append("\n");
        sb.append("screen on      [").append(screenOn).append("]").append("\n");
        sb.append("screen locked  [").append(screenLocked).append("]").append("\n");
        if(playingAds != null) {
            sb.append("PlayingAd :    [").append("\n");
            Iterator<String> iterator = playingAds.keySet().iterator();
            while (iterator.hasNext()) {
                BaseAdView ad = playingAds.get(iterator.next());
                sb.append("\t").append(ad).append(ad.getPlayState()).append("\n");
            }
            sb.append("]").append("\n");
        }
        sb.append("size           [").append(groups.size()).append("]").append("\n");
        if (groups.size() > 0) {
            sb.append("[").append("\n");
            Iterator<String> iterator = groups.keySet().iterator();
            {
                while (iterator.hasNext()) {
                    List<BaseAdView> ads =  groups.get(iterator.next());
                    for(int i=0; i<ads.size(); i++) {
                        BaseAdView ad = ads.get(i);
                        sb.append("\t").append(ad).append("inParent["+ad.getAdContainer().isInParent()+"]")
                                .append(ad.getPlayState())
                                .append("\n");
                    }
                }
            }
            sb.append("]").append("\n");
        }

        sb.append("=====================").append("\n");

        return sb.toString();
    }
}
