/*
 * One home list entry: an integer type plus optional data, compared by type first and then by
 * data.
 */
package app.filetask;

public class HomeItem {
    public Object data;
    public int type;

    public HomeItem( int type) {
        this.type = type;
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        HomeItem otherItem = (HomeItem) obj;
        if (!(this.type == otherItem.type)) {
            return false;
        }
        // Two entries without data match on type alone. If only one has data, they differ.
        if (data == null && otherItem.data == null) {
            return true;
        }
        if (data == null || otherItem.data == null) {
            return false;
        }
        return data.equals(otherItem.data);
    }
}
