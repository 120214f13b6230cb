package app.filetask;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianxinos.lazyswipe.SwipeApp;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of the swipe panel, in the SharedPreferences file "duswipe_settings": the user's
 * switches, the saved app lists, the slot machine state and the configuration that AppsPuller
 * pulls.
 */
public class AppSettings {
    private static AppSettings instance;

    private final Context context;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("duswipe_settings", Context.MODE_PRIVATE);
    }

    /**
     * Follows the context SwipeApp holds, so a new start of the SDK reads its own file.
     */
    public static synchronized AppSettings getInstance() {
        Context current = SwipeApp.getInstance().getContext();
        if (instance == null || instance.context != current) {
            instance = new AppSettings(current);
        }
        return instance;
    }

    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    private List<String> getList(String key) {
        String value = prefs.getString(key, "");
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(value)) {
            list.addAll(Arrays.asList(value.split(",")));
        }
        return list;
    }

    private void putList(String key, List<String> list) {
        put(key, TextUtils.join(",", list));
    }

    // The switch of the panel: the user's choice, or the sponsored swipe the host turned on.
    public boolean isSwipeEnabled() {
        return prefs.getBoolean("swipe_enabled", false) || prefs.getBoolean("sponsored_swipe", false);
    }

    public void setSwipeEnabled(boolean enabled) {
        put("swipe_enabled", enabled);
    }

    public void setSponsoredSwipe(boolean enabled) {
        put("sponsored_swipe", enabled);
    }

    // 0 corner only, 1 float helper only, 2 both
    public int getTriggerMode() {
        return prefs.getInt("trigger_mode", 0);
    }

    public void setTriggerMode(int mode) {
        put("trigger_mode", mode);
    }

    public int getTriggerModeFlags() {
        return prefs.getInt("trigger_mode_flags", 0);
    }

    public void setTriggerModeFlags(int flags) {
        put("trigger_mode_flags", flags);
    }

    public boolean shouldShowTriggerModeGuide() {
        return prefs.getBoolean("trigger_mode_guide", true);
    }

    public void setShowTriggerModeGuide(boolean show) {
        put("trigger_mode_guide", show);
    }

    public int getFloatHelperAlpha() {
        return prefs.getInt("float_helper_alpha", 255);
    }

    public void setFloatHelperAlpha(int alpha) {
        put("float_helper_alpha", alpha);
    }

    public boolean isBottomLeftTrigger() {
        return prefs.getBoolean("trigger_bottom_left", true);
    }

    public void setBottomLeftTrigger(boolean enabled) {
        put("trigger_bottom_left", enabled);
    }

    public boolean isBottomRightTrigger() {
        return prefs.getBoolean("trigger_bottom_right", true);
    }

    public void setBottomRightTrigger(boolean enabled) {
        put("trigger_bottom_right", enabled);
    }

    // Bit 1: the settings tile was clicked
    public int getConfigEvents() {
        return prefs.getInt("config_events", 0);
    }

    public void setConfigEvents(int events) {
        put("config_events", events);
    }

    public boolean isSearchBarEnabled() {
        return prefs.getBoolean("search_bar", true);
    }

    public void setSearchBarEnabled(boolean enabled) {
        put("search_bar", enabled);
    }

    /**
     * The search tool shows while both the global search switch and the tool switch are on.
     */
    public boolean isSearchEnabled() {
        return getSearchSwitch() && prefs.getBoolean("tool_search_show", true);
    }

    public boolean getSearchSwitch() {
        return prefs.getBoolean("search_switch", true);
    }

    public void setSearchSwitch(boolean enabled) {
        put("search_switch", enabled);
    }

    public void setToolSearchShow(boolean show) {
        put("tool_search_show", show);
    }

    public void setToolboxShow(boolean show) {
        put("toolbox_show", show);
    }

    // The apps of the panel, in their order
    public boolean isFirstShow() {
        return prefs.getBoolean("first_show", true);
    }

    public void setFirstShow(boolean first) {
        put("first_show", first);
    }

    public List<String> getHistoryApps() {
        return getList("history_apps");
    }

    public void setHistoryApps(List<String> packages) {
        putList("history_apps", packages);
    }

    public void removeHistoryApp(String pkg) {
        List<String> list = getHistoryApps();
        if (list.remove(pkg)) {
            setHistoryApps(list);
        }
    }

    public boolean shouldAddSlotMachine() {
        return prefs.getBoolean("add_slot_machine", true);
    }

    public void setShouldAddSlotMachine(boolean add) {
        put("add_slot_machine", add);
    }

    public boolean shouldAddPickerApp() {
        return prefs.getBoolean("add_picker_app", true);
    }

    public void setShouldAddPickerApp(boolean add) {
        put("add_picker_app", add);
    }

    public List<String> getRecentAppsCache() {
        return getList("recent_apps");
    }

    public void setRecentAppsCache(List<String> packages) {
        putList("recent_apps", packages);
    }

    /**
     * Preset groups as AppsPuller stores them: "a|pkg1,pkg2:b|pkg3".
     */
    public String getPackages() {
        return prefs.getString("packages", "");
    }

    public void setPackages(String packages) {
        put("packages", packages);
    }

    // Slot machine
    public boolean getSlotSwitch() {
        return prefs.getBoolean("slot_switch", true);
    }

    public void setSlotSwitch(boolean enabled) {
        put("slot_switch", enabled);
    }

    public void setSlotCtrlStart(int start) {
        put("slot_ctrl_start", start);
    }

    public void setSlotCtrlEnd(int end) {
        put("slot_ctrl_end", end);
    }

    public void setSlotShowLimits(int limits) {
        put("slot_show_limits", limits);
    }

    public int getSlotTripleNormal() {
        return prefs.getInt("slot_triple_normal", 50);
    }

    public void setSlotTripleNormal(int score) {
        put("slot_triple_normal", score);
    }

    public int getSlotTriple777() {
        return prefs.getInt("slot_triple_777", 100);
    }

    public void setSlotTriple777(int score) {
        put("slot_triple_777", score);
    }

    public void setSlotIcons(String icons) {
        put("slot_icons", icons);
    }

    /**
     * Keeps the message of a slot message config; false when it has no title or content.
     */
    public boolean saveSlotMsg(JSONObject msg, int sid) {
        if (msg == null || TextUtils.isEmpty(msg.optString("title")) || TextUtils.isEmpty(msg.optString("content"))) {
            return false;
        }
        return prefs.edit().putString("slot_msg_title", msg.optString("title"))
                .putString("slot_msg_content", msg.optString("content"))
                .putString("slot_msg_btn", msg.optString("btn")).commit();
    }

    public int getSlotMsgSid() {
        return prefs.getInt("slot_msg_sid", 0);
    }

    public void setSlotMsgSid(int sid) {
        put("slot_msg_sid", sid);
    }

    public String getSlotMsgTitle() {
        return prefs.getString("slot_msg_title", "");
    }

    public String getSlotMsgContent() {
        return prefs.getString("slot_msg_content", "");
    }

    public String getSlotMsgButton() {
        return prefs.getString("slot_msg_btn", "");
    }

    // it: first start, st: slot score, cts: spins counted into the score, rt: last report
    public long getIt() {
        long it = prefs.getLong("install_time", 0);
        if (it == 0) {
            it = System.currentTimeMillis();
            put("install_time", it);
        }
        return it;
    }

    public int getSt() {
        return prefs.getInt("slot_score", 0);
    }

    public int getCts() {
        return prefs.getInt("slot_spins", 0);
    }

    public long getRt() {
        return prefs.getLong("score_report_time", 0);
    }

    public void addSlotScore(int score) {
        prefs.edit().putInt("slot_score", getSt() + score).putInt("slot_spins", getCts() + 1).apply();
    }

    public void resetSlotScore() {
        prefs.edit().putInt("slot_score", 0).putInt("slot_spins", 0).apply();
    }

    public void markScoreReported() {
        put("score_report_time", System.currentTimeMillis());
    }

    // Pulled configuration
    public long getPkgUpdateTime() {
        return prefs.getLong("pkg_utime", 0);
    }

    public void setPkgUpdateTime(Long time) {
        put("pkg_utime", time);
    }

    public long getConfUpdateTime() {
        return prefs.getLong("conf_utime", 0);
    }

    public void setConfUpdateTime(Long time) {
        put("conf_utime", time);
    }

    public long getVersionCode() {
        return prefs.getLong("version_code", 0);
    }

    public void setVersionCode(long versionCode) {
        put("version_code", versionCode);
    }

    public long getLastPullTime() {
        return prefs.getLong("last_pull_time", 0);
    }

    public void setLastPullTime(long time) {
        put("last_pull_time", time);
    }

    public void setAdCardOrder(String order) {
        put("ad_card_order", order);
    }

    public void setForeAdSwitch(boolean enabled) {
        put("fore_ad_switch", enabled);
    }

    public void setGiftAnimInterval(long interval) {
        put("gift_anim_interval", interval);
    }

    public void setOpCardSwitch(boolean enabled) {
        put("op_card_switch", enabled);
    }

    public void setOpCardId(long id) {
        put("op_card_id", id);
    }

    public void setOpCardStartTime(long time) {
        put("op_card_start", time);
    }

    public void setOpCardEndTime(long time) {
        put("op_card_end", time);
    }

    public void setOpCardImageUrl(String url) {
        put("op_card_img", url);
    }

    public void setOpCardClickUrl(String url) {
        put("op_card_click", url);
    }

    public void setOpCardServeCount(int count) {
        put("op_card_svc", count);
    }

    public void setOpCardExpectCount(int count) {
        put("op_card_evc", count);
    }
}
