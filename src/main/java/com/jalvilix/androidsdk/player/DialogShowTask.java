/*
 * Runnable that builds a dialog from the UI's shared message builder, stores it as the UI's
 * current dialog and shows it.
 */
package com.jalvilix.androidsdk.player;

class DialogShowTask implements Runnable {
    final JalvilixVideoUI ui;

    DialogShowTask(JalvilixVideoUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        this.ui.dialog = this.ui.messageDialogBuilder.create();
        this.ui.dialog.show();
    }
}
