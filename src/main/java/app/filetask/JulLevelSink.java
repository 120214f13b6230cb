/*
 * Forwards DebugLog messages to one named java.util.logging Logger, mapping LEVEL_DEBUG to FINE
 * and LEVEL_ERROR to SEVERE. DebugLog asks isLoggable during its setup to decide whether logging
 * is on at all.
 */
package app.filetask;

import java.util.logging.Level;
import java.util.logging.Logger;

class JulLevelSink implements DebugLog.LevelSink {
    private static final String ownerName = DebugLog.class.getName();
    private Logger logger = Logger.getLogger("com.intel.bluetooth");

    JulLevelSink() {
    }

    @Override
    public void write(int level, String message, Throwable throwable) {
        switch (level) {
            case LEVEL_DEBUG:
                // Level.FINE passes when the logger's own level is FINE or lower. Errors always count as
                // loggable.
                logger.log(Level.FINE, message, throwable);
                break;
            case LEVEL_ERROR:
                logger.log(Level.SEVERE, message, throwable);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isLoggable(int level) {
        // Levels other than the two known ones are never loggable, and write drops them as well.
        switch (level) {
            case LEVEL_DEBUG:
                return logger.isLoggable(Level.FINE);
            case LEVEL_ERROR:
                return true;
            default:
                return false;
        }
    }
}
