package app.filetask;

import java.util.ArrayList;
import java.util.List;

/**
 * The windows of the main window, in tab order, and which one is shown.
 */
public class TabPageList {
    private final List<WindowInfo> pages = new ArrayList<WindowInfo>();
    private int currentIndex;

    public int getCount() {
        return pages.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public WindowInfo getPage(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    public WindowInfo getCurrentWindow() {
        return getPage(currentIndex);
    }

    public void add(int index, WindowInfo page) {
        pages.add(index, page);
    }

    // Removes the window; the shown one stays shown, or its left neighbour when it was removed.
    public void remove(int index) {
        pages.remove(index);
        if (currentIndex >= index || currentIndex >= pages.size()) {
            currentIndex = Math.max(0, currentIndex - 1);
        }
    }
}
