/*
 * Delayed hide task for GuardAnimView: if its gift and manager are still set, it reports the
 * gift's timeout to the manager and hides the view.
 */
package com.bralefen.guard.view;

class GuardAnimView$1 implements Runnable {
    final GuardAnimView guardAnimView;

    GuardAnimView$1(GuardAnimView guardAnimView) {
        this.guardAnimView = guardAnimView;
    }

    @Override
    public void run() {
        if(this.guardAnimView.gift == null || this.guardAnimView.guardManager == null) {
            return;
        }
        this.guardAnimView.guardManager.onGuardTimeout(this.guardAnimView.gift);
        this.guardAnimView.hide();
    }
}
