package app.filetask;

/**
 * A page that the tab bar's window switch reports on when it is the page shown.
 */
public interface TabPageFragment {
}
