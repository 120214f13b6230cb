/*
 * Runs one configuration refresh as a promise pipeline. Geo info, ad serving config and placement
 * hierarchy run one after another. Asset download, the ad source flow, tag setting, audience tags
 * and the OM script then start together. Every step records its start, end and result in one
 * shared FlowMap and reports failure by resolving, not rejecting. The always callback then
 * dispatches CONFIG_UPDATE_FINISH, clears the updating flag and may start a forced refresh. setSdk
 * must be called before update, because update reads the handler, downloader, storage and event
 * bus from that object.
 */
package com.elderix.sdk.cache;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.elderix.promise.AlwaysCallback;
import com.elderix.promise.DoneCallback;
import com.elderix.promise.PipeFunction;
import com.elderix.promise.Promise;
import com.elderix.sdk.action.AdRepository;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.config.BuildConfig;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.event.NetworkType;
import com.elderix.sdk.scheduler.EventDispatcher;
import com.elderix.sdk.scheduler.EventScheduler;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.viewability.OmSdkAdTracker;
import com.elderix.sdk.util.EnvironmentInfo;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.GeoEndpoint;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.StringUtils;

import app.filetask.AssetListener;
import app.filetask.AssetQueue;
import app.filetask.CacheEntry;
import app.filetask.Deferred;
import app.filetask.FlowBuilder;
import app.filetask.FlowData;
import app.filetask.FlowError;
import app.filetask.FlowResults;
import app.filetask.HttpTaskRunner;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUpdater {

	/**
	 * Outcome of one step. NONE stays until finishStep runs, and DOES_NOT_NEED_UPDATE marks a step
	 * that was skipped by one of its checks.
	 */
	private static enum Result {
		NONE,
		SUCCESS,
		FAILED,
		DOES_NOT_NEED_UPDATE
	}

	/**
	 * Keys of the shared FlowMap, one per step. Each step method starts and finishes exactly the
	 * key it owns.
	 */
	private static enum Step {
		NONE,
		GEO_INFO,
		AD_SERVING_CONFIG,
		ASSETS,
		PLACEMENT_HIERARCHY,
		AD_SOURCE_CONFIG,
		HOTPATCH,
		PREPARE,
		TAG_SETTING,
		AUDIENCE_USER_TAG,
        OM_SDK
	}

	/**
	 * Timing and outcome of one step. Times come from System.currentTimeMillis, and endTime stays
	 * 0 until the step finishes.
	 */
	class FlowRecord {
		Step step = Step.NONE;
		Result result = Result.NONE;

		long startTime = 0;
		long endTime = 0;

        @Override
        public String toString() {
			StringBuilder sb = new StringBuilder();
        	// For a step that started at 1000 and ended at 1250, this prints "total[250 ms]".
        	sb.append("Flow[").append(step.toString()).append("] ")
				.append("State[").append(result).append("] ")
				.append("start[").append(startTime).append("] ")
				.append("end[").append(endTime).append("] ")
				.append("total[").append(endTime - startTime).append(" ms").append("]");
        	return sb.toString();
        }
	}

	/**
	 * Step records shared by all concurrently running steps. Every accessor locks the map itself,
	 * so callbacks that arrive on different threads do not corrupt it.
	 */
	class FlowMap extends HashMap<Step, FlowRecord> {
		private static final long serialVersionUID = 1L;

		/**
		 * Only the first start of a step is recorded. A repeated call leaves the existing record
		 * and its start time unchanged.
		 */
		public void startStep(Step id) {
			synchronized(this) {
				if (!containsKey(id)) {
					FlowRecord result = new FlowRecord();
					result.step = id;
					result.startTime = System.currentTimeMillis();

					put(id, result);
				}
			}
		}

		/**
		 * Does nothing unless startStep ran for this id first, so each step method has to start
		 * its key before any path can finish it.
		 */
		public void finishStep(final Step id, Result result) {
			synchronized(this) {
				if (containsKey(id)) {
					get(id).result = result;
					get(id).endTime = System.currentTimeMillis();

					// In develop mode a successful step also posts a short toast through the
					// shared handler. Skipped or failed steps show nothing.
					if (AppConfig.developMode && result == Result.SUCCESS) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(sdk.getContext(), "Update config: " + id.toString(), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}

		/**
		 * A step that was never started, or that ended with any result other than SUCCESS, counts
		 * as not succeeded.
		 */
		public boolean isStepSucceeded(Step id) {
			synchronized(this) {
				if (containsKey(id) && get(id).result == Result.SUCCESS) {
					return true;
				}
				return false;
			}
		}

		/**
		 * Prints one line per record, then the sum of all step durations. An empty map gives an
		 * empty string.
		 */
		@Override
		public String toString() {
			StringBuilder result = new StringBuilder();
			if (size() > 0) {

				long totalTime = 0;

				for (FlowRecord rec : this.values()) {
					result.append(rec).append("\n");
					totalTime += rec.endTime - rec.startTime;
				}

				result.append("Total Time[").append(totalTime).append(" ms").append("]").append("\n");
			}
			return result.toString();
		}
	}

	/**
	 * 30 000 ms, the delay before timeoutTask fires and also the period at which it reposts
	 * itself.
	 */
	private static final int refreshIntervalMs = 30000;

	/**
	 * Set through setSdk. It supplies the context, handler, downloader, storage, event bus and
	 * data provider used by every step.
	 */
	private EventScheduler sdk = null;
	private CacheStore config = null;
	private AssetListener listener = null;

	/**
	 * Guarded by this object's monitor. While it is true, update returns at once and needsUpdate
	 * reports true.
	 */
	private boolean updating = false;
	private Handler handler = null;

	/**
	 * elapsedRealtime of the last finished update, recorded only when the network was connected.
	 * Starting at 0 means the first isUpdateDue check is not held back by the one-minute window.
	 */
	private long lastUpdateTime = 0;

	/**
	 * Sends a finish event if the pipeline has not completed within refreshIntervalMs, so
	 * listeners are not left waiting forever.
	 */
	private Runnable timeoutTask = new Runnable() {

		@Override
		public void run() {
			/* Timeout, dispatch update finished. */
			Bundle event = new Bundle();
			event.putInt(
					"type",
					EventDispatcher.EventType.CONFIG_UPDATE_FINISH.ordinal()
			);

			sdk.getEventBus().dispatchEvent(event);

			// Reposts itself, so the event repeats every 30 s until the always callback removes
			// this task from the handler.
			handler.postDelayed(timeoutTask, refreshIntervalMs);
		}
	};

	// MARK: Construction
	public ConfigUpdater(CacheStore config, AssetListener listener) {
		this.config = config;
		this.listener = listener;
	}

	// MARK: Update Flow
	private PipeFunction<FlowMap, FlowMap, Object, Object> geoInfoStep() {
		// Adapts updateGeoInfo to the pipe interface so that it can be chained with then.
		return new PipeFunction<FlowMap, FlowMap, Object, Object>() {

			@Override
			public Promise<FlowMap, Object, Object> apply(FlowMap input) {
				return updateGeoInfo(input);
			}
		};
	}

	/**
	 * Resolves with the same flow in every path. A missing geo URL clears the stored geo list and
	 * counts as a skip, not a failure.
	 */
	private Promise<FlowMap, Object, Object> updateGeoInfo(final FlowMap flow) {
		final Deferred<FlowMap, Object, Object> deferred = new Deferred<>();

		try {
			flow.startStep(Step.GEO_INFO);

			// Skips the request when the stored geo info is not due.
			if (!config.isGeoInfoDue()) {
				flow.finishStep(Step.GEO_INFO, Result.DOES_NOT_NEED_UPDATE);
				return deferred.resolve(flow);
			}

			String geoServer = GeoEndpoint.buildUrl(sdk, config);
			if (geoServer == null) {
				config.setGeoInfo(new ArrayList<String>());
				flow.finishStep(Step.GEO_INFO, Result.DOES_NOT_NEED_UPDATE);
				return deferred.resolve(flow);
			}

			sdk.getDownloader().fetchJson(geoServer, null, new HttpTaskRunner.JsonCallback() {

				@Override
				public void onError(int status) {
					Logger.logWarning("Update geogrphic info failed: %d", status);

					flow.finishStep(Step.GEO_INFO, Result.FAILED);
					deferred.resolve(flow);
				}

				@Override
				public void onSuccess(JSONObject result) {
					try {
						// applyGeoInfo decides whether the response counts as a success. Any
						// exception it raises is reported and marked as FAILED.
						if (config.applyGeoInfo(result)) {
							flow.finishStep(Step.GEO_INFO, Result.SUCCESS);
						} else {
							flow.finishStep(Step.GEO_INFO, Result.FAILED);
						}
					} catch (Throwable e) {
						flow.finishStep(Step.GEO_INFO, Result.FAILED);
						ErrorReporter.reportError(sdk.getEventBus(), e);
					} finally {
						deferred.resolve(flow);
					}
				}
			});

		} catch (Throwable e) {
			// An exception raised before the callback is registered still resolves the deferred,
			// so the chain moves on to the next step.
			Logger.logException(e);
			flow.finishStep(Step.GEO_INFO, Result.FAILED);
			deferred.resolve(flow);
		}

		return deferred;
	}

	/**
	 * Pipe adapter that lets the serving config step follow the geo step in the chain.
	 */
	private PipeFunction<FlowMap, FlowMap, Object, Object> adServingConfigStep() {
		return new PipeFunction<FlowMap, FlowMap, Object, Object>() {

			@Override
			public Promise<FlowMap, Object, Object> apply(FlowMap input) {
				return updateAdServingConfig(input);
			}
		};
	}

	/**
	 * Fetches the serving config. On success it pushes the new intervals and token into storage
	 * before later steps read them.
	 */
	private Promise<FlowMap, Object, Object> updateAdServingConfig(final FlowMap flow) {
		final Deferred<FlowMap, Object, Object> deferred = new Deferred<>();

		try {
			flow.startStep(Step.AD_SERVING_CONFIG);

			if (!config.isAdServingConfigDue()) {
				flow.finishStep(Step.AD_SERVING_CONFIG, Result.DOES_NOT_NEED_UPDATE);
				return deferred.resolve(flow);
			}

			// Query built from the CDN base URL, crystalId, app version, SDK version code, geo
			// group id, test flag (1 or 0), user group and OS version. This step runs after the
			// geo step in the chain.
			String configServer = String.format("%s?crystalId=%s&av=%s&sv=%s&gid=%s&test=%s&ug=%s&ov=%s",
					AppConfig.cdnUrl,
					config.getCrystalId(),
					EnvironmentInfo.getAppVersion(sdk.getContext()),
					String.valueOf(BuildConfig.versionCode),
					String.valueOf(config.getGeoGroupId()),
					String.valueOf(config.isTestMode() ? 1 : 0),
					config.getUserGroup(),
					EnvironmentInfo.getOsVersion());

			sdk.getDownloader().fetchJson(configServer, null, new HttpTaskRunner.JsonCallback() {

				@Override
				public void onError(int status) {
					Logger.logWarning("Update ad serving config failed : %d", status);

					flow.finishStep(Step.AD_SERVING_CONFIG, Result.FAILED);
					deferred.resolve(flow);
				}

				@Override
				public void onSuccess(JSONObject result) {
					try {
						if (config.applyAdServingConfig(result)) {
							ServingConfig sc = config.getServingConfig();
							AdRepository storage = sdk.getStorage();

							// When the served version is newer than the cached one, the cached
							// version is reset before the storage settings are updated.
							if (sc.getVersion() > config.getCachedVersion()) {
								config.resetCachedVersion();
							}

							// Storage receives the ad list update interval, the ad source reload
							// interval and the ad source token from the freshly applied config.
							storage.updateConfig(sc.getAdListUpdateInterval(), sc.getAdSourceReloadInterval(), sc.getAdSourceToken());

							flow.finishStep(Step.AD_SERVING_CONFIG, Result.SUCCESS);
						} else {
							flow.finishStep(Step.AD_SERVING_CONFIG, Result.FAILED);
						}
					} catch (Throwable e) {
						flow.finishStep(Step.AD_SERVING_CONFIG, Result.FAILED);
						ErrorReporter.reportError(sdk.getEventBus(), e);
					} finally {
						deferred.resolve(flow);
					}
				}
			});
		}
		catch (Throwable e) {
			Logger.logException(e);
			flow.finishStep(Step.AD_SERVING_CONFIG, Result.FAILED);
			deferred.resolve(flow);
		}

		return deferred;
	}

	/**
	 * Final pipe stage. It runs after placement, so runAdSourceFlow can already see the
	 * PLACEMENT_HIERARCHY result.
	 */
	private PipeFunction<FlowMap, FlowResults, FlowData, FlowError> buildUpdateFlow() {
		return new PipeFunction<FlowMap, FlowResults, FlowData, FlowError>() {

			@Override
			public Promise<FlowResults, FlowData, FlowError> apply(FlowMap input) {
				// Each argument is evaluated here, so all five steps start immediately and run
				// side by side on the same FlowMap.
				return new FlowBuilder()
						.combine(
								updateAssets(input),
								runAdSourceFlow(input),
								updateTagSetting(input),
								updateAudienceUserTag(input),
                                updateOmSdk(input)
						);
			}
		};
	}

	/**
	 * Runs the ad source config step, then exactly one follow-up: hot patch or prepare. The
	 * returned deferred resolves only when that follow-up resolves.
	 */
	private Promise<FlowMap, Object, Object> runAdSourceFlow(final FlowMap flow) {
		final Deferred<FlowMap, Object, Object> deferred = new Deferred<>();

		try {
			final Promise<FlowMap, Object, Object> chain =
					updateAdSourceConfig(flow);

			chain.doneOnce(new DoneCallback<FlowMap>() {

				@Override
				public void onDone(FlowMap result) {
					// Hot patch after a placement or ad source change, otherwise only prepare.
					boolean shouldUpdateHotpatch = false;

					// Example: placement skipped, ad source SUCCESS and the ad list stale leads to
					// hot patch. Placement skipped and ad source skipped leads to prepare.
					if (result.isStepSucceeded(Step.PLACEMENT_HIERARCHY)) {
						shouldUpdateHotpatch = true;
					} else if (result.isStepSucceeded(Step.AD_SOURCE_CONFIG)
							&& sdk.getStorage().isAdListStale()) {
						shouldUpdateHotpatch = true;
					}

					if (shouldUpdateHotpatch) {
						Promise<FlowMap, Object, Object> update = updateHotpatch(result);
						update.doneOnce(new DoneCallback<FlowMap>() {

							@Override
							public void onDone(FlowMap result) {
								deferred.resolve(result);
							}
						});
					} else {
						Promise<FlowMap, Object, Object> update = updatePrepare(result);
						update.doneOnce(new DoneCallback<FlowMap>() {

							@Override
							public void onDone(FlowMap result) {
								deferred.resolve(result);
							}
						});
					}
				}
			});
		} catch (Throwable e) {
			Logger.logException(e);
			flow.finishStep(Step.AD_SOURCE_CONFIG, Result.FAILED);
			deferred.resolve(flow);
		}

		return deferred;
	}

	/**
	 * Downloads the OM script as text when the served timestamp is newer than the stored one.
	 */
	private Promise<FlowMap, Object, Object> updateOmSdk(final FlowMap flow) {
		final Deferred<FlowMap, Object, Object> deferred = new Deferred<>();

		try {
			flow.startStep(Step.OM_SDK);

			if (!needsOmSdkUpdate()) {
				flow.finishStep(Step.OM_SDK, Result.DOES_NOT_NEED_UPDATE);
				return deferred.resolve(flow);
			}

			ServingConfig sc = config.getServingConfig();
			final String scriptUrl = sc != null ? sc.getOmScriptUrl() : null;
			// A due update without a script URL counts as FAILED, not as a skip.
			if (scriptUrl == null) {
				flow.finishStep(Step.OM_SDK, Result.FAILED);
				return deferred.resolve(flow);
			}

			sdk.getDownloader().fetchText(scriptUrl, new HttpTaskRunner.StringCallback() {

				@Override
				public void onError(int status) {
					flow.finishStep(Step.OM_SDK, Result.FAILED);
					deferred.resolve(flow);
				}

				@Override
				public void onSuccess(String result) {
					try {
						if (config.applyOmScript(result)) {
							flow.finishStep(Step.OM_SDK, Result.SUCCESS);
						} else {
							flow.finishStep(Step.OM_SDK, Result.FAILED);
						}
					} catch (Exception e) {
						Logger.logException(e);
						flow.finishStep(Step.OM_SDK, Result.FAILED);
					} finally {
						deferred.resolve(flow);
					}
				}
			});

		} catch (Throwable e) {
			Logger.logException(e);
			flow.finishStep(Step.OM_SDK, Result.FAILED);
			deferred.resolve(flow);
		}

		return deferred;
	}

	/**
	 * Asks storage whether the ad source must be reloaded. If so, it fetches the ad source JSON
	 * and hands it to storage.
	 */
	private Promise<FlowMap, Object, Object> updateAdSourceConfig(final FlowMap flow) {
		final Deferred<FlowMap, Object, Object> deferred = new Deferred<>();

		try {
			flow.startStep(Step.AD_SOURCE_CONFIG);

			if (!sdk.getStorage().shouldReloadAdSource()) {
				flow.finishStep(Step.AD_SOURCE_CONFIG, Result.DOES_NOT_NEED_UPDATE);
				return deferred.resolve(flow);
			}

			String configToken = config.getServingConfig().getAdSourceToken();
			String crystalId = config.getCrystalId();
			String configKey = config.getConfigKey();
			// The URL is the ad source token, crystalId and config key joined with "/". A missing
			// serving config throws here and ends as FAILED through the outer catch.
			String adSourceServer = String.format("%s/%s/%s", configToken, crystalId, configKey);

			sdk.getDownloader().fetchJson(adSourceServer, null, new HttpTaskRunner.JsonCallback() {

				@Override
				public void onError(int status) {
					Logger.logWarning("Update ad source config failed : %d", status);

					flow.finishStep(Step.AD_SOURCE_CONFIG, Result.FAILED);
					deferred.resolve(flow);
					return;
				}

				@Override
				public void onSuccess(JSONObject result) {
					try {
						try {
							// When the providers field is missing or empty, the whole response is
							// logged at debug level. A logging error never affects the step.
							if (result.optString("providers").isEmpty()) {
								Logger.logDebug(result.toString());
							}
						} catch (Exception e) {
							Logger.logException(e);
						}

						if (sdk.getStorage().updateAdSource(result)) {
							flow.finishStep(Step.AD_SOURCE_CONFIG, Result.SUCCESS);
						} else {
							flow.finishStep(Step.AD_SOURCE_CONFIG, Result.FAILED);
						}
					} catch (Throwable e) {
						flow.finishStep(Step.AD_SOURCE_CONFIG, Result.FAILED);
						ErrorReporter.reportError(sdk.getEventBus(), e);
					} finally {
						deferred.resolve(flow);
					}
				}

			});

		} catch (Throwable e) {
			Logger.logException(e);
			flow.finishStep(Step.AD_SOURCE_CONFIG, Result.FAILED);
			deferred.resolve(flow);
		}

		return deferred;
	}

	/**
	 * Resumes storage loading only when the serving config exists and is enabled, no hot patch is
	 * pending and storage has ready units.
	 */
	private Promise<FlowMap, Object, Object> updatePrepare(final FlowMap flow) {
		final Deferred<FlowMap, Object, Object> deferred = new Deferred<>();

		try {
			flow.startStep(Step.PREPARE);

			if (config.getServingConfig() == null
					|| !config.getServingConfig().isEnabled()
					|| config.hasPendingHotpatch()) {
				flow.finishStep(Step.PREPARE, Result.DOES_NOT_NEED_UPDATE);
				return deferred.resolve(flow);
			}

			// With no ready units there is nothing to resume, so the step is a skip.
			if (!sdk.getStorage().hasReadyUnits()) {
				flow.finishStep(Step.PREPARE, Result.DOES_NOT_NEED_UPDATE);
				return deferred.resolve(flow);
			}

			sdk.getStorage().resume(new AdRepository.LoadCallback() {

				@Override
				public void onLoaded(boolean successful) {
					Result result = successful ? Result.SUCCESS : Result.FAILED;
					flow.finishStep(Step.PREPARE, result);
					deferred.resolve(flow);
				}
			});
		} catch (Throwable e) {
			Logger.logException(e);
			flow.finishStep(Step.PREPARE, Result.FAILED);
			deferred.resolve(flow);
		}

		return deferred;
	}

	/**
	 * Same gates as updatePrepare except the ready units check. It calls startLoad and records the
	 * callback's success flag.
	 */
	private Promise<FlowMap, Object, Object> updateHotpatch(final FlowMap flow) {
		final Deferred<FlowMap, Object, Object> deferred = new Deferred<>();

		try {
			flow.startStep(Step.HOTPATCH);

			if (config.getServingConfig() == null
					|| !config.getServingConfig().isEnabled()
					|| config.hasPendingHotpatch()) {
				flow.finishStep(Step.HOTPATCH, Result.DOES_NOT_NEED_UPDATE);
				return deferred.resolve(flow);
			}

			sdk.getStorage().startLoad(new AdRepository.LoadCallback() {

				@Override
				public void onLoaded(boolean successful) {
					Result result = successful ? Result.SUCCESS : Result.FAILED;
					flow.finishStep(Step.HOTPATCH, result);
					deferred.resolve(flow);
				}
			});
		} catch (Throwable e) {
			Logger.logException(e);
			flow.finishStep(Step.HOTPATCH, Result.FAILED);
			deferred.resolve(flow);
		}

		return deferred;
	}

	private PipeFunction<FlowMap, FlowMap, Object, Object> placementStep() {
		return new PipeFunction<FlowMap, FlowMap, Object, Object>() {

			@Override
			public Promise<FlowMap, Object, Object> apply(FlowMap input) {
				return updatePlacementHierarchy(input);
			}
		};
	}

	/**
	 * Fetches the placement hierarchy from the stored placement URL when it is due.
	 */
	private Promise<FlowMap, Object, Object> updatePlacementHierarchy(final FlowMap flow) {
		final Deferred<FlowMap, Object, Object> deferred = new Deferred<>();

		try {
			flow.startStep(Step.PLACEMENT_HIERARCHY);

			if (!config.isPlacementDue()) {
				flow.finishStep(Step.PLACEMENT_HIERARCHY, Result.DOES_NOT_NEED_UPDATE);
				return deferred.resolve(flow);
			}

			String placementServer = config.getPlacementUrl();

			sdk.getDownloader().fetchJson(placementServer, null, new HttpTaskRunner.JsonCallback() {

				@Override
				public void onError(int status) {
					Logger.logWarning("Update placement hierarchy failed: %d", status);
					flow.finishStep(Step.PLACEMENT_HIERARCHY, Result.FAILED);
					deferred.resolve(flow);
				}

				@Override
				public void onSuccess(JSONObject result) {
					try {
						if (config.applyPlacementHierarchy(result)) {
							flow.finishStep(Step.PLACEMENT_HIERARCHY, Result.SUCCESS);
						} else {
							flow.finishStep(Step.PLACEMENT_HIERARCHY, Result.FAILED);
						}
					} catch (Throwable e) {
						flow.finishStep(Step.PLACEMENT_HIERARCHY, Result.FAILED);
						ErrorReporter.reportError(sdk.getEventBus(), e);
					} finally {
						deferred.resolve(flow);
					}
				}
			});
		} catch (Throwable e) {
			Logger.logException(e);
			flow.finishStep(Step.PLACEMENT_HIERARCHY, Result.FAILED);
			deferred.resolve(flow);
		}

		return deferred;
	}

	/**
	 * Downloads the asset archive through the data provider queue, unzips it into the storage
	 * directory and records the served version.
	 */
	private Promise<FlowMap, Object, Object> updateAssets(final FlowMap flow) {
		final Deferred<FlowMap, Object, Object> deferred = new Deferred<>();

		try {
			flow.startStep(Step.ASSETS);

			if (null == config.getServingConfig()) {
				flow.finishStep(Step.ASSETS, Result.DOES_NOT_NEED_UPDATE);
				return deferred.resolve(flow);
			}

			if (!config.getServingConfig().isEnabled()) {
				flow.finishStep(Step.ASSETS, Result.DOES_NOT_NEED_UPDATE);
				return deferred.resolve(flow);
			}

			// Version 0 is treated as "no assets", so nothing is downloaded.
			if (0 == config.getServingConfig().getVersion()) {
				flow.finishStep(Step.ASSETS, Result.DOES_NOT_NEED_UPDATE);
				return deferred.resolve(flow);
			}

			if (config.isAssetsCurrent()) {
				flow.finishStep(Step.ASSETS, Result.DOES_NOT_NEED_UPDATE);
				return deferred.resolve(flow);
			}

			final long startMs = System.currentTimeMillis();
			final String url = config.getServingConfig().getAssetUrl();

			// The archive path is the storage directory string followed by "_assets.zip". Any
			// leftover file there is deleted before the new download is queued.
			File assetExistences = new File(StorageManager.getInstance(sdk.getContext()).getDirectory() + "_assets.zip");
			if (assetExistences.exists()) {
				assetExistences.delete();
			}

			final CacheEntry entry = new CacheEntry();
			entry.setStatus(AssetQueue.Status.PENDING);
			entry.setUrl(url);
			entry.setPath(StorageManager.getInstance(sdk.getContext()).getDirectory() + "_assets.zip");
			entry.setListener(new AssetQueue.Listener() {

				@Override
				public boolean shouldStart(CacheEntry record) {
					return true;
				}

				@Override
				public void onStart(CacheEntry record) {

				}

				@Override
				public void onSuccess(CacheEntry record, long size) {
					// The version is stored under key "Y" only after a successful unzip. A failed
					// unzip leaves the previous value in place.
					if (unzip(record.getPath())) {
						final long version = config.getServingConfig().getVersion();
						config.putLong("Y", version);

						flow.finishStep(Step.ASSETS, Result.SUCCESS);
					} else {
						Logger.logWarning("Assets unzip failed ... (%d ms)", (System.currentTimeMillis() - startMs));
						flow.finishStep(Step.ASSETS, Result.FAILED);
					}
					deferred.resolve(flow);

					// Traffic is reported after the deferred resolves. Success passes -1 as the
					// error, and failure passes the queue's error code.
					listener.onDownloadTraffic(record, size, -1);
				}

				@Override
				public void onFailure(CacheEntry record, int error, long size) {
					Logger.logWarning("Assets Download Faild %s (%d ms)", url, (System.currentTimeMillis() - startMs));
					flow.finishStep(Step.ASSETS, Result.FAILED);
					deferred.resolve(flow);

					listener.onDownloadTraffic(record, size, error);
				}
			});

			sdk.getDataProvider().enqueue(entry);
		} catch (Throwable e) {
			Logger.logException(e);
			flow.finishStep(Step.ASSETS, Result.FAILED);
			deferred.resolve(flow);
		}

		return deferred;
	}

	/**
	 * Fetches tag settings from the serving config's tag URL when they are due. A null serving
	 * config throws and ends as FAILED.
	 */
	private Promise<FlowMap, Object, Object> updateTagSetting(final FlowMap flow) {
		final Deferred<FlowMap, Object, Object> deferred = new Deferred<>();

		try {
			flow.startStep(Step.TAG_SETTING);

			if (!config.isTagSettingDue()) {
				flow.finishStep(Step.TAG_SETTING, Result.DOES_NOT_NEED_UPDATE);
				return deferred.resolve(flow);
			}

			String tagSetingServer = config.getServingConfig().getTagSettingUrl();

			sdk.getDownloader().fetchJson(tagSetingServer, null, new HttpTaskRunner.JsonCallback() {

				@Override
				public void onError(int status) {
					Logger.logWarning("Update tag setting failed : %d", status);
					flow.finishStep(Step.TAG_SETTING, Result.FAILED);
					deferred.resolve(flow);
				}

				@Override
				public void onSuccess(JSONObject result) {
					try {
						if (config.applyTagSetting(result)) {
							flow.finishStep(Step.TAG_SETTING, Result.SUCCESS);
						} else {
							flow.finishStep(Step.TAG_SETTING, Result.FAILED);
						}
					} catch (Throwable e) {
						flow.finishStep(Step.TAG_SETTING, Result.FAILED);
						ErrorReporter.reportError(sdk.getEventBus(), e);
					} finally {
						deferred.resolve(flow);
					}
				}
			});

		} catch (Throwable e) {
			Logger.logException(e);
			flow.finishStep(Step.TAG_SETTING, Result.FAILED);
			deferred.resolve(flow);
		}


		return deferred;
	}

	/**
	 * Posts the device and consent identifiers to the audience URL and stores the returned tag
	 * list.
	 */
	private Promise<FlowMap, Object, Object> updateAudienceUserTag(final FlowMap flow) {
		final Deferred<FlowMap, Object, Object> deferred = new Deferred<>();

		try {
			flow.startStep(Step.AUDIENCE_USER_TAG);

			if (!config.isAudienceTagDue()) {
				flow.finishStep(Step.AUDIENCE_USER_TAG, Result.DOES_NOT_NEED_UPDATE);
				return deferred.resolve(flow);
			} else if (config.getServingConfig() == null || StringUtils.isEmpty(config.getServingConfig().getAudienceUrl())) {
				config.saveAudienceTags(new ArrayList<String>());
				flow.finishStep(Step.AUDIENCE_USER_TAG, Result.DOES_NOT_NEED_UPDATE);
				return deferred.resolve(flow);
			}

			// Each identifier comes from the consent manager under the key named here.
			JSONObject json = new JSONObject();
			ConsentManager consentManager = config.getConsentManager();

			json.put("device_id", config.getDeviceId());
			json.put("idfa", consentManager.getValue("IDFA"));
			json.put("idfa_md5", consentManager.getValue("IDFA_MD5"));
			json.put("idfa_sha1", consentManager.getValue("IDFA_SHA1"));
			json.put("android_id_md5", consentManager.getValue("ANDROID_ID_MD5"));

			sdk.getDownloader().postJson(config.getServingConfig().getAudienceUrl(), json, new HttpTaskRunner.JsonCallback() {

				@Override
				public void onError(int status) {
					Logger.logWarning("Update audience user tag failed : %d", status);
					flow.finishStep(Step.AUDIENCE_USER_TAG, Result.FAILED);
					deferred.resolve(flow);
				}

				@Override
				public void onSuccess(JSONObject result) {
					try {
						List<String> tags = new ArrayList<>();
						// A null result or a missing "tags" array saves an empty list. Empty
						// strings, and entries whose read throws JSONException, are left out.
						if (result != null) {
							JSONArray tagArray = result.optJSONArray("tags");
							if (tagArray != null) {
								for (int i = 0; i < tagArray.length(); i++) {
									try {
										String tag = tagArray.getString(i);
										if (tag.length() > 0) {
											tags.add(tag);
										}
									} catch (JSONException e) {
										Logger.logException(e);
									}
								}
							}
						}

						if (config.saveAudienceTags(tags)) {
							flow.finishStep(Step.AUDIENCE_USER_TAG, Result.SUCCESS);
						} else {
							flow.finishStep(Step.AUDIENCE_USER_TAG, Result.FAILED);
						}
					} catch (Throwable e) {
						flow.finishStep(Step.AUDIENCE_USER_TAG, Result.FAILED);
						ErrorReporter.reportError(sdk.getEventBus(), e);
					} finally {
						deferred.resolve(flow);
					}
				}
			});
		} catch (Throwable e) {
			Logger.logException(e);
			flow.finishStep(Step.AUDIENCE_USER_TAG, Result.FAILED);
			deferred.resolve(flow);
		}

		return deferred;
	}

	// MARK: Public Functions
	/**
	 * Begin to download all configurations.
	 */
	public void update() {
		try {
			// Check and set under the lock, so two concurrent callers cannot both start a
			// pipeline.
			synchronized (this) {
				if (updating) {
					return;
				}

				updating = true;
			}

			if (AppConfig.developMode) {
				Logger.logDebug("Update config begin");
			}

			// The handler is fetched lazily, which is why setSdk must have run first.
			if (null == handler) {
				handler = sdk.getHandler();
			}

			// A fresh map for each run, so results from an earlier update never leak into this
			// one.
			final FlowMap flow = new FlowMap();

			Deferred<FlowMap, Object, Object> chain = new Deferred<>();
			// Nothing runs until chain is resolved below. The callbacks are attached first so that
			// no step result is missed.
			Promise<FlowResults, FlowData, FlowError> promise = chain.promise()
					.then(geoInfoStep())
					.then(adServingConfigStep())
					.then(placementStep())
					.then(buildUpdateFlow());

			// Runs once the combined promise settles, whatever the outcome. It cancels the timeout
			// task and sends the single normal finish event.
			promise.always(new AlwaysCallback<FlowResults, FlowData>() {

				@Override
				public void onAlways(Promise.State state, FlowResults result, FlowData reject) {
					handler.removeCallbacks(timeoutTask);

					Bundle event = new Bundle();
					event.putInt(
							"type",
							EventDispatcher.EventType.CONFIG_UPDATE_FINISH.ordinal()
					);

					sdk.getEventBus().dispatchEvent(event);

					if (AppConfig.developMode) {
						// All combined promises resolve with the same FlowMap, so this logs every
						// step's record.
						Logger.logDebug("Update config result: \n%s", result.getResult(0).getData().toString());
					}

					// The one-minute throttle in isUpdateDue starts only from updates that ran
					// while connected.
					if (NetworkType.isConnected(sdk.getActiveUnits())) {
						lastUpdateTime = SystemClock.elapsedRealtime();
					}

					// updating is cleared before forceUpdate, so the refresh started there is not
					// rejected by update's guard.
					synchronized (ConfigUpdater.this) {
						updating = false;
					}

					if (config.needsRefresh()) {
						forceUpdate();
					}

					if (sdk.getContext() instanceof Application) {
						BaseAdView.initMoat((Application) sdk.getContext());
					}
				}
			});

			// Resolving with the flow starts the geo step.
			chain.resolve(flow);

			// Arms the fallback finish event 30 s from now.
			handler.postDelayed(timeoutTask, refreshIntervalMs);
		} catch (Throwable e) {
			Logger.logException(e);

			// Any setup failure clears the flag and still sends a finish event, provided the event
			// bus exists.
			synchronized (ConfigUpdater.this) {
				updating = false;
			}

			if (sdk != null && sdk.getEventBus() != null) {
				Bundle event = new Bundle();
				event.putInt(
						"type",
						EventDispatcher.EventType.CONFIG_UPDATE_FINISH.ordinal()
				);

				sdk.getEventBus().dispatchEvent(event);
			}
		}
	}

	/**
	 * Must be called before update or forceUpdate.
	 */
	public void setSdk(EventScheduler sdk) {
		this.sdk = sdk;
	}

	/**
	 * @return Whether the update is working.
	 */
	public boolean isUpdating() {
		synchronized (this) {
			return updating;
		}
	}

	/**
	 * @return Whether a minute has passed since the last update and an update is needed.
	 */
	public boolean isUpdateDue() {
		// 30 * 2000 = 60 000 ms. Example: last update at 100 000, now 130 000 gives a difference
		// of 30 000 < 60 000, so the result is false. Math.abs also holds back values where
		// lastUpdateTime lies ahead of the clock.
		if (Math.abs(SystemClock.elapsedRealtime() - lastUpdateTime) < (30 * 2000)) {
			return false;
		}

		return needsUpdate();
	}

	/**
	 * True while an update runs, or when any config part or storage state is due. Any exception
	 * makes it return false.
	 */
	public boolean needsUpdate() {
		try {
			synchronized (this) {
				if (updating) {
					return true;
				}
			}

			return config.isGeoInfoDue()
					|| config.isAdServingConfigDue()
					|| !config.isAssetsCurrent()
					|| config.isPlacementDue()
					|| sdk.getStorage().shouldReloadAdSource()
					|| config.isTagSettingDue()
					|| config.isAudienceTagDue()
					|| sdk.getStorage().isAdSourceChanged()
					|| !sdk.getStorage().loaded;

		} catch (Throwable e) {
			Logger.logException(e);
		}

		return false;
	}

	/**
	 * Marks placement, ad source and assets dirty, wipes the storage database and profiles, then
	 * runs update. If an update is already running, update returns without starting a new one.
	 */
	public void forceUpdate() {
		config.setPlacementDirty(true);
		config.setAdSourceDirty(true);
		config.setAssetsDirty(true);
		sdk.getStorage().clearDatabase();
		sdk.getStorage().clearProfiles();

		// Geo is marked not dirty, unlike the other parts.
		config.setGeoDirty(false);

		update();
	}

	// MARK: Private Functions
	private boolean needsOmSdkUpdate() {
		// Below API 21 (Lollipop), or where OM is unsupported, no script is ever fetched.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !OmSdkAdTracker.isOmSupported()) {
			return false;
		}

		ServingConfig sc = config.getServingConfig();
		return (sc != null && sc.getOmTimestamp() > config.getLastOmTimestamp());
	}

	/**
	 * Extracts every archive entry into the storage directory and deletes the archive afterwards.
	 * Any exception returns false and leaves the archive in place.
	 */
	private boolean unzip(String path) {
		boolean result = true;

		InputStream is = null;
		ZipInputStream zis = null;
		try {
			is = new FileInputStream(path);
			zis = new ZipInputStream(new BufferedInputStream(is));

			ZipEntry entry = null;
			// Each entry is copied in chunks of up to 1024 bytes.
			while ((entry = zis.getNextEntry()) != null) {
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int count = -1;
				// Example: "img/../x" becomes "/img/../x/", which contains "/../", so the entry is
				// skipped. "img/x.png" is written as the directory string followed by "img/x.png".
				String fileName = entry.getName();
				// Skip entries whose names would leave the target directory.
				if (("/" + fileName.replace('\\', '/') + "/").contains("/../")) {
					zis.closeEntry();
					continue;
				}
				// The target path is the storage directory string concatenated directly with the
				// entry name.
				FileOutputStream fos = new FileOutputStream(StorageManager.getInstance(sdk.getContext()).getDirectory() + fileName);

				try {
					while ((count = zis.read(buffer)) != -1) {
						baos.write(buffer, 0, count);
						byte[] byteArray = baos.toByteArray();
						fos.write(byteArray);
						baos.reset();
					}
				} finally {
					fos.close();
				}
				zis.closeEntry();
			}
			zis.close();
			is.close();

			// The archive is removed only after every entry has been extracted.
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		} catch (Throwable e) {
			// Any exception is reported on the event bus, and the step is then marked FAILED by
			// the caller.
			result = false;
			ErrorReporter.reportError(sdk.getEventBus(), e);
		} finally {
			// The second close after a normal run is harmless; exceptions from either close are
			// ignored.
			if (null != zis) {
				try {
					zis.close();
				} catch (Exception e) {
				}
			}

			if (null != is) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}

		return result;
	}
}
