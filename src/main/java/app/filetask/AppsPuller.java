/*
 * Fetches remote package lists and configuration from a server and writes them into AppSettings.
 * pull sends the stored package and config update times as form fields. On a 200 reply it packs
 * the "pkg" section into a string, and the "conf" section fans out to the ad, slot control, slot
 * message, search and operation card parsers. Each parser returns early when its section is
 * absent, which leaves the earlier settings untouched. When the installed version code is newer
 * than the stored one, the config update time is reset to 0, and parseConfig later stores the
 * current version code.
 */
package app.filetask;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dianxinos.DXStatService.stat.StatParams;
import com.dianxinos.lazyswipe.SwipeApp;

public class AppsPuller {

	public static String separator = "=";
	private final FormPostClient client;
	/**
	 * The application context is taken from the caller's context and used for the stat query and
	 * version code lookups.
	 */
	private final Context appContext;

	public AppsPuller(Context context) {
		appContext = context.getApplicationContext();

		client = new FormPostClient(context);
	}

	/**
	 * Parses the slot icon list, each entry holding an "url" and an expire date "t" (yyyy-MM-dd).
	 */
	private void parseSlotIcons(JSONArray json, AppSettings settings) {
		// A null array leaves the stored icons unchanged; a non-null array always overwrites them,
		// with an empty string when no entry survives.
		if (null != json) {
			StringBuilder icons = new StringBuilder();
			// Dates are parsed in the default time zone, so an entry's deadline is the start of
			// that day in local time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			JSONObject jsonTmp = null;
			String strUrl = null;
			String strTime = null;

			for (int i = 0, size = json.length(); i < size; i++) {

				// parse json string to JSONObject
				jsonTmp = json.optJSONObject(i);
				if (null != jsonTmp) {
					strUrl = jsonTmp.optString("url");
					strTime = jsonTmp.optString("t");
				} else {
					continue;
				}

				// check legal of strUrl and strTime
				if (TextUtils.isEmpty(strUrl) || TextUtils.isEmpty(strTime)) {
					continue;
				}

				// Get current time in millisecond
				long currentTimeInMillisecond = System.currentTimeMillis();

				// If parsing fails the deadline stays 0, which is never after the current time, so
				// the entry is dropped.
				Date deadDate = null;
				long deadTimeInMillisecond = 0;

				// parse strTime(String type) to Date type
				try {
					deadDate = sdf.parse(strTime);
					deadTimeInMillisecond = deadDate.getTime();
				} catch (ParseException e) {
					if (SwipeLog.enabled) {
						SwipeLog.error("DuSwipeAppsPuller", "Slot Msg:" + jsonTmp.toString(), e);
					}
				}

				// recycling condition
				if (deadTimeInMillisecond > currentTimeInMillisecond) {
					// Each kept entry is written as url|expiryMillis, and entries are joined by
					// commas, for example "u1|t1,u2|t2".
					// the symbol for segmentation
					if (icons.length() > 0) {
						icons.append(",");
					}
					icons.append(strUrl).append("|").append(deadTimeInMillisecond);
					if (SwipeLog.enabled) {
						SwipeLog.debug("DuSwipeAppsPuller", "add url:" + strUrl + ";dead time:" + deadTimeInMillisecond);
					}

					// 下载icons
					SwipeApp.getInstance().getImageLoader().preload(strUrl);
				}
			}

			if (SwipeLog.enabled) {
				SwipeLog.debug("DuSwipeAppsPuller", "slot icons:" + icons.toString());
			}
			settings.setSlotIcons(icons.toString());
		}

	}

