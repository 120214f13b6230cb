package app.filetask;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Groups of well-known apps, keyed "a", "b", ..., as AppsPuller stored them ("a|pkg1,pkg2:b|pkg3").
 * The first installed app of each group is offered on the first show.
 */
public class PresetAppGroups {
    public static HashMap<String, List<String>> getAll() {
        HashMap<String, List<String>> groups = new HashMap<String, List<String>>();
        String packages = AppSettings.getInstance().getPackages();
        if (TextUtils.isEmpty(packages)) {
            return groups;
        }
        for (String group : packages.split(":")) {
            String[] parts = group.split("\\|", 2);
            if (parts.length == 2) {
                groups.put(parts[0], new ArrayList<String>(Arrays.asList(parts[1].split(","))));
            }
        }
        return groups;
    }
}
