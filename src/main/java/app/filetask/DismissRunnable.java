package app.filetask;

/**
 * Dismisses the dialog it was built with when run; the reference is held until then.
 */
class DismissRunnable implements Runnable {
    final DismissibleDialog owner;

    DismissRunnable(DismissibleDialog paramDialogInterface) {
        this.owner = paramDialogInterface;
    }

    public void run() {
        this.owner.dismiss();
    }
}
