package app.filetask;

/**
 * One storage volume's use, as the storage notification shows it; progress and maxProgress are
 * in KiB, percent is the used share (0-100).
 */
public class StorageUsage {
    public boolean isPrimary;
    public String path;
    public String label;
    public long usedSize;
    public long totalSize;
    public String usedSizeText;
    public String totalSizeText;
    public int progress;
    public int maxProgress;
    public int percent;
    public String percentText;
}