	/**
	 * Parses the "pkg" section: an update time "utime" and categorized package lists "a", "b", ... in "data".
	 */
	private void parsePkg(JSONObject json, AppSettings settings) {
		if (null == json) {
			return;
		}

		SwipeLog.debug("DuSwipeAppsPuller", "pkg:" + json);

		// Without "data", neither the update time nor any packages are stored.
		JSONObject pkgs = json.optJSONObject("data");
		if (null == pkgs) {
			return;
		}
		long serverUpdateTime = json.optLong("utime");
		settings.setPkgUpdateTime(Long.valueOf(serverUpdateTime));

		StringBuilder localRepresentativeString  = new StringBuilder();
		// Categories are read as consecutive letters starting at 'a', and the loop stops at the
		// first missing letter, so with keys "a" and "c" only "a" is read. For
		// {"a":["p1","p2"],"b":["p3"]} the builder ends as "a|p1,p2:b|p3:" before trimming.
		char k = 'a';
		JSONArray apps;
		while (true) {
			String category = String.valueOf(k++);
			apps = pkgs.optJSONArray(category);
			if (null == apps) {
				break;
			}
			/* example: a data format will be: "a|package,pkg3:b|pkg5:" */
			localRepresentativeString .append(category).append("|");
			for (int i = 0, size = apps.length(); i < size; i++) {
				localRepresentativeString .append(apps.optString(i));
				if (i != size - 1) {
					localRepresentativeString .append(",");
				}
			}
			localRepresentativeString .append(":");
		}

		// 去掉最后的冒号
		int size = localRepresentativeString .length();
		// Trimming gives "a|p1,p2:b|p3"; when there is no "a" key the builder stays empty and an
		// empty string is stored.
		if (size > 0) {
			localRepresentativeString .setLength(size - 1);
		}
		settings.setPackages(localRepresentativeString.toString());
	}

	/**
	 * Parses the "conf" section: an update time "utime" and the settings in "data".
	 */
	private void parseConfig(JSONObject json, AppSettings settings) {
		if (null == json) {
			return;
		}

		SwipeLog.debug("DuSwipeAppsPuller", "conf:" + json);

		// The update time and current version code are stored before the data check, so a conf
		// section without "data" still records them and stops the version-triggered reset in pull.
		settings.setConfUpdateTime(Long.valueOf(json.optLong("utime")));
		settings.setVersionCode(FeatureFlags.getVersionCode(appContext));

		JSONObject config = json.optJSONObject("data");
		if (null == config) {
			SwipeLog.errorMessage("DuSwipeAppsPuller", "can not find data from conf");
			return;
		}

		// 是否显示Tools
		boolean toolboxShow = config.optBoolean("toolbox_show", true);
		settings.setToolboxShow(toolboxShow);

		// 是否显示搜索
		settings.setToolSearchShow(config.optBoolean("tool_search_show", true));

		// SwipeAd Config
		JSONObject adConfig = config.optJSONObject("ad");
		// Each sub-parser gets null when its key is missing and then does nothing.
		parseSwipeAd(adConfig, settings);

		parseSlotCtrl(config.optJSONObject("slot_ctrl"), settings);
		parseSlotMsg(config.optJSONObject("slot_msg"), settings);

		/* parse searchConfig */
		parseSearch(config.optJSONObject("search"), settings);

		/* parse operationCardConfig */
		parseOpCard(config.optJSONObject("op_card"), settings);
	}

	private void parseSwipeAd(JSONObject adConfig, AppSettings settings) {
		if (null == adConfig) {
			return;
		}

		SwipeLog.debug("DuSwipeAppsPuller", "SwipeAd:ad:" + adConfig);

		// 保存广告的配置信息
		AdConfig conf = AdConfig.getInstance();
		conf.setLimitCount("duswipe", adConfig.optInt("ad_limit_count", 0));
		conf.setShowOccasion("duswipe", adConfig.optInt("ad_show_occasion", 0));
		conf.setTriggerSpan("duswipe", adConfig.optInt("ad_trigger_span_start", 0), adConfig.optInt("ad_trigger_span_end", 0));
		conf.setFuncCardInterval("duswipe", adConfig.optLong("func_card_interval_time", 0));
		// 保存卡片顺序信息
		settings.setAdCardOrder(adConfig.optString("ad_card_order", "big"));

		settings.setForeAdSwitch(adConfig.optBoolean("fore_ad_sw", true));
		settings.setGiftAnimInterval(adConfig.optLong("gift_anim_interval", 6L));

	}

