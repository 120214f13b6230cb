/*
 * Keeps one process-wide instance holding the application context and two boolean flags, both
 * false after creation. init must run once before getInstance is used; calling init again, or
 * calling getInstance before init, throws RuntimeException. The flags are plain fields with no
 * locking, read and written through their getters and setters.
 */
package app.filetask;

import android.app.Application;
import android.content.Context;

public class DataHelper {
    private static DataHelper instance;
    private Context context;

    /**
     * These are boxed Booleans, so a setter accepts null and the matching getter then returns null
     * instead of false.
     */
    private Boolean flagOne;
    private Boolean flagTwo;

    private DataHelper(Application application) {

        this.flagOne = false;
        this.flagTwo = false;

        this.context = application;
    }

    public static DataHelper getInstance() {
        if (instance == null) {
            throw new RuntimeException("DataHelper Hasn't been initialized");
        }
        return instance;
    }

    public static DataHelper init(Application application) {
        if (instance != null) {
            throw new RuntimeException("DataHelper already initialized");
        }
        instance = new DataHelper(application);
        return instance;
    }

    public void setFlagOne(Boolean flag) {
        this.flagOne = flag;
    }

    public Boolean getFlagOne() {
        return flagOne;
    }

    public void setFlagTwo(Boolean flag) {
        this.flagTwo = flag;
    }

    public Boolean getFlagTwo() {
        return flagTwo;
    }

}
