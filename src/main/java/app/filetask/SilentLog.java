package app.filetask;

// 日志输出已关闭，所有方法均为空实现
public class SilentLog {

    public static void logDebug(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logError(String tag, String msg, Exception e) {
    }

    /**
     * Always false, so checks on this never enable debug paths.
     */
    public static boolean isDebug() {
        return false;
    }
}
