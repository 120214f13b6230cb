/*
 * Static helpers that decide whether an ad unit may be shown and that prepare its local assets.
 * The eligibility checks (canShow, shouldSkip, isAllowedAtTime) combine the unit's delivery
 * setting, impression limits, pacing, event rule and network segmentation, and stop at the first
 * failing condition. prepareAssets writes inline text assets to the storage directory and queues a
 * one-time WebView preload of a cached VPAID file on the main looper. It then grabs a cover frame
 * and, for end-card formats, a blurred last frame from the downloaded video, and writes the
 * resulting assets back into both the AdUnit and its JSON. The only shared state is the static
 * preloadedUrls set.
 */
package com.elderix.sdk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.event.NetworkType;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.AdUnit.DeliverySetting;
import com.elderix.sdk.model.AdUnit.EventRule;
import com.elderix.sdk.model.AdUnit.TagGroup;
import com.elderix.sdk.model.format.CreativeFormat;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.Asset.AssetType;
import com.elderix.sdk.model.asset.AssetMap;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.RemoteFileAsset;
import com.elderix.sdk.model.asset.TextFileAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.scheduler.CallbackHandler;
import com.elderix.sdk.ui.viewability.WebViewHelper;
import com.elderix.sdk.util.FastBlur;
import com.elderix.sdk.util.FileHelper;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.MediaFiles;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

public class AssetUtils {
	/**
	 * VPAID file names already queued for preload, guarded by synchronizing on the set itself;
	 * entries are never removed here, so each name is queued at most once while the class is
	 * loaded.
	 */
	private static Set<String> preloadedUrls = new HashSet<String>();

	/**
	 * Returns null when the unit has no tags or the request has none; otherwise a bracketed,
	 * comma-separated list of the request tags for which some tag's indexOf is not -1, in the
	 * request set's iteration order. Example: request {a,b} where only a matches gives "[a]"; no
	 * match gives "[]".
	 */
	public static String getMatchingTags(AdUnit adUnit, Set<String> adRequestTags) {
		TagGroup tagGroup = adUnit.getTagGroup();
		if (tagGroup.getTags().length == 0 || adRequestTags.size() <= 0)
			return null;

		TagGroup.Tag[] tags = tagGroup.getTags();

		StringBuilder tagBuffer = new StringBuilder("[");
		for (String adRequestTag : adRequestTags) {
			for (TagGroup.Tag tag : tags) {
				if (tag.indexOf(adRequestTag) != -1) {
					tagBuffer.append(adRequestTag).append(",");
					break;
				}
			}
		}
		//remove last ","
		if (tagBuffer.length() > 1)
			tagBuffer.setLength(tagBuffer.length() - 1);
		tagBuffer.append("]");

		return tagBuffer.toString();
	}

	/**
	 * Builds "<last five id digits>_<hash prefix><cover|coverp><.ext>". Portrait takes two hash
	 * characters and landscape three, e.g. ad 1234567 with hash "abcd…" and a .jpg URL gives
	 * "34567_abcoverp.jpg" or "34567_abccover.jpg". IMAGE1 must hold an ImageAsset, and the hash
	 * must be at least three characters long or substring throws.
	 */
	public static String buildCoverFileName(AdUnit adUnit, boolean portrait)
	{
		String suffix = "cover";
		if(portrait)
		{
			suffix += "p";
		}

		int maxDigit = 2;
		if(!portrait)
		{
			++maxDigit;
		}

		ImageAsset coverAsset = (ImageAsset) adUnit.getAsset(AssetSlot.IMAGE1);
		String name = coverAsset.getUrl();
		name = StringUtils.hash(name);

		int from = 0;
		int to = maxDigit;
		name = name.substring(from, to);
		name += suffix;

		// -1 means the unit has no ad id, so the campaign id names the file instead.
		int adUnitId = adUnit.getAdId();
		if(adUnitId == -1)
		{
			adUnitId = adUnit.getCampaignId();
		}
		// Math.max keeps the start index non-negative for ids shorter than five digits, e.g. 42
		// stays "42".
		name = String.valueOf(adUnitId).substring(Math.max(0, String.valueOf(adUnitId).length() - 5)) + "_" + name;

		String extension = StringUtils.getExtension(coverAsset.getUrl());
		// A URL with no extension yields a name with no trailing dot.
		if(!extension.equals(""))
		{
			extension = "." + extension;
		}

		return String.format("%s%s", name, extension);
	}

