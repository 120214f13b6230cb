/*
 * Holds a clip rectangle, a touch rectangle and a float offset, with equality defined over the
 * offset and the clip rectangle only; touchRect affects neither equals nor toString.
 */
package app.filetask;

import android.graphics.Rect;

public class RectAnchor {

    public Rect clipRect = null;
    public Rect touchRect = null;
    public float offset = 0;

    @Override
    public boolean equals(Object o) {
        if ((o == null) || !(o instanceof RectAnchor)) {
            return false;
        }

        RectAnchor object = (RectAnchor) o;

        // Floats are compared exactly, so 1.0 and 1.0000001 differ, and a NaN offset never equals
        // anything.
        if (this.offset != object.offset) {
            return false;
        }

        // One null and one non-null clip rectangle are unequal; two nulls with equal offsets are
        // equal.
        if (((this.clipRect != null) && (object.clipRect == null))
                || ((this.clipRect == null) && (object.clipRect != null))) {
            return false;
        }

        if ((this.clipRect == null) && (object.clipRect == null)) {
            return true;
        }

        return this.clipRect.equals(object.clipRect);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("p[");
        sb.append(this.offset);
        sb.append("]");
        sb.append((this.clipRect != null) ? this.clipRect.toShortString() : "");

        return sb.toString();
    }
}
