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

public class AdPreloader
  implements EventDispatcher.EventListener, ProfileListener, GroupMapProvider
{
  private AdUnit lastPreloadedAd = null;
  private Map<String, ExpiringItemList> groupMap;
  private boolean enabled = true;
  private EventScheduler adSession = null;
  private DelayedTaskQueue preloadScheduler = null;
  private CacheStore sdkConfig = null;
  private ServingPolicy servingPolicy = null;
  private DelayedTaskQueue delayScheduler = null;
  private Set<String> servedCampaignIds = new HashSet();
  private BitmapCache assetLoader = null;
  private final EventDispatcher.EventType[] subscribedEvents = { EventDispatcher.EventType.SESSION_START, EventDispatcher.EventType.SESSION_END, EventDispatcher.EventType.DATA_PH_CFG_CHANGED, EventDispatcher.EventType.DATA_ADLIST_CHANGED, EventDispatcher.EventType.DATA_AD_SOURCE_CONFIG_CHANGED, EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED, EventDispatcher.EventType.SDK_SHUT_DOWN, EventDispatcher.EventType.CONFIG_UPDATE_FINISH, EventDispatcher.EventType.PRELOAD };

  /**
   * Registers itself with the scheduler as profile listener and asset cache. The group map stays
   * null until setGroupMap is called.
   */
  public AdPreloader(EventScheduler paramEventScheduler, CacheStore paramCacheStore, BitmapCache paramBitmapCache)
  {
    this.groupMap = null;
    this.adSession = paramEventScheduler;
    this.sdkConfig = paramCacheStore;
    this.servingPolicy = new ServingPolicy(this.sdkConfig);
    this.assetLoader = paramBitmapCache;
    this.adSession.setProfileListener(this);
    this.adSession.setAssetCache(this);
  }

  private long elapsedDeadline(long paramLong)
  {
    return SystemClock.elapsedRealtime() + paramLong;
  }

  private long getPlacementTimeout(String paramString)
  {
    long l = 0L;
    if (this.sdkConfig.getServingConfig() != null)
      l = this.sdkConfig.getServingConfig().getServeTimeout(paramString);
    return l;
  }

  /**
   * Returns a per-serve copy of the unit, so the dismiss time override never touches the stored
   * ad. Returns null for a null or non-cloneable unit. If building the copy throws, the original
   * unit is returned.
   */
  private AdUnit adjustDismissTime(AdGroup paramAdGroup, AdUnit paramAdUnit)
  {
    if (paramAdUnit == null)
      return null;
    // The copy is taken while holding the unit's lock, so code that changes the unit under the
    // same lock cannot interleave.
    synchronized (paramAdUnit)
    {
      if (!paramAdUnit.isCloneable())
        return null;
      long l = System.currentTimeMillis();
      AdUnit localAdUnit = null;
      try
      {
        // Round-tripping through the JSON string gives a deep copy that can be edited freely.
        JSONObject localJSONObject = new JSONObject(paramAdUnit.getJson().toString());
        if ((!CreativeFormat.isVideo(paramAdUnit.getFormat())) && (paramAdGroup != null))
        {
          ServingConfig localServingConfig = SdkManager.getInstance(getContext()).getServingConfig();
          if (localServingConfig != null)
          {
            DismissSetting localDismissSetting = localServingConfig.getDismissSetting(paramAdGroup.getName());
            if (localDismissSetting != null)
            {
              long l2 = localDismissSetting.getDismissTime();
              String[] arrayOfString = localDismissSetting.getFormats();
              boolean bool = CreativeFormat.isVideo(paramAdUnit.getFormat());
              for (int i = 0; i < arrayOfString.length; i++)
              {
                // the first format entry matching the creative decides the dismiss time
                if (((arrayOfString[i].equals("VIDEO")) && (bool)) || ((arrayOfString[i].equals("IMAGE")) && (!bool)))
                {
                  try
                  {
                    // If the copy has no effect_setting object, this put throws and the override
                    // is skipped. The copy still gets built.
                    localJSONObject.optJSONObject("effect_setting").put(SettingKey.DISMISS_TIME.toString().toLowerCase(), l2);
                  }
                  catch (Exception localException)
                  {
                  }
                  break;
                }
              }
            }
          }
        }
        localAdUnit = AdUnit.fromJson(localJSONObject);
        // The create time uses the wall clock, unlike the elapsed-time deadlines used by the
        // schedulers.
        localAdUnit.setCreateTime(l);
        localAdUnit.setExtras(paramAdUnit.getExtras());
        localAdUnit.setServeContext(paramAdUnit.getServeContext());
        if (!paramAdUnit.isReusable())
          paramAdUnit.setReusable(false);
      }
      catch (Exception localException1)
      {
        Logger.logException(localException1);
      }
      if (localAdUnit != null)
        return localAdUnit;
      return paramAdUnit;
    }
  }

  private AdUnit adjustDismissTime(String paramString, AdUnit paramAdUnit)
  {
    return adjustDismissTime(SdkManager.getInstance(getContext()).getPlacementConfig(paramString), paramAdUnit);
  }

  /**
   * Schedules the follow-up serve task for a served ad. CPD and CPH ads get none. A missing group
   * or serving config falls back to 15000 ms, and a configured timeout of zero turns the task off.
   */
  private void adjustDismissTime(String paramString1, AdUnit paramAdUnit, String paramString2)
  {
    AdGroup localAdGroup = SdkManager.getInstance(getContext()).getPlacementConfig(paramString1);
    if ((this.preloadScheduler == null) || (this.sdkConfig == null))
      return;
    PricingModel localPricingModel = paramAdUnit.getPricingModel();
    if ((localPricingModel == PricingModel.CPD) || (localPricingModel == PricingModel.CPH))
      return;
    long l1 = 15000L;
    if ((localAdGroup != null) && (this.sdkConfig.getServingConfig() != null))
      l1 = this.sdkConfig.getServingConfig().getServeTimeout(localAdGroup.getName());
    if (l1 == 0L)
      return;
    this.preloadScheduler.schedule(createServeTask(paramAdUnit, elapsedDeadline(l1), paramString2));
  }

  private ScheduledTask createServeTask(final AdUnit paramAdUnit, final long paramLong, final String paramString)
  {
    return new ScheduledTask()
    {
      @Override
      public void run()
      {
        // Reloads the unit from storage at run time so that changes made since scheduling apply. A
        // campaign no longer stored is skipped.
        AdUnit localAdUnit = AdPreloader.this.adSession.getStorage().getProfileByKey(paramAdUnit.getKey());
        if (localAdUnit == null)
          return;
        // Missing assets mark the campaign for a new creative instead of offering it to waiting
        // holders.
        if (!MediaFiles.isAllCached(AdPreloader.this.getContext(), localAdUnit.getAssets()))
        {
          AdPreloader.this.markNeedCreative(localAdUnit.getKey(), null);
          return;
        }
        AdPreloader.this.serveAdToHolder(localAdUnit, paramString);
      }

      @Override
      public boolean isDue(long paramLong2)
      {
        // Comparing the difference rather than the raw values stays correct even if the values
        // overflow. Deadlines use elapsedRealtime, which ignores wall clock changes.
        return paramLong2 - getDeadline() >= 0L;
      }

      @Override
      public long getDeadline()
      {
        return paramLong;
      }

      @Override
      public String getKey()
      {
        return paramAdUnit.getKey();
      }
    };
  }

  private ScheduledTask createPlacementTask(final String paramString1, final String paramString2, final long paramLong)
  {
    return new ScheduledTask()
    {
      @Override
      public void run()
      {
        // Passes the request key, so only the requests from this call are processed, not the whole
        // group.
        AdPreloader.this.processPending(paramString1, getKey());
      }

      @Override
      public boolean isDue(long paramLong2)
      {
        return paramLong2 - getDeadline() >= 0L;
      }

      @Override
      public long getDeadline()
      {
        return paramLong;
      }

      @Override
      public String getKey()
      {
        return paramString2;
      }
    };
  }

  /**
   * Expects the group map to be set and locked by the caller. When several keys match, the winner
   * follows HashMap iteration order, which is not fixed.
   */
  private String findGroupKey(AdUnit paramAdUnit, String paramString)
  {
    if ((paramString != null) && (this.groupMap.containsKey(paramString)))
      return paramString;
    for (String str : this.groupMap.keySet())
    {
      List localList = InternalRequestInfo.retrieveAudienceTags(str);
      if (localList != null)
      {
        Set localSet = new HashSet();
        localSet.addAll(localList);
        if (AssetUtils.matchesAnyTagGroup(paramAdUnit.getTagGroup(), localSet))
          return str;
      }
    }
    return null;
  }

  /**
   * Fails every waiting request with the given code and empties the map; shutdown passes 7.
   */
  private void flushWaitingHolder(int paramInt)
  {
    if (this.groupMap == null)
      return;
    synchronized (this.groupMap)
    {
      for (String str : this.groupMap.keySet())
      {
        ExpiringItemList localExpiringItemList = this.groupMap.get(str);
        if (localExpiringItemList != null)
        {
          // The items are copied before removal so the list is not changed while it is being
          // iterated.
          List<RequestContext> localList = new ArrayList();
          for (RequestContext localRequestContext : localExpiringItemList.getItems())
            localList.add(localRequestContext);
          for (RequestContext localRequestContext : localList)
          {
            if ((localRequestContext.getPayload() instanceof ServeCallback))
              ((ServeCallback)localRequestContext.getPayload()).onError(null, paramInt);
            localExpiringItemList.removeItem(localRequestContext);
          }
        }
      }
      this.groupMap.clear();
    }
  }

  /**
   * Checks run in a fixed order and only the first failure is reported. Nothing is queued unless
   * every check passes.
   */
  private void preloadInternal(String paramString, int paramInt1, int paramInt2, long paramLong, InternalRequestInfo paramInternalRequestInfo, ServeCallback paramServeCallback)
  {
    if (!this.enabled)
    {
      paramServeCallback.onError(null, 8);
      return;
    }
    if (this.sdkConfig.getServingConfig() == null)
    {
      paramServeCallback.onError(null, 12);
      return;
    }
    if (!this.sdkConfig.getServingConfig().isEnabled())
    {
      paramServeCallback.onError(null, 11);
      return;
    }
    if (!this.sdkConfig.isInitialized())
    {
      paramServeCallback.onError(null, 4);
      return;
    }
    if (this.sdkConfig.getGroupConfig() == null)
    {
      paramServeCallback.onError(null, 5);
      return;
    }
    AdGroup localAdGroup = this.sdkConfig.getPlacement(paramString);
    if ((localAdGroup == null) || (localAdGroup.getName() == null))
    {
      paramServeCallback.onError(null, 6);
      return;
    }
    paramInternalRequestInfo.setPlacementGroupName(localAdGroup.getName());
    // For instream video, preloads that are not internal get the preroll cue point tag. It is
    // added at most once, directly to the caller's own tag list.
    if ((localAdGroup.getGroup() == GroupType.INSTREAM_VIDEO) && (paramInt2 == 0))
    {
      String str = "CE_CUE_POINT" + ":" + "PREROLL";
      List localList = paramInternalRequestInfo.getTagList();
      if (localList == null)
      {
        localList = new ArrayList();
        localList.add(str);
        paramInternalRequestInfo.setTagList(localList);
      }
      else if (!localList.contains(str))
      {
        localList.add(str);
      }
    }
    // Generated after the tag is added, so the group name reflects the final tag list.
    paramInternalRequestInfo.setGroupName(InternalRequestInfo.generateGroupName(paramInternalRequestInfo));
    if ((!StorageManager.hasFreeSpace(getContext(), this.sdkConfig.getServingConfig().getMinFreeSpace())) && (this.servingPolicy.requiresStorage(localAdGroup.getName())))
    {
      paramServeCallback.onError(null, 13);
      return;
    }
    // The map must already be set through setGroupMap, since it is locked here without a null
    // check.
    synchronized (this.groupMap)
    {
      String str2 = paramInternalRequestInfo.getGroupName();
      if (!this.groupMap.containsKey(str2))
        this.groupMap.put(str2, new ExpiringItemList());
      long l1 = elapsedDeadline(paramLong);
      ExpiringItemList localExpiringItemList = this.groupMap.get(str2);
      RequestContext localRequestContext = new RequestContext();
      // Every preload for a placement shares this key. The placement task for one preload
      // therefore also clears any other preload queued under the same key in the group.
      localRequestContext.setPlacementId("preload_" + paramString);
      localRequestContext.setPayload(paramServeCallback);
      localRequestContext.setPlacement(paramString);
      localRequestContext.setPreloadCount(paramInt1);
      localRequestContext.setLoaded(true);
      localRequestContext.setRequestInfo(paramInternalRequestInfo);
      localRequestContext.setEndTime(l1);
      localExpiringItemList.addItem(localRequestContext);
      // Without a preload scheduler the request only waits for a ready profile; no placement task
      // is scheduled for it.
      if (this.preloadScheduler != null)
        this.preloadScheduler.schedule(createPlacementTask(str2, localRequestContext.getPlacementId(), l1));
    }
  }

  private void serveWhenIdle(final String paramString1, final String paramString2, final int paramInt, final ServeCallback paramServeCallback, final ServeParams paramServeParams, final long paramLong, final InternalRequestInfo paramInternalRequestInfo, final boolean paramBoolean)
  {
    if (!this.enabled)
    {
      paramServeCallback.onError(null, 8);
      return;
    }
    // When the session is idle and there is a wait time, serving is deferred through the delay
    // queue until the deadline or until runAll runs it early. The session is reset in both
    // branches.
    if ((this.adSession.isIdle()) && (paramLong > 0L) && (this.delayScheduler != null))
    {
      final long l1 = SystemClock.elapsedRealtime();
      final long l2 = elapsedDeadline(paramLong);
      this.delayScheduler.schedule(new ScheduledTask()
      {
        @Override
        public void run()
        {
          // Time left from the original wait. Example: a 5000 ms wait run early after 3000 ms
          // serves with 2000 ms left; run at or past 5000 ms, it serves with no wait and the
          // timeout flag set.
          long l3 = paramLong - (SystemClock.elapsedRealtime() - l1);
          if (l3 <= 0L)
          {
            AdPreloader.this.serveNow(paramString1, paramString2, paramInt, paramServeCallback, paramServeParams, 0L, paramInternalRequestInfo, paramBoolean, true);
            return;
          }
          AdPreloader.this.serveNow(paramString1, paramString2, paramInt, paramServeCallback, paramServeParams, l3, paramInternalRequestInfo, paramBoolean, false);
        }

        @Override
        public boolean isDue(long paramLong2)
        {
          return paramLong2 - getDeadline() >= 0L;
        }

        @Override
        public long getDeadline()
        {
          return l2;
        }

        @Override
        public String getKey()
        {
          return paramString1;
        }
      });
      this.adSession.reset();
      return;
    }
    this.adSession.reset();
    serveNow(paramString1, paramString2, paramInt, paramServeCallback, paramServeParams, paramLong, paramInternalRequestInfo, paramBoolean, false);
  }

  private void serveNow(String paramString1, String paramString2, int paramInt, ServeCallback paramServeCallback, ServeParams paramServeParams, long paramLong, InternalRequestInfo paramInternalRequestInfo, boolean paramBoolean1, boolean paramBoolean2)
  {
    if (!this.enabled)
    {
      paramServeCallback.onError(null, 8);
      return;
    }
    if (this.sdkConfig.getServingConfig() == null)
    {
      paramServeCallback.onError(null, 12);
      return;
    }
    if (!this.sdkConfig.getServingConfig().isEnabled())
    {
      paramServeCallback.onError(null, 11);
      return;
    }
    if (!this.sdkConfig.isInitialized())
    {
      paramServeCallback.onError(null, 4);
      return;
    }
    if (this.sdkConfig.getGroupConfig() == null)
    {
      paramServeCallback.onError(null, 5);
      return;
    }
    AdGroup localAdGroup = this.sdkConfig.getPlacement(paramString2);
    if ((localAdGroup == null) || (localAdGroup.getName() == null))
    {
      paramServeCallback.onError(null, 6);
      return;
    }
    if ((!StorageManager.hasFreeSpace(getContext(), this.sdkConfig.getServingConfig().getMinFreeSpace())) && (this.servingPolicy.requiresStorage(localAdGroup.getName())))
    {
      paramServeCallback.onError(null, 13);
      return;
    }
    String str1 = localAdGroup.getName();
    DeliveryConfig localDeliveryConfig = this.sdkConfig.getServingConfig().getDeliveryConfig();
    int i = this.adSession.getActiveUnits();
    paramInternalRequestInfo.setPlacementGroupName(str1);
    paramInternalRequestInfo.setGroupName(InternalRequestInfo.generateGroupName(paramInternalRequestInfo));
    paramInternalRequestInfo.setPlacement(paramString2);
    // Keeps selecting until an ad is served or selection yields nothing usable. A campaign whose
    // assets fail the check is invalidated and selection runs again, and a unit that cannot be
    // cloned ends the loop.
    while (true)
    {
      ServingPolicy localServingPolicy = this.servingPolicy;
      long l = this.sdkConfig.getClock().currentTime();
      int j = this.sdkConfig.getUserGroup();
      List localList = paramInternalRequestInfo.getTagList();
      boolean bool = paramLong > 0L;
      AdUnit localAdUnit = localServingPolicy.selectAd(l, paramString1, paramString2, paramInt, j, i, true, localDeliveryConfig, paramServeParams, localList, bool);
      if ((localAdUnit == null) || (localAdUnit.getStatus() != AdUnit.AdStatus.READY))
        break;
      // Assets are checked only the first time a campaign comes up in a session. The set is
      // cleared on session end, so later picks in the same session skip the disk check.
      if (!this.servedCampaignIds.contains(localAdUnit.getKey()))
      {
        this.servedCampaignIds.add(localAdUnit.getKey());
        if (!MediaFiles.isAllCached(this.adSession.getContext(), localAdUnit.getAssets()))
        {
          markNeedCreative(localAdUnit.getKey(), null);
          continue;
        }
      }
      AdUnit localAdUnit2 = adjustDismissTime(paramString2, localAdUnit);
      if (localAdUnit2 != null)
      {
        adjustDismissTime(paramString2, localAdUnit, paramInternalRequestInfo.getGroupName());
        localAdUnit.setLastServeTime(this.sdkConfig.getClock().currentTime());
        paramServeCallback.onAdServed(paramString1, localAdUnit2);
        return;
      }
      break;
    }
    // With time left and a group that is not realtime-only, the request is parked in the group map
    // and a placement task fires at its deadline. A profile that becomes ready sooner can satisfy
    // it first through serveAdToHolder.
    if ((localAdGroup.isBlocking()) && (paramLong > 0L))
    {
      // The flag is set on re-runs from processPending, so a parked request triggers at most one
      // AD_FLYING_REQUEST.
      if (!paramBoolean1)
      {
        Bundle localBundle = new Bundle();
        localBundle.putInt("type", EventDispatcher.EventType.AD_FLYING_REQUEST.ordinal());
        localBundle.putParcelableArray("request_info", new InternalRequestInfo[] { paramInternalRequestInfo });
        this.adSession.onEvent(localBundle);
      }
      synchronized (this.groupMap)
      {
        String str2 = paramInternalRequestInfo.getGroupName();
        if (!this.groupMap.containsKey(str2))
          this.groupMap.put(str2, new ExpiringItemList());
        long l1 = elapsedDeadline(paramLong);
        ExpiringItemList localExpiringItemList = this.groupMap.get(str2);
        RequestContext localRequestContext = new RequestContext();
        localRequestContext.setPlacementId(paramString1);
        localRequestContext.setPayload(paramServeCallback);
        localRequestContext.setRequestInfo(paramInternalRequestInfo);
        localRequestContext.setServeParams(paramServeParams);
        localRequestContext.setPlacement(paramString2);
        localRequestContext.setIndex(paramInt);
        // Minus one marks a serve request rather than a preload. serveAdToHolder uses it to decide
        // whether to schedule a follow-up serve task, and getPendingGroups never counts it because
        // its maximum starts at zero.
        localRequestContext.setPreloadCount(-1);
        localRequestContext.setLoaded(false);
        localRequestContext.setEndTime(l1);
        localExpiringItemList.addItem(localRequestContext);
        if (this.preloadScheduler != null)
          this.preloadScheduler.schedule(createPlacementTask(str2, localRequestContext.getPlacementId(), l1));
      }
      return;
    }
    if ((this.sdkConfig.shouldRequestAd(localAdGroup)) && (!paramBoolean1))
    {
      Bundle localBundle = new Bundle();
      localBundle.putInt("type", EventDispatcher.EventType.AD_FLYING_REQUEST.ordinal());
      localBundle.putParcelableArray("request_info", new InternalRequestInfo[] { paramInternalRequestInfo });
      this.adSession.onEvent(localBundle);
    }
    // The second flag is set when the wait has already run out, so the caller gets code 9 instead
    // of 2.
    if (paramBoolean2)
    {
      paramServeCallback.onError(null, 9);
      return;
    }
    paramServeCallback.onError(null, 2);
  }

  /**
   * Null or empty placements are skipped, but the PRELOAD_PROCESS event still carries the whole
   * array.
   */
  private void preloadBatch(InternalRequestInfo[] paramArrayOfInternalRequestInfo, long paramLong, int paramInt)
  {
    for (int i = 0; i < paramArrayOfInternalRequestInfo.length; i++)
    {
      String str = paramArrayOfInternalRequestInfo[i].getPlacement();
      if ((str != null) && (!str.equals("")))
      {
        preloadInternal(str, paramArrayOfInternalRequestInfo[i].getPreloadCount(), paramInt, paramLong, paramArrayOfInternalRequestInfo[i], new ServeCallback()
        {
          @Override
          public void onError(Object paramObject, int paramInt2)
          {
            Logger.logDebug("Preload failed - error [%d]", Integer.valueOf(paramInt2));
          }

          @Override
          public void onAdServed(String paramString, AdUnit paramAdUnit)
          {
            Logger.logDebug("Preload success - key [%s], ad id [%d], campaign id [%s], unit id [%d]", new Object[] { paramString, Integer.valueOf(paramAdUnit.getAdId()), paramAdUnit.getCampaignId(), Integer.valueOf(paramAdUnit.getUnitId()) });
          }
        });
      }
    }
    Bundle localBundle = new Bundle();
    localBundle.putInt("type", EventDispatcher.EventType.PRELOAD_PROCESS.ordinal());
    localBundle.putParcelableArray("request_info", paramArrayOfInternalRequestInfo);
    localBundle.putInt("is_internal", paramInt);
    this.adSession.onEvent(localBundle);
  }

  private void processPreloadRequest(Bundle paramBundle)
  {
    final InternalRequestInfo[] arrayOfInternalRequestInfo = (InternalRequestInfo[])paramBundle.getParcelableArray("request_info");
    final int i = paramBundle.getInt("is_internal");
    if ((this.adSession.isIdle()) && (this.delayScheduler != null))
    {
      final long l1 = SystemClock.elapsedRealtime();
      final long l2 = elapsedDeadline(60000L);
      this.delayScheduler.schedule(new ScheduledTask()
      {
        @Override
        public void run()
        {
          // Example: run 45000 ms after scheduling, the batch gets 15000 ms; run late, it gets
          // zero.
          long l3 = 60000L - (SystemClock.elapsedRealtime() - l1);
          if (l3 < 0L)
            l3 = 0L;
          AdPreloader.this.preloadBatch(arrayOfInternalRequestInfo, l3, i);
        }

        @Override
        public boolean isDue(long paramLong)
        {
          return paramLong - getDeadline() >= 0L;
        }

        @Override
        public long getDeadline()
        {
          return l2;
        }

        @Override
        public String getKey()
        {
          // Keyed by the scheduling time, so cancelling by a request key never removes a deferred
          // batch.
          return l1 + "";
        }
      });
      this.adSession.reset();
      return;
    }
    // When the session is not idle or there is no delay queue, the batch runs now with the full
    // 60000 ms.
    preloadBatch(arrayOfInternalRequestInfo, 60000L, i);
  }

  private void serveAdToHolder(AdUnit paramAdUnit, String paramString)
  {
    if ((this.sdkConfig == null) || (this.assetLoader == null) || (this.groupMap == null) || (paramAdUnit == null) || (paramAdUnit.getPlacementGroups() == null))
      return;
    long l = this.sdkConfig.getClock().currentTime();
    boolean bool1 = AssetUtils.isAllowedAtTime(paramAdUnit, l);
    boolean bool2 = AssetUtils.canShow(paramAdUnit, this.sdkConfig.getUserGroup(), this.adSession.getActiveUnits());
    if ((!bool1) || (!bool2))
      return;
    synchronized (this.groupMap)
    {
      PricingModel localPricingModel = paramAdUnit.getPricingModel();
      String[] arrayOfString = paramAdUnit.getPlacementGroups();
      // CPD and CPH ads go to every waiting request of every group they belong to. Other pricing
      // models satisfy only the first request of one group.
      if ((localPricingModel != PricingModel.CPD) && (localPricingModel != PricingModel.CPH))
      {
        // A known key wins. Otherwise the first key whose audience tags match the ad's tags is
        // used, and only if none match does the deadline comparison below choose among the ad's
        // own groups.
        String str2 = findGroupKey(paramAdUnit, paramString);
        ExpiringItemList localExpiringItemList1;
        String str1;
        if (str2 != null)
        {
          localExpiringItemList1 = this.groupMap.get(str2);
          str1 = str2;
        }
        else
        {
          // pick the group whose oldest pending request expires first
          ExpiringItemList localExpiringItemList2 = null;
          String str3 = null;
          for (String str4 : arrayOfString)
          {
            ExpiringItemList localExpiringItemList3 = this.groupMap.get(str4);
            if ((localExpiringItemList3 != null) && (localExpiringItemList3.getItems().size() != 0))
            {
              // Ties keep the group listed first in the ad's group names, since only a strictly
              // earlier deadline replaces it.
              if (localExpiringItemList2 == null)
              {
                str3 = str4;
                localExpiringItemList2 = localExpiringItemList3;
              }
              else if (((RequestContext)localExpiringItemList2.getItems().get(0)).getEndTime() > ((RequestContext)localExpiringItemList3.getItems().get(0)).getEndTime())
              {
                str3 = str4;
                localExpiringItemList2 = localExpiringItemList3;
              }
            }
          }
          localExpiringItemList1 = localExpiringItemList2;
          str1 = str3;
        }
        if ((localExpiringItemList1 != null) && (localExpiringItemList1.getSize() != 0))
        {
          if (localExpiringItemList1.isFirstPinned())
          {
            if (AppConfig.developMode)
              Logger.logWarning(str1 + " only has fictitious holder");
            return;
          }
          RequestContext localRequestContext1 = (RequestContext)localExpiringItemList1.getItems().get(0);
          if (localRequestContext1 == null)
          {
            if (AppConfig.developMode)
              Logger.logWarning(str1 + " no match holder");
            return;
          }
          // With no serving config the timeout is zero, so the follow-up serve task is due at
          // once.
          long l1 = getPlacementTimeout(str1);
          AdUnit localAdUnit1 = adjustDismissTime(this.sdkConfig.getAdGroup(str1), paramAdUnit);
          if (localAdUnit1 == null)
            return;
          // The serve time is stamped and a follow-up serve task scheduled only when the holder is
          // a serve request. str2 may be null here when the group came from the deadline
          // comparison.
          if (localRequestContext1.getPreloadCount() == -1)
          {
            paramAdUnit.setLastServeTime(l);
            if (this.preloadScheduler != null)
              this.preloadScheduler.schedule(createServeTask(paramAdUnit, elapsedDeadline(l1), str2));
          }
          if ((localRequestContext1.getPayload() instanceof ServeCallback))
          {
            ((ServeCallback)localRequestContext1.getPayload()).onAdServed(localRequestContext1.getPlacementId(), localAdUnit1);
            // The prefetch owner is cleared only when the ad was served to the group that owns it.
            if ((paramAdUnit.getOwner() != null) && (paramAdUnit.getOwner().getGroup().equals(str1)))
            {
              if (AppConfig.developMode)
                Logger.logWarning("    [" + str1 + "][" + paramAdUnit.getUnitId() + "] Prefetch serve owner " + paramAdUnit.getOwner().toString());
              paramAdUnit.setOwner((GroupLock)null);
            }
          }
          // Only the served request is removed; the rest of the group keeps waiting.
          localExpiringItemList1.removeItem(localRequestContext1);
          if (localExpiringItemList1.getItems().size() == 0)
          {
            this.groupMap.remove(str1);
            if (AppConfig.developMode)
              Logger.logWarning("group[" + str1 + "] is empty");
          }
          return;
        }
        if (AppConfig.developMode)
        {
          int m;
          if (paramAdUnit.getAdId() != -1)
            m = paramAdUnit.getAdId();
          else
            m = paramAdUnit.getUnitId();
          Logger.logWarning("No group to serve with [" + m + "]");
        }
        return;
      }
      for (String str5 : arrayOfString)
      {
        ExpiringItemList localExpiringItemList4 = this.groupMap.get(str5);
        if (localExpiringItemList4 != null)
        {
          AdGroup localAdGroup = this.sdkConfig.getAdGroup(str5);
          GroupType localGroupType = null;
          if (localAdGroup != null)
            localGroupType = localAdGroup.getGroup();
          AdUnit localAdUnit2 = adjustDismissTime(localAdGroup, paramAdUnit);
          // A unit that cannot be cloned ends the whole fan-out and leaves later groups untouched.
          if (localAdUnit2 == null)
            return;
          for (RequestContext localRequestContext2 : localExpiringItemList4.getItems())
          {
            if ((localRequestContext2.getPayload() instanceof ServeCallback))
              ((ServeCallback)localRequestContext2.getPayload()).onAdServed(localRequestContext2.getPlacementId(), localAdUnit2);
            // For STREAM groups, each served request is recorded under its request key, an
            // underscore and the passed group key.
            if ((localGroupType != null) && (localGroupType == GroupType.STREAM))
              this.servingPolicy.recordServe(this.sdkConfig.getClock().currentTime(), paramAdUnit, localRequestContext2.getPlacementId() + "_" + paramString);
          }
          // The list is emptied but stays in the map under its key.
          localExpiringItemList4.getItems().clear();
        }
      }
    }
  }

  private void invalidateCampaign(String paramString)
  {
    if (this.sdkConfig != null)
    {
      AdUnit localAdUnit = this.adSession.getStorage().getProfileByKey(paramString);
      if (localAdUnit != null)
      {
        this.adSession.getStorage().resetToNeedCreative(localAdUnit);
      }
    }
  }

  private void markNeedCreative(String paramString1, String paramString2)
  {
    if (AppConfig.developMode)
    {
      String str;
      if (paramString2 != null)
        str = "name(" + paramString2 + ")";
      else
        str = "";
      Logger.logDebug(String.format("Campaign(%s) Asset not valid mark NEED_CREATIVE %s", paramString1, str), new Object[0]);
    }
    invalidateCampaign(paramString1);
  }

  private void processPending(String paramString1, final String paramString2)
  {
    if (this.groupMap == null)
      return;
    synchronized (this.groupMap)
    {
      ExpiringItemList localExpiringItemList = this.groupMap.get(paramString1);
      if (localExpiringItemList == null)
        return;
      // Matches are copied out first so that removing them does not disturb iteration over the
      // list.
      List<RequestContext> localList = new ArrayList();
      for (RequestContext localRequestContext : localExpiringItemList.getItems())
      {
        if (localRequestContext.getPlacementId().equals(paramString2))
          localList.add(localRequestContext);
      }
      for (final RequestContext localRequestContext2 : localList)
      {
        // Preload entries with this key are dropped without a callback; only serve requests are
        // retried.
        if (((localRequestContext2.getPayload() instanceof ServeCallback)) && (!localRequestContext2.isLoaded()))
        {
          final ServeCallback localServeCallback = (ServeCallback)localRequestContext2.getPayload();
          // Re-runs with a zero timeout so the request cannot be parked again. Both flags are set,
          // so no second flying request is sent and a miss comes back as 9.
          serveNow(paramString2, localRequestContext2.getPlacement(), localRequestContext2.getIndex(), new ServeCallback()
          {
            @Override
            public void onError(Object paramObject, int paramInt)
            {
              if (localServeCallback != null)
              {
                // Any 2 that still reaches here is passed on as 9, so the caller sees one code for
                // a request that ran out of time while waiting.
                if (paramInt != 2)
                {
                  localServeCallback.onError(paramObject, paramInt);
                  return;
                }
                localServeCallback.onError(paramObject, 9);
              }
            }

            @Override
            public void onAdServed(String paramString3, AdUnit paramAdUnit)
            {
              new AssetPreparer(paramString3, paramAdUnit, new AssetCallback()
              {
                @Override
                public void onFailed(AdUnit paramAdUnit2, int paramInt2)
                {
                  AdPreloader.this.invalidateCampaign(paramAdUnit2.getKey());
                  if (localServeCallback != null)
                    localServeCallback.onError(paramAdUnit2, paramInt2);
                }

                @Override
                public void onReady(String paramString4, AdUnit paramAdUnit2, InternalRequestInfo paramInternalRequestInfo)
                {
                  if (localServeCallback != null)
                    localServeCallback.onAdServed(paramString4, paramAdUnit2);
                }
              }, localRequestContext2.getRequestInfo());
            }
          }, localRequestContext2.getServeParams(), 0L, localRequestContext2.getRequestInfo(), true, true);
        }
        localExpiringItemList.removeItem(localRequestContext2);
      }
      // An emptied list is removed so that getPendingGroups and findGroupKey stop seeing the
      // group.
      if (localExpiringItemList.getSize() == 0)
        this.groupMap.remove(paramString1);
    }
  }

  private void onSessionStart()
  {
    this.servingPolicy.onSessionStart();
  }

  private void onSessionEnd()
  {
    this.servingPolicy.onSessionEnd();
    // Clearing this means each campaign's assets are checked again in the next session.
    this.servedCampaignIds.clear();
    BitmapCache.clearPendingIds();
  }

  private void refreshAdList()
  {
    List localList = this.adSession.getStorage().getProfiles();
    GroupConfig localGroupConfig = this.sdkConfig.getGroupConfig();
    ServingConfig localServingConfig = this.sdkConfig.getServingConfig();
    // The ad list is pushed only when the group, serving and pacing configs all exist; otherwise
    // the policy keeps its previous list.
    if ((localGroupConfig != null) && (localServingConfig != null) && (localServingConfig.getPacingConfig() != null))
      this.servingPolicy.updateAdList(localList, localGroupConfig, localServingConfig.getPacingConfig(), this.adSession.getStorage().getFrequencyTracker());
  }

  private void refreshSourceConfig()
  {
    this.servingPolicy.updateSourceConfig(this.adSession.getStorage().getAdUnits());
  }

  private Context getContext()
  {
    if (this.adSession != null)
      return this.adSession.getContext();
    return null;
  }

  private void runDelayedTasks()
  {
    if (this.delayScheduler != null)
      this.delayScheduler.cancelAll();
  }

  public TrafficStats createServeRequest(InternalRequestInfo paramInternalRequestInfo, ServeParams paramServeParams)
  {
    return this.servingPolicy.createServeRequest(paramInternalRequestInfo, this.sdkConfig.getClock().currentTime(), this.sdkConfig.getUserGroup(), this.adSession.getActiveUnits(), this.sdkConfig.getServingConfig().getDeliveryConfig(), paramServeParams);
  }

  public AdUnit blockingServeSync(String paramString1, String paramString2, int paramInt, ServeParams paramServeParams, final ResultHolder paramResultHolder, final InternalRequestInfo paramInternalRequestInfo)
  {
    AdUnit localAdUnit;
    // With a zero timeout, serveWhenIdle never defers and serveNow never parks, so the callback
    // has run before lastPreloadedAd is read. The lock keeps another blocking call from
    // overwriting the field in between.
    synchronized (this)
    {
      serveWhenIdle(paramString1, paramString2, paramInt, new ServeCallback()
      {
        @Override
        public void onError(Object paramObject, int paramInt2)
        {
          AdPreloader.this.lastPreloadedAd = null;
          if (paramResultHolder != null)
            paramResultHolder.status = paramInt2;
        }

        @Override
        public void onAdServed(String paramString3, AdUnit paramAdUnit)
        {
          // Starts image loading with no callback, so the unit is returned before its images
          // finish.
          new AssetPreparer(paramString3, paramAdUnit, null, paramInternalRequestInfo);
          AdPreloader.this.lastPreloadedAd = paramAdUnit;
          if (paramResultHolder != null)
            paramResultHolder.status = 1;
        }
      }, paramServeParams, 0L, paramInternalRequestInfo, false);
      localAdUnit = this.lastPreloadedAd;
    }
    return localAdUnit;
  }

  void refreshAll()
  {
    refreshAdList();
    refreshSourceConfig();
  }

  @Override
  public void onEvent(Bundle paramBundle)
  {
    // After shutdown, all events are ignored.
    if (!this.enabled)
      return;
    // The type is an EventType ordinal; an out-of-range value throws
    // ArrayIndexOutOfBoundsException.
    EventDispatcher.EventType localEventType = EventDispatcher.EventType.values()[paramBundle.getInt("type")];
    switch (localEventType)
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
    // Disabling first makes each deferred task fail at once when run, so waiting callers hear back
    // instead of being dropped. After that, every parked holder is failed.
    case SDK_SHUT_DOWN:
      this.enabled = false;
      runDelayedTasks();
      flushWaitingHolder(7);
      return;
    case CONFIG_UPDATE_FINISH:
      runDelayedTasks();
      return;
    case PRELOAD:
      processPreloadRequest(paramBundle);
      return;
    default:
      return;
    }
  }

  /**
   * Ignored after shutdown, so a stopped preloader takes no new queue.
   */
  public void setPreloadScheduler(DelayedTaskQueue paramDelayedTaskQueue)
  {
    if (!this.enabled)
      return;
    this.preloadScheduler = paramDelayedTaskQueue;
  }

  @Override
  public void onProfileEvent(AdUnit paramAdUnit, EventScheduler.NotifyEvent paramNotifyEvent, String paramString)
  {
    switch (paramNotifyEvent)
    {
    case PROFILE_READY:
      serveAdToHolder(paramAdUnit, paramString);
      return;
    default:
      return;
    }
  }

  /**
   * Cancels the key in both queues, then removes the matching holder. onGroupCancelled fires only
   * when this cancel emptied the group.
   */
  public void syncGroupIntent(String paramString1, String paramString2)
  {
    synchronized (this.groupMap)
    {
      if (this.delayScheduler != null)
        this.delayScheduler.cancelByKey(paramString2);
      if (this.preloadScheduler != null)
        this.preloadScheduler.cancelByKey(paramString2);
      AdGroup localAdGroup = this.sdkConfig.getPlacement(paramString1);
      if (localAdGroup == null)
        return;
      String str = localAdGroup.getName();
      if (!this.groupMap.containsKey(str))
        return;
      ExpiringItemList localExpiringItemList = this.groupMap.get(str);
      if (localExpiringItemList.getSize() > 0)
      {
        boolean bool = localExpiringItemList.removeItemById(paramString2);
        if (AppConfig.developMode)
          Logger.logWarning("cancel holder[" + bool + "] by [" + paramString2 + "] remain[" + localExpiringItemList.getSize() + "]");
        if ((localExpiringItemList.getSize() == 0) && (bool))
          this.adSession.removeAsset(str);
      }
    }
  }

  public void serveAsync(String paramString1, String paramString2, int paramInt, final PreloadListener paramPreloadListener, ServeParams paramServeParams, long paramLong, InternalRequestInfo paramInternalRequestInfo)
  {
    synchronized (this)
    {
      // Example: placement "feed" with index 2 gives the key "feed_2".
      if ((paramString1 == null) || (paramString1.equals("")))
        paramString1 = String.format("%s_%d", paramString2, Integer.valueOf(paramInt));
      if (paramInternalRequestInfo == null)
        paramInternalRequestInfo = new InternalRequestInfo(paramString2, this.sdkConfig.getAudienceTargeting(), null);
      final InternalRequestInfo localInternalRequestInfo = paramInternalRequestInfo;
      serveWhenIdle(paramString1, paramString2, paramInt, new ServeCallback()
      {
        @Override
        public void onError(Object paramObject, int paramInt2)
        {
          if (paramPreloadListener != null)
            paramPreloadListener.onFailed(paramInt2);
        }

        @Override
        public void onAdServed(String paramString3, AdUnit paramAdUnit)
        {
          new AssetPreparer(paramString3, paramAdUnit, new AssetCallback()
          {
            @Override
            public void onFailed(AdUnit paramAdUnit2, int paramInt3)
            {
              AdPreloader.this.invalidateCampaign(paramAdUnit2.getKey());
              if (paramPreloadListener != null)
                paramPreloadListener.onFailed(paramInt3);
            }

            @Override
            public void onReady(String paramString4, AdUnit paramAdUnit2, InternalRequestInfo paramInternalRequestInfo2)
            {
              if (paramPreloadListener != null)
                paramPreloadListener.onServed(paramAdUnit2);
            }
          }, localInternalRequestInfo);
        }
      }, paramServeParams, paramLong, paramInternalRequestInfo, false);
    }
  }

  /**
   * Swaps the map under this object's lock, while code that uses the map locks on the map itself.
   */
  public void setGroupMap(HashMap<String, ExpiringItemList> paramHashMap)
  {
    synchronized (this)
    {
      this.groupMap = paramHashMap;
    }
  }

  @Override
  public List<EventDispatcher.EventType> getEventTypes()
  {
    return Arrays.asList(this.subscribedEvents);
  }

  public void setDelayScheduler(DelayedTaskQueue paramDelayedTaskQueue)
  {
    if (!this.enabled)
      return;
    this.delayScheduler = paramDelayedTaskQueue;
  }

  /**
   * Returns the live map, so callers that iterate it should lock on it as this class does.
   */
  @Override
  public Map<String, ExpiringItemList> getGroupMap()
  {
    return this.groupMap;
  }

  /**
   * Builds one summary per group with waiting requests. Each has the earliest deadline and its
   * placement, the largest preload count, and the tags of the last request that has request info.
   */
  @Override
  public ArrayList<CacheEntry> getPendingGroups()
  {
    ArrayList localArrayList = new ArrayList();
    if (this.groupMap != null)
      synchronized (this.groupMap)
      {
        for (String str : this.groupMap.keySet())
        {
          List localList = this.groupMap.get(str).getItems();
          if ((localList != null) && (localList.size() > 0))
          {
            long l = Long.MAX_VALUE;
            int i = 0;
            CacheEntry localCacheEntry = new CacheEntry();
            localCacheEntry.setKey(str);
            localCacheEntry.setName(InternalRequestInfo.retrievePlacementGroupName(str));
            for (RequestContext localRequestContext : (List<RequestContext>)localList)
            {
              if (localRequestContext.getEndTime() < l)
              {
                l = localRequestContext.getEndTime();
                localCacheEntry.setLabel(localRequestContext.getPlacement());
              }
              if (localRequestContext.getPreloadCount() > i)
                i = localRequestContext.getPreloadCount();
              if (localRequestContext.getRequestInfo() != null)
                localCacheEntry.setTags(localRequestContext.getRequestInfo().getTagList());
            }
            localCacheEntry.setExpiry(l);
            localCacheEntry.setCount(i);
            localArrayList.add(localCacheEntry);
          }
        }
      }
    return localArrayList;
  }

  public static abstract interface PreloadListener
  {
    public abstract void onFailed(int paramInt);

    public abstract void onServed(AdUnit paramAdUnit);
  }

  private static abstract interface AssetCallback
  {
    public abstract void onFailed(AdUnit paramAdUnit, int paramInt);

    public abstract void onReady(String paramString, AdUnit paramAdUnit, InternalRequestInfo paramInternalRequestInfo);
  }

  class AssetPreparer
  {
    public String key;
    public AdUnit ad;
    public AssetCallback callback;
    public int pending;
    public InternalRequestInfo requestInfo;
    private ArrayList<BitmapCache.BitmapRequest> requests;

    public AssetPreparer(String paramString, AdUnit paramAdUnit, AssetCallback paramAssetCallback, InternalRequestInfo paramInternalRequestInfo)
    {
      this.key = paramString;
      this.ad = paramAdUnit;
      this.callback = paramAssetCallback;
      this.requestInfo = paramInternalRequestInfo;
      this.requests = new ArrayList();
      DisplayMode localCreativeType = paramAdUnit.getCreativeType();
      switch (localCreativeType)
      {
      // Panoramic units load the action button image, if any, plus the panoramic file only when it
      // exists on disk. Creative types other than these two load nothing and are ready at once.
      case PANORAMIC:
      {
        ImageAsset localImageAsset = (ImageAsset)paramAdUnit.getAsset(AssetSlot.ACTION_BUTTON);
        if (localImageAsset != null)
          addImage(paramAdUnit, localImageAsset);
        String str1 = AssetUtils.buildCoverFileName(this.ad, false);
        String str2 = this.ad.getKey() + "_" + str1;
        String str3 = StorageManager.getInstance(AdPreloader.this.adSession.getContext()).getDirectory() + str1;
        if (new File(str3).exists())
          addRequest(this.ad, str2, str3);
        break;
      }
      case DEFAULT:
        for (Asset localAsset : paramAdUnit.getAssets().values())
        {
          if (localAsset.getType() == Asset.AssetType.IMAGE)
            addImage(paramAdUnit, (ImageAsset)localAsset);
        }
        break;
      default:
        break;
      }
      // Set before any load starts, so a load that completes at once cannot decrement an unset
      // count. With no requests, the callback fires immediately from the constructor.
      this.pending = this.requests.size();
      if (this.pending == 0)
      {
        if (this.callback != null)
          this.callback.onReady(this.key, this.ad, this.requestInfo);
      }
      else
      {
        for (BitmapCache.BitmapRequest localLoadRequest : this.requests)
          AdPreloader.this.assetLoader.load(localLoadRequest);
      }
    }

    private void addImage(AdUnit paramAdUnit, ImageAsset paramImageAsset)
    {
      String str1 = paramImageAsset.getFileName();
      String str2 = paramAdUnit.getKey() + "_" + str1;
      String str3;
      // Without a context, the path is null.
      if (AdPreloader.this.getContext() != null)
        str3 = StorageManager.getInstance(AdPreloader.this.getContext()).getDirectory() + str1;
      else
        str3 = null;
      addRequest(paramAdUnit, str2, str3);
    }

    private void addRequest(final AdUnit paramAdUnit, final String paramString1, final String paramString2)
    {
      this.requests.add(new BitmapCache.BitmapRequest()
      {
        @Override
        public void onPending()
        {
        }

        @Override
        public void onDownloadNeeded(int paramInt, String paramString)
        {
          if (AppConfig.developMode)
          {
            String str1 = AssetPreparer.this.ad.getKey();
            String str2;
            if (paramString != null)
              str2 = "name(" + paramString + ")";
            else
              str2 = "";
            Logger.logDebug(String.format("Campaign(%s) Asset not valid mark NEED_CREATIVE %s", str1, str2), new Object[0]);
          }
          // One failure cancels every load for this unit and reports code 2.
          for (BitmapCache.BitmapRequest localLoadRequest : AssetPreparer.this.requests)
            AdPreloader.this.assetLoader.cancel(localLoadRequest);
          AssetPreparer.this.onFailed(paramAdUnit);
        }

        @Override
        public void onLoaded(Bitmap paramBitmap)
        {
          AssetPreparer.this.onAssetReady();
        }

        @Override
        public String getKey()
        {
          return paramString1;
        }

        @Override
        public String getFilePath()
        {
          return paramString2;
        }
      });
    }

    public void onAssetReady()
    {
      // onReady fires only when the last outstanding load completes.
      int i = this.pending - 1;
      this.pending = i;
      if ((i == 0) && (this.callback != null))
        this.callback.onReady(this.key, this.ad, this.requestInfo);
    }

    public void onFailed(AdUnit paramAdUnit)
    {
      if (this.callback != null)
        this.callback.onFailed(paramAdUnit, 2);
    }
  }

  /**
   * Starts at 2, so the caller sees that code if no callback sets another.
   */
  public static class ResultHolder
  {
    public int status = 2;
  }
}