	public static void putCoverFileName(AdUnit adUnit, Map<String, Boolean> fileNames)
	{
		// Only panoramic formats register both orientation names as true; for other formats the
		// map is left unchanged.
		if(CreativeFormat.isPanoramic(adUnit.getFormat()))
		{
			fileNames.put(buildCoverFileName(adUnit, true), true);
			fileNames.put(buildCoverFileName(adUnit, false), true);
		}
	}

	public static boolean isSegmentAllowed(int segmentation, CreativeFormat adFormatList)
	{
		// VPAID creatives need a segmentation that NetworkType reports as high speed; all other
		// formats pass regardless of network.
		if(CreativeFormat.isVpaid(adFormatList))
		{
			return NetworkType.isHighSpeed(segmentation);
		}
		else
		{
			return true;
		}
	}

	/**
	 * Returns true only when a VIDEO slot exists and either there is no COVER slot or the cover is
	 * local and its file is absent from the storage directory. A remote cover counts as present,
	 * and a null map gives false. The hasCover flag here is true when the cover is missing.
	 */
	public static boolean hasMissingCover(Context context, AssetMap assetMap) {
		if(assetMap != null) {
			// check has cover
			boolean hasCover = assetMap.hasSlot(AssetSlot.VIDEO);
			if (hasCover) {
				hasCover = !assetMap.hasSlot(AssetSlot.COVER);
				if (hasCover) {
					Logger.logWarning("video no cover ");
				} else {
					ImageAsset cover = (ImageAsset) assetMap.getAsset(AssetSlot.COVER);
					if(!cover.isRemote()) {
						String localFile = StorageManager.getInstance(context).getDirectory() + cover.getFileName();
						File coverFile = new File(localFile);
						Logger.logWarning("video has cover " + localFile);
						hasCover = (coverFile == null || !coverFile.exists());
						if (hasCover)
							Logger.logWarning("video has cover but no file");
					}
				}
				if (hasCover) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns false when the video file is absent, under 51200 bytes, has an empty or zero
	 * duration, or yields no frame. The last three cases also delete the video file. Any Throwable
	 * likewise gives false. The finally block closes the stream, recycles the bitmap and releases
	 * the retriever on every path.
	 */
	public static boolean prepareAssets(final Context context, AdUnit adUnit, long coverTime) {
		Bitmap bitmap = null;
		FileOutputStream os = null;
		MediaMetadataRetriever retriever = null;
		try {
			// save text files to local
			AssetMap assets = adUnit.getAssets();
			if (assets != null && assets.hasType(AssetType.TEXT_FILE)) {
				String dir = StorageManager.getInstance(context).getDirectory();
				for (Asset asset : assets.values()) {
					if (asset.getType() == AssetType.TEXT_FILE) {
						TextFileAsset res = (TextFileAsset) asset;
						String text = res.getText();
						if(text != null) {
							String localFile = dir + res.getFileName();
							//check static file has already exist
							File file = new File(localFile);
							// The file is rewritten only when absent or different; it is deleted
							// first because appendText would otherwise add to the old content.
							if (!file.exists() || !text.equals(FileHelper.readTextFileUtf8(localFile))) {
								file.delete();
								FileHelper.appendText(localFile, text);
								if(AppConfig.developMode)
									Logger.logWarning("save " + file.getName());
							}
						}
					}
				}
			}
			if (CreativeFormat.isVpaid(adUnit.getFormat())) {
				RemoteFileAsset vpaid = (RemoteFileAsset) adUnit.getAsset(AssetSlot.VPAID);
				// Preloading only happens when the VPAID asset exists and its cache state equals
				// 4.
				boolean loadToCache = vpaid != null && MediaFiles.getCacheState(context, vpaid) == 4;
				if(loadToCache) {
					final String localFile = StorageManager.getInstance(context).getDirectory() + vpaid.getFileName();
					final String vpaidName = vpaid.getFileName();
					// Adding the name before posting means concurrent or later calls skip it even
					// if the posted preload fails.
					synchronized (preloadedUrls) {
						if (!preloadedUrls.contains(vpaidName)) {
							preloadedUrls.add(vpaidName);
							final Context _context = context;
							CallbackHandler mHandler = new CallbackHandler(_context.getMainLooper());
							// The WebView is created and driven inside a Runnable posted to the
							// main looper, since WebView must be used on the UI thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										WebView webView = new WebView(context);
										WebViewHelper webViewHelper = new WebViewHelper();

										webViewHelper.configureSettings(webView.getSettings());
										webViewHelper.allowFileAccess(webView.getSettings());

										if(AppConfig.developMode)
											Logger.logWarning("preload " + localFile);
										// Two-step teardown: once the VPAID page finishes, the
										// view navigates to about:blank, and when that blank page
										// finishes the view is destroyed, so it lives just long
										// enough to load the file once.
										webView.setWebViewClient(new WebViewClient() {
											@Override
											public void onPageFinished(WebView view, String url) {
												try {
													if(url.indexOf(vpaidName) != -1) {
														view.loadUrl("about:blank");
													} else if ("about:blank".equals(url)) {
														view.destroy();
													}
												} catch (Throwable e) {
													Logger.logException(e);
												}
											}
										});
										webView.loadUrl("file://" + localFile);
									} catch (Throwable e) {
										Logger.logException(e);
									}
								}
							});
						}
					}
				}
			}

			if(hasMissingCover(context, assets)) {
				// get cover
				VideoAsset videoAsset = (VideoAsset) adUnit.getAsset(AssetSlot.VIDEO);
				String dir = StorageManager.getInstance(context).getDirectory();
				String fileName = videoAsset.getFileName();
				// The cover name is the video name up to its first dot plus ".jpg", e.g. "abc.mp4"
				// becomes "abc.jpg".
				String coverFileName = fileName.split("\\.")[0] + ".jpg";
				String location = dir + fileName;
				// Despite its name, coverFile points at the downloaded video file.
				File coverFile = new File(location);
				if (coverFile.exists()) {
					if(coverFile.length() < 51200L)	{
						coverFile.delete();
						Logger.logWarning("delete " + location);
						return false;
					} else {
						retriever = new MediaMetadataRetriever();
						retriever.setDataSource(location);
						String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						Logger.logWarning("get duration = " + duration);
						// A non-numeric duration makes parseLong throw, which the outer catch
						// turns into false.
						if (StringUtils.isEmpty(duration) || Long.parseLong(duration) == 0) {
							coverFile.delete();
							Logger.logWarning("delete " + location);
							return false;
						} else {
							// coverTime is in milliseconds, and any value of -1 or below defaults
							// to 100. The frame time is multiplied by 1000 because getFrameAtTime
							// takes microseconds, e.g. 100 ms becomes 100000 µs, snapped to the
							// nearest sync frame.
							if (coverTime <= -1)
								coverTime = 100L;
							bitmap = retriever.getFrameAtTime(coverTime * 1000l, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
							if (bitmap == null) {
								Logger.logWarning("can not retrieve cover bitmap " + location);
								coverFile.delete();
								return false;
							} else {
								File file = new File(dir, coverFileName);
								// An existing jpg is kept as is, but the freshly decoded frame
								// still supplies the dimensions below.
								if (!file.exists()) {
									os = new FileOutputStream(file);
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
									os.flush();
									os.close();
									os = null;
								}
								int coverWidth = bitmap.getWidth();
								int coverHeight = bitmap.getHeight();

								JSONObject assetsJson = adUnit.getJson().getJSONObject("assets");
								// The video's declared size is replaced by the frame's size in
								// both the asset object and the JSON so the two stay consistent.
								if (coverWidth != videoAsset.getWidth() || coverHeight != videoAsset.getHeight()) {
									videoAsset.setWidth(coverWidth);
									videoAsset.setHeight(coverHeight);
									assetsJson.getJSONObject("video").put("width", coverWidth);
									assetsJson.getJSONObject("video").put("height", coverHeight);
								}
								JSONObject coverJson = new JSONObject();
								coverJson.put("type", "IMAGE");
								coverJson.put("width", coverWidth);
								coverJson.put("height", coverHeight);
								coverJson.put("size", -1);
								coverJson.put("updated_time", 0l);
								coverJson.put("url", "file://" + file.getAbsolutePath());
								assetsJson.put("cover", coverJson);
								ImageAsset coverAsset = ImageAsset.create(adUnit.getAdId(), "cover", coverJson);
								adUnit.setAsset(AssetSlot.COVER, coverAsset);

								VideoAsset updatedVideoAsset = (VideoAsset) adUnit.getAsset(AssetSlot.VIDEO);
								long durationLong = Long.parseLong(duration);
								// When the real duration differs from the declared one, a new
								// VideoAsset is built from a fresh JSON copy with the new
								// duration. It replaces the slot, the unit's duration and the JSON
								// video entry, and takes the campaign id when the ad id is -1.
								if (updatedVideoAsset.getDuration() != durationLong) {
									JSONObject video = new JSONObject();
									video.put("type", "VIDEO");
									video.put("width", updatedVideoAsset.getWidth());
									video.put("height", updatedVideoAsset.getHeight());
									video.put("size", updatedVideoAsset.getSize());
									video.put("updated_time", updatedVideoAsset.getUpdatedTime());
									video.put("url", updatedVideoAsset.getUrl());
									video.put("md5", updatedVideoAsset.getMd5());
									video.put("duration", durationLong);
									Logger.logWarning("renew video asset, old duration: " + updatedVideoAsset.getDuration() +  " , new duration: " + durationLong);
									updatedVideoAsset = VideoAsset.create(adUnit.getAdId() != -1 ? adUnit.getAdId() : adUnit.getCampaignId(), "video", video);
									adUnit.setAsset(AssetSlot.VIDEO, updatedVideoAsset);
									adUnit.setDuration(durationLong);
									adUnit.getJson().getJSONObject("assets").put("video", video);
								}
							}
						}
					}
				} else {
					return false;
				}
			}

			// Runs only for end-card formats whose ENDCARD1 is missing, using the same size and
			// duration checks as the cover step.
			if(CreativeFormat.isEndCard(adUnit.getFormat()) && hasMissingEndCard(context, assets)) {
				// get end card
				VideoAsset videoAsset = (VideoAsset) adUnit.getAsset(AssetSlot.VIDEO);
				String dir = StorageManager.getInstance(context).getDirectory();
				String fileName = videoAsset.getFileName();
				String coverFileName = fileName.split("\\.")[0] + "_endcard.jpg";
				String location = dir + fileName;
				File coverFile = new File(location);
				if (coverFile.exists()) {
					if(coverFile.length() < 51200L)	{
						coverFile.delete();
						Logger.logWarning("delete " + location);
						return false;
					} else {
						// Releases the cover step's retriever before reusing the variable, so only
						// one retriever is held at a time.
						if (retriever != null) {
							retriever.release();
							retriever = null;
						}
						retriever = new MediaMetadataRetriever();
						retriever.setDataSource(location);
						String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						Logger.logWarning("get duration = " + duration);
						if (StringUtils.isEmpty(duration) || Long.parseLong(duration) == 0) {
							coverFile.delete();
							Logger.logWarning("delete " + location);
							return false;
						} else {
							// The frame is taken 100 ms before the end when the duration exceeds
							// 100 ms, e.g. 15000 ms gives 14900000 µs; shorter videos use the
							// duration itself.
							long trigger = Long.valueOf(duration);
							if(trigger > 100L) {
								trigger -= 100L;
							}
							bitmap = retriever.getFrameAtTime(trigger * 1000l, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
							if (bitmap == null) {
								Logger.logWarning("can not retrieve end card bitmap " + location);
								coverFile.delete();
								return false;
							} else {
								File file = new File(dir, coverFileName);
								if (!file.exists()) {
									// This stream is not closed inside the branch; the finally
									// block closes it.
									os = new FileOutputStream(file);
									// A blurred copy is written as the end card; the original
									// bitmap only supplies the dimensions.
									Bitmap blrBitmap = FastBlur.blur(bitmap, 20);
									blrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
									os.flush();
									blrBitmap.recycle();
								}
								int coverWidth = bitmap.getWidth();
								int coverHeight = bitmap.getHeight();

								JSONObject assetsJson = adUnit.getJson().getJSONObject("assets");
								if (coverWidth != videoAsset.getWidth() || coverHeight != videoAsset.getHeight()) {
									videoAsset.setWidth(coverWidth);
									videoAsset.setHeight(coverHeight);
									assetsJson.getJSONObject("video").put("width", coverWidth);
									assetsJson.getJSONObject("video").put("height", coverHeight);
								}
								JSONObject coverJson = new JSONObject();
								coverJson.put("type", "IMAGE");
								coverJson.put("width", coverWidth);
								coverJson.put("height", coverHeight);
								coverJson.put("size", -1);
								coverJson.put("updated_time", 0l);
								coverJson.put("url", "file://" + file.getAbsolutePath());
								assetsJson.put("endcard1", coverJson);
								ImageAsset coverAsset = ImageAsset.create(adUnit.getAdId(), "endcard1", coverJson);
								adUnit.setAsset(AssetSlot.ENDCARD1, coverAsset);
								// Recycling here leaves nothing for finally, which checks
								// isRecycled first.
								bitmap.recycle();
							}
						}
					}
				} else {
					return false;
				}
			}
			// Also reached when nothing needed preparing.
			return true;
		} catch (Throwable ex) {
			Logger.logException(ex);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Logger.logException(e);
				}
			}
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
			if(retriever != null) {
				try { retriever.release(); } catch (java.io.IOException e) { Logger.logException(e); }
			}
		}
		return false;
	}

	/**
	 * No rules, or an empty tag list, allows everything. Otherwise a tag matches only if every
	 * string in it is among the request tags, and any matching tag suffices. Example: tags
	 * [[a,b],[c]] with request {c} gives true, and with request {a} gives false.
	 */
	public static boolean matchesAnyTagGroup(TagGroup fillRules, Set<String> adRequestTags) {
		if (fillRules == null || fillRules.getTags().length == 0 )
			return true;

		TagGroup.Tag[] tags = fillRules.getTags();
		for (TagGroup.Tag tag : tags) {
			boolean allMatch = true;
			for (String adRequestTag : tag) {
				if (!adRequestTags.contains(adRequestTag)) {
					allMatch = false;
					break;
				}
			}
			if (allMatch)
				return true;
		}
		return false;
	}

	/**
	 * A null setting rejects every value. A non-null include set decides alone and excludes are
	 * ignored; otherwise any value outside the exclude set passes. Example: includes {1,2} with
	 * value 3 gives false.
	 */
	public static boolean isValueInRule(DeliverySetting ds, int value) {
		if (ds == null)
			return false;

		Set<Integer> include = ds.getIncludes();
		Set<Integer> exclude = ds.getExcludes();

		if (include != null)
			return include.contains(value);
		if (exclude != null) {
			if (exclude.contains(value))
				return false;
		}
		return true;
	}

	/**
	 * Non-local settings read the UTC weekday (0 = Sunday) and a fractional hour, add the hour
	 * offset and wrap across days. Example: Monday 23:30 with offset +2 gives 25.5, which becomes
	 * weekday 2 at hour 1.5; Sunday 00:30 with offset -1 becomes weekday 6 at hour 23.5.
	 */
	public static boolean isTimeInRule(DeliverySetting ds, long matchTS) {
		if (ds == null)
			return false;
		int weekday, hour;
		float minute;
		if (!ds.isLocalTime()) {
			//in UTC
			float offset = ds.getTimeOffset();
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			c.setTimeInMillis(matchTS);
			weekday = c.get(Calendar.DAY_OF_WEEK);
			weekday -= 1; // Sunday is 1
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = (c.get(Calendar.MINUTE) / 60f) + hour;

			minute = offset + minute;

			if( minute < 0f) {
				weekday -= 1;
				minute = 24 + minute;
			} else if (minute >= 24f) {
				weekday += 1;
				minute = minute -24;
			}

			if(weekday < 0) {
				weekday = 7 + weekday;
			}else if (weekday > 6) {
				weekday = weekday - 7;
			}
		} else {
			// Local time uses the device's default zone through Date, and only the whole hour is
			// kept.
			Date date = new Date(matchTS);
			hour = date.getHours();
			minute = hour;
			weekday = date.getDay();
		}

		// The schedule receives the hour truncated to an int; the timestamp must also fall in the
		// half-open window [startTime, endTime).
		if (ds.isInSchedule(weekday, (int) minute)) {
			if (ds.getStartTime() <= matchTS && ds.getEndTime() > matchTS)
				return true;
		}
		return false;
	}

	/**
	 * A null rule never counts as triggered; otherwise the first event type the checker reports at
	 * now returns true.
	 */
	public static boolean hasTriggeredEvent(EventRule rule, long now, EventChecker eventTimedMap) {
		if (rule != null) {
			for (String eventType : rule.getEventTypes()) {
				if (eventTimedMap.isTriggered(eventType, now))
					return true;
			}
		}
		return false;
	}

    private static boolean isAdReady(AdUnit adUnit) {
        if (adUnit == null || !adUnit.isLoaded())
            return false;
        return true;
    }

    /**
     * @return true if ad can be displayed at placement, false if adUnit is null
     */
    public static boolean isPlacementAllowed(AdUnit adUnit, int placement) {
        if(!isAdReady(adUnit))
            return false;
        return isValueInRule(adUnit.getDeliverySetting(), placement);
    }

    /**
     *  check valid AdUnit + loaded + not experied + not exceeds showing limit + not exceeds limit + not under pacing ctrl + matches placement + matches segmentation
     * @return true if adUnit is available for display
     */
    public static boolean canShow(AdUnit adUnit, int placement, int segmentation) {
        boolean result = true;
        if (!isAdReady(adUnit) // null
		 	|| adUnit.getStatus() != AdUnit.AdStatus.READY  // not ready
		 	|| adUnit.isExpired() // experied
		 	|| isOverShowLimit(adUnit) // showing over limit
		 	|| !hasValidLimit(adUnit)  // has no avaliable limit
		 	|| isBelowPacing(adUnit) // do not reach  pacing  control point
		 	|| !isPlacementAllowed(adUnit, placement) // do not allow placement
			|| !isSegmentAllowed(segmentation, adUnit.getFormat())	// do not allow segmentation
		)
            result = false;
        return result;
    }

    public static boolean isAllowedAtTime(AdUnit adUnit, long now) {
        if (!isAdReady(adUnit))
            return false;
        return isTimeInRule(adUnit.getDeliverySetting(), now);
    }

    /**
     * True when fewer than trottle ms have passed since the last show, e.g. last 1000, now 1500,
     * trottle 1000.
     */
    private static boolean isShownRecently(AdUnit adUnit, long now, long trottle) {
        return now - adUnit.getLastShownTime() < trottle;
    }

    public static boolean shouldSkip(AdUnit adUnit, long now, long trottle, int placement, EventChecker eventTimedMap, int segmentation) {
        // Delegates with useDelAfter set to true, so throttling always applies.
        return shouldSkip(adUnit, now, trottle, placement, true, eventTimedMap, segmentation);
    }

	/**
	 * @return true if the ad should be skipped
	 */
	public static boolean shouldSkip(final AdUnit adUnit, final long now, final long trottle, int placement, boolean useDelAfter, EventChecker eventTimedMap, int segmentation) {
		// Conditions are short-circuited in order, and adUnit must be non-null because the first
		// call dereferences it. Passing useDelAfter as false disables only the throttle check.
		return	!adUnit.isFetched() ||												// 	status != fetched
				adUnit.isExpired() ||												//	experied
				isPastExpiry(adUnit, now) ||										//	experied
				(useDelAfter && isShownRecently(adUnit, now, trottle)) || 			// 	throttled
				isOverShowLimit(adUnit) ||											//	exceeds show limit
				!hasValidLimit(adUnit) || 											//	exceeds limit
				isBelowPacing(adUnit) ||											//	under pacing ctrl
				hasTriggeredEvent(adUnit.getEventRule(), now, eventTimedMap) ||		//  event already triggered
				!isPlacementAllowed(adUnit, placement) ||							//	do not allow placement
				!isSegmentAllowed(segmentation, adUnit.getFormat());				//	do not allow segmentation
	}

	/**
	 * Mirrors hasMissingCover for the ENDCARD1 slot: true when the video exists and the end card
	 * is either absent or local with no file.
	 */
	public static boolean hasMissingEndCard(Context context, AssetMap assetMap) {
		if(assetMap != null) {
			// check has endcard
			boolean hasCover = assetMap.hasSlot(AssetSlot.VIDEO);
			if (hasCover) {
				hasCover = !assetMap.hasSlot(AssetSlot.ENDCARD1);
				if (hasCover) {
					Logger.logWarning("video no end card");
				} else {
					ImageAsset cover = (ImageAsset) assetMap.getAsset(AssetSlot.ENDCARD1);
					if(!cover.isRemote()) {
						String localFile = StorageManager.getInstance(context).getDirectory() + cover.getFileName();
						File coverFile = new File(localFile);
						Logger.logWarning("video has end card " + localFile);
						hasCover = (coverFile == null || !coverFile.exists());
						if (hasCover)
							Logger.logWarning("video has end card but no file");
					}
				}
				if (hasCover) {
					return true;
				}
			}
		}
		return false;
	}

    private static boolean isOverShowLimit(AdUnit adUnit) {
        int showLimit = adUnit.getImpressionLimit();
        // -1 means unlimited; otherwise the limit is reached once impressions equal it, e.g. limit
        // 3 with 3 impressions gives true.
        if (showLimit == -1 || adUnit.getImpressions() < showLimit)
            return false;
        return true;
    }

    private static boolean isPastExpiry(AdUnit adUnit, long now) {
        boolean result = false;
        DeliverySetting ds = adUnit.getDeliverySetting();
        if(ds != null) {
            long expiryTime = ds.getExpiryTime();
            // -1 disables expiry, and a timestamp equal to the expiry time still passes.
            if(expiryTime != -1 && now > expiryTime)
                result = true;
        }
        return result;
    }

    private static boolean hasValidLimit(AdUnit adUnit) {
        int limit = adUnit.getRemainingImpressions();
        // -1 means unlimited; zero or any other negative value counts as exhausted.
        if(limit == -1 || limit > 0)
            return true;
        return false;
    }

    private static boolean isBelowPacing(AdUnit adUnit) {
        int showed = adUnit.getPacingCount();
        double pacingRate = adUnit.getEventRule().getPacingRate();
        // The +1 terms avoid division by zero before the first impression (1/1 = 1). Example:
        // pacing count 1, impressions 4 and rate 0.5 give 2/5 = 0.4, which is below the rate, so
        // the unit is held back.
        return ((double)(showed + 1)/(adUnit.getImpressions() + 1)) < pacingRate;
    }
}
