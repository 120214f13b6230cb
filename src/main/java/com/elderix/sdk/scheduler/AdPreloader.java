/*
 * Takes ad serve and preload requests for placements and either answers them at once or parks them
 * until a matching ad becomes ready. serveAsync and blockingServeSync go through serveWhenIdle,
 * which may defer the work on delayScheduler while the session is idle, into serveNow. serveNow
 * asks ServingPolicy for a READY unit and hands back a copy with adjusted dismiss time; when a
 * blocking group has nothing ready, it parks a RequestContext in groupMap under the generated
 * group name and schedules a deadline task on preloadScheduler. PRELOAD events park preload
 * holders the same way through processPreloadRequest, preloadBatch and preloadInternal. When the
 * scheduler reports a ready profile, serveAdToHolder passes it to waiting holders, and
 * processPending retries holders whose deadline passed. groupMap is shared state, is locked by
 * synchronizing on the map itself, and must be supplied through setGroupMap before any request
 * path runs.
 */
package com.elderix.sdk.scheduler;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;

import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.config.DeliveryConfig;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.config.setting.DismissSetting;
import com.elderix.sdk.model.AdGroup;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.CacheEntry;
import com.elderix.sdk.model.GroupConfig;
import com.elderix.sdk.model.GroupType;
import com.elderix.sdk.model.GroupLock;
import com.elderix.sdk.model.PricingModel;
import com.elderix.sdk.model.RequestContext;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.format.DisplayMode;
import com.elderix.sdk.model.format.CreativeFormat;
import com.elderix.sdk.model.setting.SettingKey;
import com.elderix.sdk.media.AssetUtils;
import com.elderix.sdk.util.MediaFiles;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.torrobex.sdk.InternalRequestInfo;

import app.filetask.BitmapCache;
import app.filetask.GroupMapProvider;
import app.filetask.ProfileListener;
import app.filetask.ScheduledTask;
import app.filetask.ServeCallback;
import app.filetask.ServeParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Acts in three roles at once. It handles the event types in subscribedEvents, receives profile
 * notifications from the EventScheduler, and exposes the pending-holder map back to that
 * scheduler.
 */
