/*
 * Filters file entries with the PathRules rule found for one path and mode, and reports whether
 * that path is accessible.
 */
package com.pelvorix.android.view;

import com.pelvorix.android.pop.utils.PathRules;
import com.pelvorix.fs.Filter;
import com.pelvorix.fs.FsEntry;

public class PathAccessFilter implements Filter {
    private String path;
    private PathRules.Rule filterPath;
    private int mode;
    public PathAccessFilter(String path,int mode) {
        this.path=path;
        this.mode=mode;
        // accept uses the rule looked up once here, while isAccessible looks it up again on each
        // call.
        filterPath = PathRules.findRule(path, mode);
    }
    public boolean isAccessible(){
        PathRules.Rule rule = PathRules.findRule(path, mode);
        if(rule!=null){
            if(rule.hidden||rule.locked) return false;
            else return true;
        }else return true;
    }

    @Override
    public boolean accept(FsEntry entry) {
        // An entry is rejected only when a rule exists and PathRules.matches applies it to that
        // entry.
        return !(filterPath != null
                && PathRules.matches(filterPath, entry, mode));
    }
}
