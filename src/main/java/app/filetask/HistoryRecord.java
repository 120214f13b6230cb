package app.filetask;

/**
 * One file of the LAN transfer's history: where it is, when it went, the other device and which
 * way (FileHistoryManager.RECEIVED or SENT).
 */
public class HistoryRecord {
    public String path;
    public long time;
    public String deviceName;
    public int direction;
}