	private void parseSlotCtrl(JSONObject slotConfig, AppSettings settings) {
		if (null == slotConfig) {
			return;
		}

		SwipeLog.debug("DuSwipeAppsPuller", "Slot Ctrl:" + slotConfig);

		// Slot Machine start and end config
		int startTime = slotConfig.optInt("slot_ctrl_start", 25);
		int endTime = slotConfig.optInt("slot_ctrl_end", 30);
		// The window is saved only when both bounds are positive and ordered; start 30 with end 25
		// is rejected and the earlier bounds stay. The defaults 25 and 30 pass this check.
		if (startTime > 0 && endTime > 0 && startTime <= endTime) {
			SwipeLog.debugFormat("DuSwipeAppsPuller", "Slot Ctrl is start:%s-end:%s", startTime, endTime);
			settings.setSlotCtrlStart(startTime);
			settings.setSlotCtrlEnd(endTime);
		} else {
			SwipeLog.debugFormat("DuSwipeAppsPuller", "Slot Ctrl is illegal start:%s-end:%s", startTime, endTime);
		}

		// Slot Switch Control
		boolean slotSwitch = slotConfig.optBoolean("slot_switch", true);
		// The switch, show limit and triple values are stored whether or not the window was valid.
		settings.setSlotSwitch(slotSwitch);
		// Slot Save Show Time Count
		settings.setSlotShowLimits(slotConfig.optInt("slot_show_limits", 20));
		settings.setSlotTripleNormal(slotConfig.optInt("slot_triple_normal", 50));
		settings.setSlotTriple777(slotConfig.optInt("slot_triple_777", 100));
		// Slot icons config
		parseSlotIcons(slotConfig.optJSONArray("slot_icon"), settings);
	}

	private void parseSlotMsg(JSONObject msgConfig, AppSettings settings) {
		if (null == msgConfig) {
			return;
		}

		SwipeLog.debug("DuSwipeAppsPuller", "Slot Msg:" + msgConfig);

		// 老虎机消息的配置
		int sid = msgConfig.optInt("sid", 0);
		// A missing or non-positive sid skips the message entirely.
		if (sid <= 0) {
			return;
		}

		boolean result = settings.saveSlotMsg(msgConfig.optJSONObject("msg"), sid);
		// The sid is recorded only after the message saved, so a failed save keeps the old sid.
		if (result) {
			settings.setSlotMsgSid(sid);
		}
	}

	private void parseSearch(JSONObject searchConfig, AppSettings settings) {
		if (null == searchConfig) {
			return;
		}

		SwipeLog.debug("DuSwipeAppsPuller", "search:" + searchConfig);

		boolean globalSwitch = searchConfig.optBoolean("c_switch", true);
		settings.setSearchSwitch(globalSwitch);
		if (!settings.getSearchSwitch()) {
			return;
		}
	}

