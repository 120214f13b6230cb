package app.filetask;

/**
 * What a list presenter tells its screen: the entries picked changed, and how many are picked.
 */
public interface PresenterCallback {

    void onSelectionChanged();

    void updateConfirmText(int checkedCount);
}
