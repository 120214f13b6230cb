package app.filetask;

/**
 * What one step of an analysis found: the files of one kind under the analysed folder.
 */
public class AnalysisRecord {
    public final int type;
    public final String title;
    public int count;
    public long size;

    public AnalysisRecord(int type, String title) {
        this.type = type;
        this.title = title;
    }
}