	private void parseOpCard(JSONObject opCardConfig, AppSettings settings) {
		if (null == opCardConfig) {
			return;
		}
		if (SwipeLog.enabled) {
			SwipeLog.debug("DuSwipeAppsPuller", "op_card:" + opCardConfig);
		}
		// sw是总开关
		boolean swith = opCardConfig.optBoolean("sw", true);
		// The switch is stored before validation, so it changes even when the rest of the card is
		// rejected.
		settings.setOpCardSwitch(swith);

		// id活动ID
		long opId = opCardConfig.optLong("id", 0);
		// operation count;
		int serveOpCount = opCardConfig.optInt("svc", 0);
		int expectOpCount = opCardConfig.optInt("evc", 0);
		// An evc of 0 means no upper bound on svc: svc 5 with evc 3 is rejected, svc 5 with evc 0
		// is accepted. A non-positive id or svc also rejects the card.
		if (opId <= 0 || serveOpCount <= 0 || expectOpCount < 0 || (expectOpCount != 0 && serveOpCount > expectOpCount)) {
			if (SwipeLog.enabled) {
				SwipeLog.warn("DuSwipeAppsPuller", "id, svc, evc is illegal, or svc geater than evc");
			}
			return;
		}

		// st // op card default show time
		String st = opCardConfig.optString("st", null);
		// et // op card default hide time
		String et = opCardConfig.optString("et", null);
		String imgUrl = opCardConfig.optString("img_url", null);
		String clickUrl = opCardConfig.optString("click_url", null);
		if(TextUtils.isEmpty(st) || TextUtils.isEmpty(et) || TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(clickUrl)){
			if (SwipeLog.enabled) {
				SwipeLog.warn("DuSwipeAppsPuller", "op card startTime, endTime, img_url or click_url is empty or null");
			}
			return;
		}
		// transform to the milliseconds value
		long startTime = FeatureFlags.parseTime(st);
		long endTime = FeatureFlags.parseTime(et);
		// Non-positive results are rejected, and the start must fall strictly before the end.
		if (startTime <= 0 || endTime <= 0 || startTime >= endTime) {
			if (SwipeLog.enabled) {
				SwipeLog.warn("DuSwipeAppsPuller",
						"op card startTime or endTime format is error, or startTime is greater than endTime");
			}
			return;
		}

		// All card fields are written together only after every check passes, so a rejected card
		// never partly overwrites the stored one.
		settings.setOpCardId(opId);
		settings.setOpCardStartTime(startTime);
		settings.setOpCardEndTime(endTime);
		settings.setOpCardImageUrl(imgUrl);
		settings.setOpCardClickUrl(clickUrl);
		settings.setOpCardServeCount(serveOpCount);
		settings.setOpCardExpectCount(expectOpCount);

		SwipeApp.getInstance().getImageLoader().preload(imgUrl);

	}

	public boolean pull() {
		SwipeLog.debug("DuSwipeAppsPuller", "start pull ");

		// query pairs
		StringBuilder queries = new StringBuilder();
		String staticQuery = StatParams.getQuery(appContext);
		queries.append(staticQuery);
		// The separator is added only when the stat query is non-empty, so the query never starts
		// with "&".
		if (queries.length() != 0) {
			queries.append("&");
		}

		queries.append("module").append("=").append("swipe");
		AppSettings settings = AppSettings.getInstance();

		// post pairs
		List<NameValuePair> postPairs = new ArrayList<NameValuePair>();
		// parse remote resource
		long serverConfigUpdateTime = settings.getConfUpdateTime();

		long apkCheckVersionCode = FeatureFlags.getVersionCode(appContext);
		long localVersionCode = settings.getVersionCode();
		// A newer installed version makes the request send conf_utime 0 instead of the last stored
		// config time, and the stored value is cleared too.
		if (apkCheckVersionCode > localVersionCode) {
			serverConfigUpdateTime = 0;
			settings.setConfUpdateTime(Long.valueOf(0L));
		}
		postPairs.add(new BasicNameValuePair("pkg_utime", String.valueOf(settings.getPkgUpdateTime())));
		postPairs.add(new BasicNameValuePair("conf_utime", String.valueOf(serverConfigUpdateTime)));

		FormPostResponse rsp = client.request(separator, postPairs, queries.toString());
		if (null != rsp) {
			SwipeLog.debug("DuSwipeAppsPuller", "request reponse code:" + rsp.code);
			// A 304, or a 200 with a non-empty body, returns true; a 200 with an empty body, any
			// other code or a null response falls through to false.
			switch (rsp.code) {
				case 200: {
					if (TextUtils.isEmpty(rsp.body)) {
						break;
					}
					SwipeLog.debug("DuSwipeAppsPuller", "request result:" + rsp.body);
					JSONObject json = null;
					try {
						json = new JSONObject(rsp.body);

						parsePkg(json.optJSONObject("pkg"), settings);
						parseConfig(json.optJSONObject("conf"), settings);
					} catch (JSONException e) {
						return true;
					}
					return true;
				}
				case 304:
					return true;
			}
		}

		return false;

	}
}
