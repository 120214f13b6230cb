/*
 * Fills a map from prefixed trigger names to scene events, setting each event's type from the
 * prefix. "d_" gives types in the 100s, "n_" gives the base numbers, and other prefixes get their
 * own file notify and swipe events in the 200s. The map is written only through put, so calling
 * again with the same prefix replaces earlier entries. Several numbers match what the dialog
 * behavior factories accept, e.g. 51 and 151 for disk analysis.
 */
package app.filetask;

import com.pelvorix.android.pop.app.analysis.AnalysisNewFileEvent;

import java.util.Map;

public class SceneTriggerRegistry {
    /**
     * Registers one event per trigger under the key prefix plus a fixed suffix. For "d_" each type is
     * the "n_" type plus 100, e.g. 1 and 101. For other prefixes most eventType fields are not
     * assigned here.
     */
    public static void registerUnlockTriggers(Map<String, SceneEvent> map, String prefix) {
            // Each event below is put under its key for every prefix, so a third prefix still gets
            // these keys with default-typed events.
            UnlockNewFileEvent unlockNewFileEvent = new UnlockNewFileEvent();
            if ("d_".equals(prefix))
                unlockNewFileEvent.eventType = 101;
            else if ("n_".equals(prefix))
                unlockNewFileEvent.eventType = 1;
            if(unlockNewFileEvent != null){
                map.put(prefix + "unlock_new_file", unlockNewFileEvent);
            }
            
            // Charge change and low battery both use ChargeSceneEvent; only their types (4 or 104,
            // 5 or 105) and keys tell them apart.
            ChargeSceneEvent chargeSceneEvent = new ChargeSceneEvent();
            if ("d_".equals(prefix))
                chargeSceneEvent.eventType = 104;
            else if ("n_".equals(prefix))
                chargeSceneEvent.eventType = 4;
            if(chargeSceneEvent != null){
                map.put(prefix + "charge_power_change", chargeSceneEvent);
            }

            ChargeSceneEvent lowBatterySceneEvent = new ChargeSceneEvent();
            if ("d_".equals(prefix))
                lowBatterySceneEvent.eventType = 105;
            else if ("n_".equals(prefix))
                lowBatterySceneEvent.eventType = 5;
            if(lowBatterySceneEvent != null){
                map.put(prefix + "charge_low_battery", lowBatterySceneEvent);
            }

            // Unlike the events above, file notify gets an explicit type for every prefix. Other
            // prefixes get a flagged event with type 201, e.g. prefix "x_" maps
            // "x_filenotify_new_file" to type 201.
            FileNotifyEvent fileNotifyEvent = null;
            if ("d_".equals(prefix)) {
                fileNotifyEvent = new FileNotifyEvent(false);
                fileNotifyEvent.eventType = 102;
            } else if ("n_".equals(prefix)) {
                fileNotifyEvent = new FileNotifyEvent(false);
                fileNotifyEvent.eventType = 2;
            } else {
                fileNotifyEvent = new FileNotifyEvent(true);
                fileNotifyEvent.eventType = 201;
            }
            if(fileNotifyEvent != null){
                map.put(prefix + "filenotify_new_file", fileNotifyEvent);
            }
            
            ThemeSceneEvent unlockThemeEvent = new ThemeSceneEvent();
            if ("d_".equals(prefix))
            	unlockThemeEvent.eventType = 108;
            else if ("n_".equals(prefix))
            	unlockThemeEvent.eventType = 8;
            if(unlockThemeEvent != null){
                map.put(prefix + "unlock_theme_new_user", unlockThemeEvent);
            }

            // For "d_" and "n_" the theme event above is registered under "swipe" as well
            if (!"d_".equals(prefix) && !"n_".equals(prefix)) {
                // Other prefixes get a separate flagged theme event with type 202 under "swipe",
                // while their "unlock_theme_new_user" entry keeps the default-typed event. With
                // "d_", both keys share one object of type 108.
                unlockThemeEvent = new ThemeSceneEvent(true);
                unlockThemeEvent.eventType = 202;
            }
            if(unlockThemeEvent != null) {
            	map.put(prefix + "swipe", unlockThemeEvent);
            }
    }
    
    /**
     * The disk analysis event gets 51 for every prefix except "d_", not only for "n_", unlike the
     * other events here.
     */
    public static void registerAnalysisTriggers(Map<String, SceneEvent> map, String prefix) {
            AnalysisNewFileEvent analysisEvent = new AnalysisNewFileEvent();
            if ("d_".equals(prefix))
                analysisEvent.eventType = 151;
            else
                analysisEvent.eventType = 51;
            if(analysisEvent != null){
                map.put(prefix + "disk_analysis_new_file", analysisEvent);
            }

            // The three log events follow the usual rule: 152 to 154 for "d_", 52 to 54 for "n_",
            // and unassigned otherwise.
            com.pelvorix.android.pop.app.log.LogLandingAppEvent landingAppEvent =  new com.pelvorix.android.pop.app.log.LogLandingAppEvent();
            if ("d_".equals(prefix))
                landingAppEvent.eventType = 152;
            else if ("n_".equals(prefix))
                landingAppEvent.eventType = 52;
            if(landingAppEvent != null){
                map.put(prefix + "logger_landing_page_new_file_app", landingAppEvent);
            }

            com.pelvorix.android.pop.app.log.LogLandingUnknownEvent landingUnknownEvent = new com.pelvorix.android.pop.app.log.LogLandingUnknownEvent();
            if ("d_".equals(prefix))
                landingUnknownEvent.eventType = 153;
            else if ("n_".equals(prefix))
                landingUnknownEvent.eventType = 53;
            if(landingUnknownEvent != null){
                map.put(prefix + "logger_landing_page_new_file_unknown", landingUnknownEvent);
            }

            com.pelvorix.android.pop.app.log.LogAppNewFileEvent appNewFileEvent = new com.pelvorix.android.pop.app.log.LogAppNewFileEvent();
            if ("d_".equals(prefix))
                appNewFileEvent.eventType = 154;
            else if ("n_".equals(prefix))
                appNewFileEvent.eventType = 54;
            if(appNewFileEvent != null){
                map.put(prefix + "log_app_ps_new_file", appNewFileEvent);
            }

            // The daily log event is registered only for "n_", with type 55; other prefixes get no
            // "new_file_daily" key, and the event made for them is discarded.
            DailyLogSceneEvent dailyLogEvent = new DailyLogSceneEvent();
            if ("n_".equals(prefix)) {
                dailyLogEvent.eventType = 55;
                map.put(prefix + "new_file_daily", dailyLogEvent);
            }
    }
}
