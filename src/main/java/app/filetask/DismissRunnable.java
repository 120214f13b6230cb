/*
 * Runnable that dismisses the dialog interface it was built with, each time it runs.
 */
package app.filetask;

import android.content.DialogInterface;

class DismissRunnable implements Runnable {
    final DialogInterface owner;

    DismissRunnable(DialogInterface dialog) {
        this.owner = dialog;
    }

    public void run() {
        this.owner.dismiss();
    }
}