public class AdPreloader
  implements EventDispatcher.EventListener, ProfileListener, GroupMapProvider
{
  /**
   * Written by blockingServeSync's callback and read right after serveWhenIdle returns, both under
   * this object's lock, so it carries that call's result only because the callback runs before
   * serveWhenIdle returns.
   */
  private AdUnit lastPreloadedAd = null;
  /**
   * Maps a generated group name to the requests still waiting for an ad in that group. It is null
   * until setGroupMap runs, and the request paths synchronize on it.
   */
  private Map<String, ExpiringItemList> groupMap;
  /**
   * Cleared on SDK_SHUT_DOWN and not set again in this class. After that every serve or preload
   * entry reports code 8, onEvent ignores events, and the scheduler setters do nothing.
   */
  private boolean enabled = true;
  /**
   * Supplies the Context, profile storage, idle state and active-unit count, and receives the
   * events this class emits.
   */
  private EventScheduler adSession = null;
  /**
   * Holds the holder deadline tasks and the follow-up serve tasks. When it is null, those tasks
   * are not scheduled and parked holders stay in groupMap until they are served, cancelled or
   * flushed.
   */
  private DelayedTaskQueue preloadScheduler = null;
  private CacheStore sdkConfig = null;
  private ServingPolicy servingPolicy = null;
  /**
   * Holds serves and preload batches deferred while the session is idle. cancelAll empties it on
   * shutdown and when a config update finishes.
   */
  private DelayedTaskQueue delayScheduler = null;
  /**
   * Keys of units whose assets serveNow has already checked on disk this session. It is cleared at
   * session end, so each unit is checked at most once per session.
   */
  private Set<String> servedCampaignIds = new HashSet();
  private BitmapCache assetLoader = null;
  /**
   * getEventTypes returns exactly these types, and onEvent has a case for each of them.
   */
  private final EventDispatcher.EventType[] subscribedEvents = { EventDispatcher.EventType.SESSION_START, EventDispatcher.EventType.SESSION_END, EventDispatcher.EventType.DATA_PH_CFG_CHANGED, EventDispatcher.EventType.DATA_ADLIST_CHANGED, EventDispatcher.EventType.DATA_AD_SOURCE_CONFIG_CHANGED, EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED, EventDispatcher.EventType.SDK_SHUT_DOWN, EventDispatcher.EventType.CONFIG_UPDATE_FINISH, EventDispatcher.EventType.PRELOAD };

  /**
   * Registers this object with the scheduler as its profile listener and as its group-map
   * provider, so onProfileEvent and getPendingGroups can be called back from then on. groupMap is
   * left null for setGroupMap to fill.
   */
  public AdPreloader(EventScheduler eventScheduler, CacheStore cacheStore, BitmapCache bitmapCache)
  {
    this.groupMap = null;
    this.adSession = eventScheduler;
    this.sdkConfig = cacheStore;
    this.servingPolicy = new ServingPolicy(this.sdkConfig);
    this.assetLoader = bitmapCache;
    this.adSession.setProfileListener(this);
    this.adSession.setAssetCache(this);
  }

  /**
   * Uses the monotonic clock that counts time since boot, so wall-clock changes cannot shift a
   * deadline. For example, a delay of 15000 at an elapsed time of 100000 gives 115000, which the
   * tasks' isDue compares against the same clock.
   */
  private long elapsedDeadline(long delay)
  {
    return SystemClock.elapsedRealtime() + delay;
  }

  /**
   * Returns 0 when there is no serving config. A 0 timeout makes the follow-up serve task fall due
   * at once.
   */
  private long getPlacementTimeout(String groupName)
  {
    long timeout = 0L;
    if (this.sdkConfig.getServingConfig() != null)
      timeout = this.sdkConfig.getServingConfig().getServeTimeout(groupName);
    return timeout;
  }

  /**
   * Returns null for a null unit or one that is not cloneable. Otherwise it builds a fresh unit
   * from a JSON round-trip and, for non-video creatives that have a group with a dismiss setting,
   * writes the setting's dismiss time into the copy's effect_setting. If building the copy throws,
   * it logs the error and returns the original unit. It locks on the unit so two copies are never
   * taken from it at the same moment.
   */
  private AdUnit adjustDismissTime(AdGroup adGroup, AdUnit adUnit)
  {
    if (adUnit == null)
      return null;
    synchronized (adUnit)
    {
      if (!adUnit.isCloneable())
        return null;
      long createTime = System.currentTimeMillis();
      AdUnit copy = null;
      try
      {
        // Parsing the serialized text gives an independent JSON tree, so edits to effect_setting
        // never reach the original unit.
        JSONObject json = new JSONObject(adUnit.getJson().toString());
        if ((!CreativeFormat.isVideo(adUnit.getFormat())) && (adGroup != null))
        {
          ServingConfig servingConfig = SdkManager.getInstance(getContext()).getServingConfig();
          if (servingConfig != null)
          {
            DismissSetting dismissSetting = servingConfig.getDismissSetting(adGroup.getName());
            if (dismissSetting != null)
            {
              long dismissTime = dismissSetting.getDismissTime();
              String[] formats = dismissSetting.getFormats();
              boolean video = CreativeFormat.isVideo(adUnit.getFormat());
              // The outer check already excludes video, so only an "IMAGE" entry can match here.
              // For formats ["VIDEO","IMAGE"] and an image creative, index 0 fails, index 1
              // matches, the time is written and the loop stops.
              for (int i = 0; i < formats.length; i++)
              {
                // the first format entry matching the creative decides the dismiss time
                if (((formats[i].equals("VIDEO")) && (video)) || ((formats[i].equals("IMAGE")) && (!video)))
                {
                  try
                  {
                    // If the JSON has no effect_setting object, optJSONObject gives null and the
                    // resulting exception is swallowed, so the copy is still built without a
                    // dismiss time.
                    json.optJSONObject("effect_setting").put(SettingKey.DISMISS_TIME.toString().toLowerCase(), dismissTime);
                  }
                  catch (Exception ignored)
                  {
                  }
                  break;
                }
              }
            }
          }
        }
        copy = AdUnit.fromJson(json);
        // The copy is stamped with the time copying began, not the original's creation time.
        copy.setCreateTime(createTime);
        copy.setExtras(adUnit.getExtras());
        copy.setServeContext(adUnit.getServeContext());
        if (!adUnit.isReusable())
          adUnit.setReusable(false);
      }
      catch (Exception e)
      {
        Logger.logException(e);
      }
      // When parsing or fromJson fails, copy stays null and the caller gets the original unit.
      if (copy != null)
        return copy;
      return adUnit;
    }
  }

  /**
   * Resolves the placement to its group through SdkManager, then copies as above. An unknown
   * placement gives a null group, so the dismiss time is left untouched.
   */
  private AdUnit adjustDismissTime(String placement, AdUnit adUnit)
  {
    return adjustDismissTime(SdkManager.getInstance(getContext()).getPlacementConfig(placement), adUnit);
  }

  /**
   * Schedules a follow-up serve task for the unit, keyed by the unit's key, at the group's serve
   * timeout. Nothing is scheduled when the queue or cache store is missing, when pricing is CPD or
   * CPH, or when the timeout is 0. Without a group or serving config the timeout stays at 15000
   * ms.
   */
  private void adjustDismissTime(String placement, AdUnit adUnit, String groupKey)
  {
    AdGroup adGroup = SdkManager.getInstance(getContext()).getPlacementConfig(placement);
    if ((this.preloadScheduler == null) || (this.sdkConfig == null))
      return;
    PricingModel pricingModel = adUnit.getPricingModel();
    if ((pricingModel == PricingModel.CPD) || (pricingModel == PricingModel.CPH))
      return;
    long timeout = 15000L;
    if ((adGroup != null) && (this.sdkConfig.getServingConfig() != null))
      timeout = this.sdkConfig.getServingConfig().getServeTimeout(adGroup.getName());
    if (timeout == 0L)
      return;
    this.preloadScheduler.schedule(createServeTask(adUnit, elapsedDeadline(timeout), groupKey));
  }

  /**
   * Builds a task that runs once its deadline passes. It re-reads the unit from storage by key and
   * does nothing if the unit is gone. If any asset is missing from the cache, the unit is reset to
   * need a creative; otherwise it is offered to a waiting holder through serveAdToHolder with the
   * given group key.
   */
  private ScheduledTask createServeTask(final AdUnit adUnit, final long deadline, final String groupKey)
  {
    return new ScheduledTask()
    {
      @Override
      public void run()
      {
        AdUnit storedUnit = AdPreloader.this.adSession.getStorage().getProfileByKey(adUnit.getKey());
        if (storedUnit == null)
          return;
        if (!MediaFiles.isAllCached(AdPreloader.this.getContext(), storedUnit.getAssets()))
        {
          AdPreloader.this.markNeedCreative(storedUnit.getKey(), null);
          return;
        }
        AdPreloader.this.serveAdToHolder(storedUnit, groupKey);
      }

      @Override
      public boolean isDue(long now)
      {
        // The task is due once now reaches the deadline. With a deadline of 115000, a now of
        // 114999 gives -1 and is not due, while 115000 gives 0 and is due.
        return now - getDeadline() >= 0L;
      }

      @Override
      public long getDeadline()
      {
        return deadline;
      }

      @Override
      public String getKey()
      {
        return adUnit.getKey();
      }
    };
  }

  /**
   * Keyed by the holder's request id, so syncGroupIntent can cancel it with cancelByKey. When the
   * deadline passes, it hands the expired holder to processPending.
   */
  private ScheduledTask createPlacementTask(final String groupKey, final String requestKey, final long deadline)
  {
    return new ScheduledTask()
    {
      @Override
      public void run()
      {
        AdPreloader.this.processPending(groupKey, getKey());
      }

      @Override
      public boolean isDue(long now)
      {
        return now - getDeadline() >= 0L;
      }

      @Override
      public long getDeadline()
      {
        return deadline;
      }

      @Override
      public String getKey()
      {
        return requestKey;
      }
    };
  }

  /**
   * Requires groupMap to be set. If groupKey is already a key in the map, it is returned.
   * Otherwise each map key is decoded into audience tags, and the first key whose tags match one
   * of the unit's tag groups wins, in the map's iteration order. It returns null when nothing
   * matches.
   */
  private String findGroupKey(AdUnit adUnit, String groupKey)
  {
    if ((groupKey != null) && (this.groupMap.containsKey(groupKey)))
      return groupKey;
    for (String key : this.groupMap.keySet())
    {
      List audienceTags = InternalRequestInfo.retrieveAudienceTags(key);
      if (audienceTags != null)
      {
        Set tagSet = new HashSet();
        tagSet.addAll(audienceTags);
        if (AssetUtils.matchesAnyTagGroup(adUnit.getTagGroup(), tagSet))
          return key;
      }
    }
    return null;
  }

  /**
   * Fails every waiting ServeCallback with errorCode and then empties the whole map. Runs only on
   * shutdown, with code 7.
   */
  private void flushWaitingHolder(int errorCode)
  {
    if (this.groupMap == null)
      return;
    synchronized (this.groupMap)
    {
      for (String key : this.groupMap.keySet())
      {
        ExpiringItemList holders = this.groupMap.get(key);
        if (holders != null)
        {
          // Copies the holders first so removeItem never changes the list that the loop is
          // walking.
          List<RequestContext> requests = new ArrayList();
          for (RequestContext request : holders.getItems())
            requests.add(request);
          for (RequestContext request : requests)
          {
            if ((request.getPayload() instanceof ServeCallback))
              ((ServeCallback)request.getPayload()).onError(null, errorCode);
            holders.removeItem(request);
          }
        }
      }
      this.groupMap.clear();
    }
  }

  /**
   * Runs the same gates as serveNow, in this order: disabled gives 8, no serving config 12,
   * serving disabled 11, not initialized 4, no group config 5, unknown placement or unnamed group
   * 6, low storage 13. If all pass, it parks a preload holder with a deadline task. It never
   * selects an ad itself; holders are filled later by serveAdToHolder.
   */
  private void preloadInternal(String placement, int preloadCount, int isInternal, long timeout, InternalRequestInfo requestInfo, ServeCallback callback)
  {
    if (!this.enabled)
    {
      callback.onError(null, 8);
      return;
    }
    if (this.sdkConfig.getServingConfig() == null)
    {
      callback.onError(null, 12);
      return;
    }
    if (!this.sdkConfig.getServingConfig().isEnabled())
    {
      callback.onError(null, 11);
      return;
    }
    if (!this.sdkConfig.isInitialized())
    {
      callback.onError(null, 4);
      return;
    }
    if (this.sdkConfig.getGroupConfig() == null)
    {
      callback.onError(null, 5);
      return;
    }
    AdGroup adGroup = this.sdkConfig.getPlacement(placement);
    if ((adGroup == null) || (adGroup.getName() == null))
    {
      callback.onError(null, 6);
      return;
    }
    requestInfo.setPlacementGroupName(adGroup.getName());
    // The pre-roll cue tag is added at most once, and only for non-internal instream-video
    // requests. This happens before generateGroupName so the group name is computed from the
    // updated tag list.
    if ((adGroup.getGroup() == GroupType.INSTREAM_VIDEO) && (isInternal == 0))
    {
      String cueTag = "CE_CUE_POINT" + ":" + "PREROLL";
      List tags = requestInfo.getTagList();
      if (tags == null)
      {
        tags = new ArrayList();
        tags.add(cueTag);
        requestInfo.setTagList(tags);
      }
      else if (!tags.contains(cueTag))
      {
        tags.add(cueTag);
      }
    }
    requestInfo.setGroupName(InternalRequestInfo.generateGroupName(requestInfo));
    // Free space is enforced only when ServingPolicy says the group needs storage.
    if ((!StorageManager.hasFreeSpace(getContext(), this.sdkConfig.getServingConfig().getMinFreeSpace())) && (this.servingPolicy.requiresStorage(adGroup.getName())))
    {
      callback.onError(null, 13);
      return;
    }
    synchronized (this.groupMap)
    {
      String groupKey = requestInfo.getGroupName();
      if (!this.groupMap.containsKey(groupKey))
        this.groupMap.put(groupKey, new ExpiringItemList());
      long deadline = elapsedDeadline(timeout);
      ExpiringItemList holders = this.groupMap.get(groupKey);
      RequestContext request = new RequestContext();
      // The "preload_" id is also the key of this holder's deadline task, which is how
      // processPending finds it when the deadline passes.
      request.setPlacementId("preload_" + placement);
      request.setPayload(callback);
      request.setPlacement(placement);
      request.setPreloadCount(preloadCount);
      // Because the holder is marked loaded, processPending drops it on expiry without trying
      // another serve.
      request.setLoaded(true);
      request.setRequestInfo(requestInfo);
      request.setEndTime(deadline);
      holders.addItem(request);
      if (this.preloadScheduler != null)
        this.preloadScheduler.schedule(createPlacementTask(groupKey, request.getPlacementId(), deadline));
    }
  }

  /**
   * Defers the serve only when the session is idle, the timeout is positive and a delay queue
   * exists; otherwise it serves at once. The deferred task passes on whatever time is left. With a
   * timeout of 5000 and a run 5200 ms later, remaining is -200, so serveNow gets timeout 0 and
   * timedOut true and reports 9 instead of 2 on a miss. With 3000 ms elapsed, 2000 is passed on.
   * reset() is called on both paths.
   */
  private void serveWhenIdle(final String requestKey, final String placement, final int index, final ServeCallback callback, final ServeParams serveParams, final long timeout, final InternalRequestInfo requestInfo, final boolean rerun)
  {
    if (!this.enabled)
    {
      callback.onError(null, 8);
      return;
    }
    if ((this.adSession.isIdle()) && (timeout > 0L) && (this.delayScheduler != null))
    {
      final long scheduledAt = SystemClock.elapsedRealtime();
      final long deadline = elapsedDeadline(timeout);
      this.delayScheduler.schedule(new ScheduledTask()
      {
        @Override
        public void run()
        {
          long remaining = timeout - (SystemClock.elapsedRealtime() - scheduledAt);
          if (remaining <= 0L)
          {
            AdPreloader.this.serveNow(requestKey, placement, index, callback, serveParams, 0L, requestInfo, rerun, true);
            return;
          }
          AdPreloader.this.serveNow(requestKey, placement, index, callback, serveParams, remaining, requestInfo, rerun, false);
        }

        @Override
        public boolean isDue(long now)
        {
          return now - getDeadline() >= 0L;
        }

        @Override
        public long getDeadline()
        {
          return deadline;
        }

        @Override
        public String getKey()
        {
          return requestKey;
        }
      });
      this.adSession.reset();
      return;
    }
    this.adSession.reset();
    serveNow(requestKey, placement, index, callback, serveParams, timeout, requestInfo, rerun, false);
  }

  /**
   * Applies the same gate checks and codes as preloadInternal, then runs the selection loop below.
   * If nothing is served and the group is blocking with a positive timeout, the request is parked
   * and the callback is left for serveAdToHolder or processPending to call. Otherwise it may emit
   * a request event and reports 9 when timedOut, else 2.
   */
  private void serveNow(String requestKey, String placement, int index, ServeCallback callback, ServeParams serveParams, long timeout, InternalRequestInfo requestInfo, boolean rerun, boolean timedOut)
  {
    if (!this.enabled)
    {
      callback.onError(null, 8);
      return;
    }
    if (this.sdkConfig.getServingConfig() == null)
    {
      callback.onError(null, 12);
      return;
    }
    if (!this.sdkConfig.getServingConfig().isEnabled())
    {
      callback.onError(null, 11);
      return;
    }
    if (!this.sdkConfig.isInitialized())
    {
      callback.onError(null, 4);
      return;
    }
    if (this.sdkConfig.getGroupConfig() == null)
    {
      callback.onError(null, 5);
      return;
    }
    AdGroup adGroup = this.sdkConfig.getPlacement(placement);
    if ((adGroup == null) || (adGroup.getName() == null))
    {
      callback.onError(null, 6);
      return;
    }
    if ((!StorageManager.hasFreeSpace(getContext(), this.sdkConfig.getServingConfig().getMinFreeSpace())) && (this.servingPolicy.requiresStorage(adGroup.getName())))
    {
      callback.onError(null, 13);
      return;
    }
    String groupName = adGroup.getName();
    DeliveryConfig deliveryConfig = this.sdkConfig.getServingConfig().getDeliveryConfig();
    // Read once before the loop, so every selection pass uses the same active-unit count.
    int activeUnits = this.adSession.getActiveUnits();
    requestInfo.setPlacementGroupName(groupName);
    requestInfo.setGroupName(InternalRequestInfo.generateGroupName(requestInfo));
    requestInfo.setPlacement(placement);
    // Keeps selecting until an ad is served or selection yields nothing usable. A campaign whose
    // assets fail the check is invalidated and selection runs again, and a unit that cannot be
    // cloned ends the loop.
    while (true)
    {
      ServingPolicy policy = this.servingPolicy;
      long now = this.sdkConfig.getClock().currentTime();
      int userGroup = this.sdkConfig.getUserGroup();
      List tags = requestInfo.getTagList();
      boolean canWait = timeout > 0L;
      AdUnit adUnit = policy.selectAd(now, requestKey, placement, index, userGroup, activeUnits, true, deliveryConfig, serveParams, tags, canWait);
      if ((adUnit == null) || (adUnit.getStatus() != AdUnit.AdStatus.READY))
        break;
      // The key is recorded before the check. A unit whose assets are not all cached is reset to
      // need a creative, and selection runs again.
      if (!this.servedCampaignIds.contains(adUnit.getKey()))
      {
        this.servedCampaignIds.add(adUnit.getKey());
        if (!MediaFiles.isAllCached(this.adSession.getContext(), adUnit.getAssets()))
        {
          markNeedCreative(adUnit.getKey(), null);
          continue;
        }
      }
      // The caller gets the copy. The stored original is the one whose last serve time is stamped,
      // and the void overload schedules its follow-up serve task under the request's group name.
      AdUnit servedCopy = adjustDismissTime(placement, adUnit);
      if (servedCopy != null)
      {
        adjustDismissTime(placement, adUnit, requestInfo.getGroupName());
        adUnit.setLastServeTime(this.sdkConfig.getClock().currentTime());
        callback.onAdServed(requestKey, servedCopy);
        return;
      }
      break;
    }
    if ((adGroup.isBlocking()) && (timeout > 0L))
    {
      // processPending passes rerun true, so a retry does not emit a second request event.
      if (!rerun)
      {
        Bundle event = new Bundle();
        event.putInt("type", EventDispatcher.EventType.AD_FLYING_REQUEST.ordinal());
        event.putParcelableArray("request_info", new InternalRequestInfo[] { requestInfo });
        this.adSession.onEvent(event);
      }
      synchronized (this.groupMap)
      {
        String groupKey = requestInfo.getGroupName();
        if (!this.groupMap.containsKey(groupKey))
          this.groupMap.put(groupKey, new ExpiringItemList());
        long deadline = elapsedDeadline(timeout);
        ExpiringItemList holders = this.groupMap.get(groupKey);
        RequestContext request = new RequestContext();
        // The holder is keyed by the caller's request key, which both syncGroupIntent and the
        // deadline task use to find it.
        request.setPlacementId(requestKey);
        request.setPayload(callback);
        request.setRequestInfo(requestInfo);
        request.setServeParams(serveParams);
        request.setPlacement(placement);
        request.setIndex(index);
        // A preloadCount of -1 marks a serve holder. serveAdToHolder checks for it, and
        // getPendingGroups never counts it because its maximum starts at 0.
        request.setPreloadCount(-1);
        // Not loaded, so processPending gives this holder one more serve attempt once its deadline
        // passes.
        request.setLoaded(false);
        request.setEndTime(deadline);
        holders.addItem(request);
        if (this.preloadScheduler != null)
          this.preloadScheduler.schedule(createPlacementTask(groupKey, request.getPlacementId(), deadline));
      }
      return;
    }
    // Non-blocking groups return an error right away but may still trigger a fetch for the next
    // request.
    if ((this.sdkConfig.shouldRequestAd(adGroup)) && (!rerun))
    {
      Bundle event = new Bundle();
      event.putInt("type", EventDispatcher.EventType.AD_FLYING_REQUEST.ordinal());
      event.putParcelableArray("request_info", new InternalRequestInfo[] { requestInfo });
      this.adSession.onEvent(event);
    }
    if (timedOut)
    {
      callback.onError(null, 9);
      return;
    }
    callback.onError(null, 2);
  }

  /**
   * Parks a preload holder for each request info whose placement is neither null nor empty; the
   * callback only logs. The PRELOAD_PROCESS event afterwards carries the whole array, skipped
   * entries included, together with the isInternal flag.
   */
  private void preloadBatch(InternalRequestInfo[] requestInfos, long timeout, int isInternal)
  {
    for (int i = 0; i < requestInfos.length; i++)
    {
      String placement = requestInfos[i].getPlacement();
      if ((placement != null) && (!placement.equals("")))
      {
        preloadInternal(placement, requestInfos[i].getPreloadCount(), isInternal, timeout, requestInfos[i], new ServeCallback()
        {
          @Override
          public void onError(Object unit, int code)
          {
            Logger.logDebug("Preload failed - error [%d]", Integer.valueOf(code));
          }

          @Override
          public void onAdServed(String key, AdUnit adUnit)
          {
            Logger.logDebug("Preload success - key [%s], ad id [%d], campaign id [%s], unit id [%d]", new Object[] { key, Integer.valueOf(adUnit.getAdId()), adUnit.getCampaignId(), Integer.valueOf(adUnit.getUnitId()) });
          }
        });
      }
    }
    Bundle event = new Bundle();
    event.putInt("type", EventDispatcher.EventType.PRELOAD_PROCESS.ordinal());
    event.putParcelableArray("request_info", requestInfos);
    event.putInt("is_internal", isInternal);
    this.adSession.onEvent(event);
  }

  /**
   * Runs the batch with a 60000 ms holder timeout. While the session is idle and a delay queue
   * exists, the batch is deferred to that deadline and gets the time left, floored at 0. For
   * example, a run after 61000 ms gives -1000, which becomes 0. The task key is the scheduling
   * time as text.
   */
  private void processPreloadRequest(Bundle bundle)
  {
    final InternalRequestInfo[] requestInfos = (InternalRequestInfo[])bundle.getParcelableArray("request_info");
    final int isInternal = bundle.getInt("is_internal");
    if ((this.adSession.isIdle()) && (this.delayScheduler != null))
    {
      final long scheduledAt = SystemClock.elapsedRealtime();
      final long deadline = elapsedDeadline(60000L);
      this.delayScheduler.schedule(new ScheduledTask()
      {
        @Override
        public void run()
        {
          long remaining = 60000L - (SystemClock.elapsedRealtime() - scheduledAt);
          if (remaining < 0L)
            remaining = 0L;
          AdPreloader.this.preloadBatch(requestInfos, remaining, isInternal);
        }

        @Override
        public boolean isDue(long now)
        {
          return now - getDeadline() >= 0L;
        }

        @Override
        public long getDeadline()
        {
          return deadline;
        }

        @Override
        public String getKey()
        {
          return scheduledAt + "";
        }
      });
      this.adSession.reset();
      return;
    }
    preloadBatch(requestInfos, 60000L, isInternal);
  }

  /**
   * Returns without serving if a dependency or the unit's placement groups are missing, or if the
   * unit may not be shown at the current time, to this user group or with the current active-unit
   * count. CPD and CPH units go to every waiting holder of each listed group. Other units go to
   * the first holder of one chosen group.
   */
  private void serveAdToHolder(AdUnit adUnit, String groupKey)
  {
    if ((this.sdkConfig == null) || (this.assetLoader == null) || (this.groupMap == null) || (adUnit == null) || (adUnit.getPlacementGroups() == null))
      return;
    long now = this.sdkConfig.getClock().currentTime();
    boolean allowedNow = AssetUtils.isAllowedAtTime(adUnit, now);
    boolean showable = AssetUtils.canShow(adUnit, this.sdkConfig.getUserGroup(), this.adSession.getActiveUnits());
    if ((!allowedNow) || (!showable))
      return;
    synchronized (this.groupMap)
    {
      PricingModel pricingModel = adUnit.getPricingModel();
      String[] groupNames = adUnit.getPlacementGroups();
      if ((pricingModel != PricingModel.CPD) && (pricingModel != PricingModel.CPH))
      {
        String knownKey = findGroupKey(adUnit, groupKey);
        ExpiringItemList holders;
        String groupName;
        if (knownKey != null)
        {
          holders = this.groupMap.get(knownKey);
          groupName = knownKey;
        }
        else
        {
          // pick the group whose oldest pending request expires first
          ExpiringItemList earliestHolders = null;
          String earliestGroup = null;
          for (String candidate : groupNames)
          {
            ExpiringItemList candidateHolders = this.groupMap.get(candidate);
            if ((candidateHolders != null) && (candidateHolders.getItems().size() != 0))
            {
              if (earliestHolders == null)
              {
                earliestGroup = candidate;
                earliestHolders = candidateHolders;
              }
              else if (((RequestContext)earliestHolders.getItems().get(0)).getEndTime() > ((RequestContext)candidateHolders.getItems().get(0)).getEndTime())
              {
                earliestGroup = candidate;
                earliestHolders = candidateHolders;
              }
            }
          }
          holders = earliestHolders;
          groupName = earliestGroup;
        }
        if ((holders != null) && (holders.getSize() != 0))
        {
          // A pinned first holder blocks serving for the whole group, and the holder is kept.
          if (holders.isFirstPinned())
          {
            if (AppConfig.developMode)
              Logger.logWarning(groupName + " only has fictitious holder");
            return;
          }
          RequestContext request = (RequestContext)holders.getItems().get(0);
          if (request == null)
          {
            if (AppConfig.developMode)
              Logger.logWarning(groupName + " no match holder");
            return;
          }
          // A group without serving config gives 0 here, so its follow-up serve task falls due
          // immediately.
          long timeout = getPlacementTimeout(groupName);
          AdUnit servedCopy = adjustDismissTime(this.sdkConfig.getAdGroup(groupName), adUnit);
          if (servedCopy == null)
            return;
          // The serve time is stamped and a follow-up serve task scheduled only when the holder is
          // a serve request. knownKey may be null here when the group came from the deadline
          // comparison.
          if (request.getPreloadCount() == -1)
          {
            adUnit.setLastServeTime(now);
            if (this.preloadScheduler != null)
              this.preloadScheduler.schedule(createServeTask(adUnit, elapsedDeadline(timeout), knownKey));
          }
          if ((request.getPayload() instanceof ServeCallback))
          {
            ((ServeCallback)request.getPayload()).onAdServed(request.getPlacementId(), servedCopy);
            // After the holder has been given the ad, the unit's owner lock is released if it
            // belongs to the group just served.
            if ((adUnit.getOwner() != null) && (adUnit.getOwner().getGroup().equals(groupName)))
            {
              if (AppConfig.developMode)
                Logger.logWarning("    [" + groupName + "][" + adUnit.getUnitId() + "] Prefetch serve owner " + adUnit.getOwner().toString());
              adUnit.setOwner((GroupLock)null);
            }
          }
          // Only the first holder is served per ready unit. An emptied group is removed from the
          // map so findGroupKey and getPendingGroups stop seeing it.
          holders.removeItem(request);
          if (holders.getItems().size() == 0)
          {
            this.groupMap.remove(groupName);
            if (AppConfig.developMode)
              Logger.logWarning("group[" + groupName + "] is empty");
          }
          return;
        }
        if (AppConfig.developMode)
        {
          int id;
          if (adUnit.getAdId() != -1)
            id = adUnit.getAdId();
          else
            id = adUnit.getUnitId();
          Logger.logWarning("No group to serve with [" + id + "]");
        }
        return;
      }
      for (String group : groupNames)
      {
        ExpiringItemList groupHolders = this.groupMap.get(group);
        if (groupHolders != null)
        {
          AdGroup adGroup = this.sdkConfig.getAdGroup(group);
          GroupType groupType = null;
          if (adGroup != null)
            groupType = adGroup.getGroup();
          // A copy is made per group because the dismiss time depends on the group's setting. A
          // unit that cannot be cloned stops the loop for all remaining groups.
          AdUnit groupCopy = adjustDismissTime(adGroup, adUnit);
          if (groupCopy == null)
            return;
          for (RequestContext groupRequest : groupHolders.getItems())
          {
            if ((groupRequest.getPayload() instanceof ServeCallback))
              ((ServeCallback)groupRequest.getPayload()).onAdServed(groupRequest.getPlacementId(), groupCopy);
            // For STREAM groups each serve is recorded with the key placementId + "_" + groupKey,
            // for example "p1_g" for placement id p1 and group key g.
            if ((groupType != null) && (groupType == GroupType.STREAM))
              this.servingPolicy.recordServe(this.sdkConfig.getClock().currentTime(), adUnit, groupRequest.getPlacementId() + "_" + groupKey);
          }
          // The list is emptied but the group's entry stays in groupMap.
          groupHolders.getItems().clear();
        }
      }
    }
  }

  /**
   * Resets the stored unit to need-creative so it must be fetched again. Does nothing when the
   * cache store is null or the key is unknown.
   */
  private void invalidateCampaign(String campaignKey)
  {
    if (this.sdkConfig != null)
    {
      AdUnit adUnit = this.adSession.getStorage().getProfileByKey(campaignKey);
      if (adUnit != null)
      {
        this.adSession.getStorage().resetToNeedCreative(adUnit);
      }
    }
  }

  /**
   * assetName only affects the debug log; the invalidation always happens.
   */
  private void markNeedCreative(String campaignKey, String assetName)
  {
    if (AppConfig.developMode)
    {
      String nameNote;
      if (assetName != null)
        nameNote = "name(" + assetName + ")";
      else
        nameNote = "";
      Logger.logDebug(String.format("Campaign(%s) Asset not valid mark NEED_CREATIVE %s", campaignKey, nameNote), new Object[0]);
    }
    invalidateCampaign(campaignKey);
  }

  /**
   * Called when a holder's deadline passes. Matching holders are copied out first because they are
   * removed while the loop runs. Each serve holder that is not loaded gets one more serveNow with
   * timeout 0, rerun true and timedOut true, so it cannot be parked again or emit another request
   * event. Every matching holder is then removed, and the group entry is dropped once empty.
   */
  private void processPending(String groupKey, final String requestKey)
  {
    if (this.groupMap == null)
      return;
    synchronized (this.groupMap)
    {
      ExpiringItemList holders = this.groupMap.get(groupKey);
      if (holders == null)
        return;
      List<RequestContext> matches = new ArrayList();
      for (RequestContext request : holders.getItems())
      {
        if (request.getPlacementId().equals(requestKey))
          matches.add(request);
      }
      for (final RequestContext match : matches)
      {
        if (((match.getPayload() instanceof ServeCallback)) && (!match.isLoaded()))
        {
          final ServeCallback callback = (ServeCallback)match.getPayload();
          serveNow(requestKey, match.getPlacement(), match.getIndex(), new ServeCallback()
          {
            @Override
            public void onError(Object unit, int code)
            {
              if (callback != null)
              {
                // Code 2 is passed on as 9; every other code is passed on unchanged.
                if (code != 2)
                {
                  callback.onError(unit, code);
                  return;
                }
                callback.onError(unit, 9);
              }
            }

            @Override
            public void onAdServed(String key, AdUnit adUnit)
            {
              // A served unit must have all its image bitmaps loaded before the original callback
              // hears of it. If loading fails, the campaign is invalidated.
              new AssetPreparer(key, adUnit, new AssetCallback()
              {
                @Override
                public void onFailed(AdUnit preparedUnit, int failCode)
                {
                  AdPreloader.this.invalidateCampaign(preparedUnit.getKey());
                  if (callback != null)
                    callback.onError(preparedUnit, failCode);
                }

                @Override
                public void onReady(String readyKey, AdUnit preparedUnit, InternalRequestInfo readyRequestInfo)
                {
                  if (callback != null)
                    callback.onAdServed(readyKey, preparedUnit);
                }
              }, match.getRequestInfo());
            }
          }, match.getServeParams(), 0L, match.getRequestInfo(), true, true);
        }
        holders.removeItem(match);
      }
      if (holders.getSize() == 0)
        this.groupMap.remove(groupKey);
    }
  }

  private void onSessionStart()
  {
    this.servingPolicy.onSessionStart();
  }

  /**
   * Clearing the checked-key set means every unit's assets are checked again in the next session.
   */
  private void onSessionEnd()
  {
    this.servingPolicy.onSessionEnd();
    this.servedCampaignIds.clear();
    BitmapCache.clearPendingIds();
  }

  /**
   * Pushes the stored profiles, group config, pacing config and frequency tracker into
   * ServingPolicy. Skipped whenever group config, serving config or pacing config is missing.
   */
  private void refreshAdList()
  {
    List profiles = this.adSession.getStorage().getProfiles();
    GroupConfig groupConfig = this.sdkConfig.getGroupConfig();
    ServingConfig servingConfig = this.sdkConfig.getServingConfig();
    if ((groupConfig != null) && (servingConfig != null) && (servingConfig.getPacingConfig() != null))
      this.servingPolicy.updateAdList(profiles, groupConfig, servingConfig.getPacingConfig(), this.adSession.getStorage().getFrequencyTracker());
  }

  /**
   * Gives ServingPolicy the current ad units from storage.
   */
  private void refreshSourceConfig()
  {
    this.servingPolicy.updateSourceConfig(this.adSession.getStorage().getAdUnits());
  }

  /**
   * Returns null when no scheduler is set; callers such as addImage check for this.
   */
  private Context getContext()
  {
    if (this.adSession != null)
      return this.adSession.getContext();
    return null;
  }

  /**
   * Cancels every task on the delay queue, so deferred serves and preload batches do not run from
   * here.
   */
  private void runDelayedTasks()
  {
    if (this.delayScheduler != null)
      this.delayScheduler.cancelAll();
  }

  /**
   * Requires a serving config, because the delivery config is read from it without a null check.
   */
  public TrafficStats createServeRequest(InternalRequestInfo requestInfo, ServeParams serveParams)
  {
    return this.servingPolicy.createServeRequest(requestInfo, this.sdkConfig.getClock().currentTime(), this.sdkConfig.getUserGroup(), this.adSession.getActiveUnits(), this.sdkConfig.getServingConfig().getDeliveryConfig(), serveParams);
  }

  /**
   * Passes timeout 0, so the serve is neither deferred nor parked and the callback runs before
   * serveWhenIdle returns. The lock on this stops another caller from overwriting lastPreloadedAd
   * between the callback and the read. The returned unit's bitmaps are only starting to load,
   * since AssetPreparer gets no callback. resultHolder gets 1 on success or the error code on
   * failure.
   */
  public AdUnit blockingServeSync(String requestKey, String placement, int index, ServeParams serveParams, final ResultHolder resultHolder, final InternalRequestInfo requestInfo)
  {
    AdUnit servedAd;
    synchronized (this)
    {
      serveWhenIdle(requestKey, placement, index, new ServeCallback()
      {
        @Override
        public void onError(Object unit, int code)
        {
          AdPreloader.this.lastPreloadedAd = null;
          if (resultHolder != null)
            resultHolder.status = code;
        }

        @Override
        public void onAdServed(String key, AdUnit adUnit)
        {
          new AssetPreparer(key, adUnit, null, requestInfo);
          AdPreloader.this.lastPreloadedAd = adUnit;
          if (resultHolder != null)
            resultHolder.status = 1;
        }
      }, serveParams, 0L, requestInfo, false);
      servedAd = this.lastPreloadedAd;
    }
    return servedAd;
  }

  void refreshAll()
  {
    refreshAdList();
    refreshSourceConfig();
  }

  /**
   * The event type comes from the ordinal stored under "type". The three data-change events all
   * rebuild the ad list. Shutdown disables this object, cancels deferred tasks and fails every
   * waiting holder with 7.
   */
  @Override
  public void onEvent(Bundle bundle)
  {
    if (!this.enabled)
      return;
    EventDispatcher.EventType type = EventDispatcher.EventType.values()[bundle.getInt("type")];
    switch (type)
    {
    case SESSION_START:
      onSessionStart();
      return;
    case SESSION_END:
      onSessionEnd();
      return;
    case DATA_ADLIST_CHANGED:
    case DATA_PH_CFG_CHANGED:
    case DATA_SERVING_CFG_CHANGED:
      refreshAdList();
      return;
    case DATA_AD_SOURCE_CONFIG_CHANGED:
      refreshSourceConfig();
      return;
    case SDK_SHUT_DOWN:
      this.enabled = false;
      runDelayedTasks();
      flushWaitingHolder(7);
      return;
    case CONFIG_UPDATE_FINISH:
      runDelayedTasks();
      return;
    case PRELOAD:
      processPreloadRequest(bundle);
      return;
    default:
      return;
    }
  }

  /**
   * Ignored after shutdown, so a queue cannot be attached to a disabled preloader.
   */
  public void setPreloadScheduler(DelayedTaskQueue queue)
  {
    if (!this.enabled)
      return;
    this.preloadScheduler = queue;
  }

  /**
   * Only PROFILE_READY acts: the ready unit is offered to waiting holders with the group key from
   * the notification.
   */
  @Override
  public void onProfileEvent(AdUnit adUnit, EventScheduler.NotifyEvent event, String groupKey)
  {
    switch (event)
    {
    case PROFILE_READY:
      serveAdToHolder(adUnit, groupKey);
      return;
    default:
      return;
    }
  }

  /**
   * Cancels tasks keyed by requestKey on both queues, then removes that holder from the entry
   * found under the placement group's name. If the removal empties the list, the scheduler is told
   * to drop the group's asset, but the empty entry stays in groupMap. Requires groupMap to be set,
   * since it locks on the map.
   */
  public void syncGroupIntent(String placement, String requestKey)
  {
    synchronized (this.groupMap)
    {
      if (this.delayScheduler != null)
        this.delayScheduler.cancelByKey(requestKey);
      if (this.preloadScheduler != null)
        this.preloadScheduler.cancelByKey(requestKey);
      AdGroup adGroup = this.sdkConfig.getPlacement(placement);
      if (adGroup == null)
        return;
      String groupName = adGroup.getName();
      if (!this.groupMap.containsKey(groupName))
        return;
      ExpiringItemList holders = this.groupMap.get(groupName);
      if (holders.getSize() > 0)
      {
        boolean removed = holders.removeItemById(requestKey);
        if (AppConfig.developMode)
          Logger.logWarning("cancel holder[" + removed + "] by [" + requestKey + "] remain[" + holders.getSize() + "]");
        if ((holders.getSize() == 0) && (removed))
          this.adSession.removeAsset(groupName);
      }
    }
  }

  public void serveAsync(String requestKey, String placement, int index, final PreloadListener listener, ServeParams serveParams, long timeout, InternalRequestInfo requestInfo)
  {
    synchronized (this)
    {
      // A missing key defaults to placement and index, so "home" with index 2 becomes "home_2".
      if ((requestKey == null) || (requestKey.equals("")))
        requestKey = String.format("%s_%d", placement, Integer.valueOf(index));
      if (requestInfo == null)
        requestInfo = new InternalRequestInfo(placement, this.sdkConfig.getAudienceTargeting(), null);
      final InternalRequestInfo effectiveRequestInfo = requestInfo;
      // Served units reach the listener only after AssetPreparer has loaded their images. If an
      // image cannot be loaded from disk, the campaign is invalidated and the listener gets code
      // 2.
      serveWhenIdle(requestKey, placement, index, new ServeCallback()
      {
        @Override
        public void onError(Object failedUnit, int code)
        {
          if (listener != null)
            listener.onFailed(code);
        }

        @Override
        public void onAdServed(String key, AdUnit adUnit)
        {
          new AssetPreparer(key, adUnit, new AssetCallback()
          {
            @Override
            public void onFailed(AdUnit preparedUnit, int failCode)
            {
              AdPreloader.this.invalidateCampaign(preparedUnit.getKey());
              if (listener != null)
                listener.onFailed(failCode);
            }

            @Override
            public void onReady(String readyKey, AdUnit preparedUnit, InternalRequestInfo readyRequestInfo)
            {
              if (listener != null)
                listener.onServed(preparedUnit);
            }
          }, effectiveRequestInfo);
        }
      }, serveParams, timeout, requestInfo, false);
    }
  }

  /**
   * Synchronizes on this, while the request paths lock on the map itself, so the map must be in
   * place before any request runs.
   */
  public void setGroupMap(HashMap<String, ExpiringItemList> groupMap)
  {
    synchronized (this)
    {
      this.groupMap = groupMap;
    }
  }

  @Override
  public List<EventDispatcher.EventType> getEventTypes()
  {
    // A fixed-size list view of the array.
    return Arrays.asList(this.subscribedEvents);
  }

  public void setDelayScheduler(DelayedTaskQueue queue)
  {
    if (!this.enabled)
      return;
    this.delayScheduler = queue;
  }

  /**
   * Returns the live map rather than a copy, so callers see and affect the same holders.
   */
  @Override
  public Map<String, ExpiringItemList> getGroupMap()
  {
    return this.groupMap;
  }

  /**
   * Builds one entry per group with at least one holder. The expiry and label come from the holder
   * that ends first, the count is the largest preloadCount with a floor of 0, and the tags come
   * from the last holder that has request info. For holders ending at 120000 (preloadCount 3,
   * placement "a") and 90000 (preloadCount -1, placement "b"), the entry gets expiry 90000, label
   * "b" and count 3.
   */
  @Override
  public ArrayList<CacheEntry> getPendingGroups()
  {
    ArrayList entries = new ArrayList();
    if (this.groupMap != null)
      synchronized (this.groupMap)
      {
        for (String key : this.groupMap.keySet())
        {
          List requests = this.groupMap.get(key).getItems();
          if ((requests != null) && (requests.size() > 0))
          {
            long earliestEnd = Long.MAX_VALUE;
            int maxPreloadCount = 0;
            CacheEntry entry = new CacheEntry();
            entry.setKey(key);
            entry.setName(InternalRequestInfo.retrievePlacementGroupName(key));
            for (RequestContext request : (List<RequestContext>)requests)
            {
              if (request.getEndTime() < earliestEnd)
              {
                earliestEnd = request.getEndTime();
                entry.setLabel(request.getPlacement());
              }
              if (request.getPreloadCount() > maxPreloadCount)
                maxPreloadCount = request.getPreloadCount();
              if (request.getRequestInfo() != null)
                entry.setTags(request.getRequestInfo().getTagList());
            }
            entry.setExpiry(earliestEnd);
            entry.setCount(maxPreloadCount);
            entries.add(entry);
          }
        }
      }
    return entries;
  }

  /**
   * Receives the outcome of serveAsync: an error code, or a unit whose images are loaded.
   */
  public static abstract interface PreloadListener
  {
    public abstract void onFailed(int code);

    public abstract void onServed(AdUnit adUnit);
  }

  /**
   * Reports to the serve paths whether AssetPreparer loaded every bitmap, or the code it failed
   * with.
   */
  private static abstract interface AssetCallback
  {
    public abstract void onFailed(AdUnit adUnit, int code);

    public abstract void onReady(String key, AdUnit adUnit, InternalRequestInfo requestInfo);
  }

  /**
   * The constructor does all the work. It collects bitmap requests by creative type: for PANORAMIC
   * the action button image plus the cover file if it already exists on disk, for DEFAULT every
   * image asset, and none for other types. With no requests it reports ready at once; otherwise it
   * starts every load and reports ready after the last one succeeds.
   */
  class AssetPreparer
  {
    public String key;
    public AdUnit ad;
    public AssetCallback callback;
    /**
     * Count of bitmap loads still outstanding. onReady fires when it reaches 0.
     */
    public int pending;
    public InternalRequestInfo requestInfo;
    private ArrayList<BitmapCache.BitmapRequest> requests;

    public AssetPreparer(String key, AdUnit adUnit, AssetCallback callback, InternalRequestInfo requestInfo)
    {
      this.key = key;
      this.ad = adUnit;
      this.callback = callback;
      this.requestInfo = requestInfo;
      this.requests = new ArrayList();
      DisplayMode creativeType = adUnit.getCreativeType();
      switch (creativeType)
      {
      case PANORAMIC:
      {
        ImageAsset actionButton = (ImageAsset)adUnit.getAsset(AssetSlot.ACTION_BUTTON);
        if (actionButton != null)
          addImage(adUnit, actionButton);
        String coverFileName = AssetUtils.buildCoverFileName(this.ad, false);
        String requestKey = this.ad.getKey() + "_" + coverFileName;
        String coverPath = StorageManager.getInstance(AdPreloader.this.adSession.getContext()).getDirectory() + coverFileName;
        // The cover is requested only if its file is already in the storage directory; otherwise
        // it is left out.
        if (new File(coverPath).exists())
          addRequest(this.ad, requestKey, coverPath);
        break;
      }
      case DEFAULT:
        for (Asset asset : adUnit.getAssets().values())
        {
          if (asset.getType() == Asset.AssetType.IMAGE)
            addImage(adUnit, (ImageAsset)asset);
        }
        break;
      default:
        break;
      }
      // The count is set before any load starts, so a load that finishes during load() cannot
      // bring it to 0 early.
      this.pending = this.requests.size();
      if (this.pending == 0)
      {
        if (this.callback != null)
          this.callback.onReady(this.key, this.ad, this.requestInfo);
      }
      else
      {
        for (BitmapCache.BitmapRequest request : this.requests)
          AdPreloader.this.assetLoader.load(request);
      }
    }

    /**
     * The request key is the unit key, "_" and the file name. The path is null when there is no
     * Context.
     */
    private void addImage(AdUnit adUnit, ImageAsset image)
    {
      String fileName = image.getFileName();
      String requestKey = adUnit.getKey() + "_" + fileName;
      String filePath;
      if (AdPreloader.this.getContext() != null)
        filePath = StorageManager.getInstance(AdPreloader.this.getContext()).getDirectory() + fileName;
      else
        filePath = null;
      addRequest(adUnit, requestKey, filePath);
    }

    private void addRequest(final AdUnit adUnit, final String requestKey, final String filePath)
    {
      this.requests.add(new BitmapCache.BitmapRequest()
      {
        @Override
        public void onPending()
        {
        }

        // Called when a file is not usable locally. Every request of this preparer is cancelled,
        // this one included, and failure is reported with code 2.
        @Override
        public void onDownloadNeeded(int id, String fileName)
        {
          if (AppConfig.developMode)
          {
            String campaignKey = AssetPreparer.this.ad.getKey();
            String nameNote;
            if (fileName != null)
              nameNote = "name(" + fileName + ")";
            else
              nameNote = "";
            Logger.logDebug(String.format("Campaign(%s) Asset not valid mark NEED_CREATIVE %s", campaignKey, nameNote), new Object[0]);
          }
          for (BitmapCache.BitmapRequest request : AssetPreparer.this.requests)
            AdPreloader.this.assetLoader.cancel(request);
          AssetPreparer.this.onFailed(adUnit);
        }

        @Override
        public void onLoaded(Bitmap bitmap)
        {
          AssetPreparer.this.onAssetReady();
        }

        @Override
        public String getKey()
        {
          return requestKey;
        }

        @Override
        public String getFilePath()
        {
          return filePath;
        }
      });
    }

    /**
     * Counts down by one per loaded bitmap. With three images, pending goes 3, 2, 1, 0, and
     * onReady fires on the third load.
     */
    public void onAssetReady()
    {
      int remaining = this.pending - 1;
      this.pending = remaining;
      if ((remaining == 0) && (this.callback != null))
        this.callback.onReady(this.key, this.ad, this.requestInfo);
    }

    /**
     * Always reports code 2; the callback may be null when blockingServeSync created the preparer.
     */
    public void onFailed(AdUnit adUnit)
    {
      if (this.callback != null)
        this.callback.onFailed(adUnit, 2);
    }
  }

  /**
   * status starts at 2, so a caller reads 2 unless a callback replaced it.
   */
  public static class ResultHolder
  {
    public int status = 2;
  }
}
