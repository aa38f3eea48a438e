package tech.renlefen.mgp.LorraDorWrapper.decorator;

import tech.renlefen.mgp.core.ISudFSTAPP;
import tech.renlefen.mgp.core.ISudListenerNotifyStateChange;

/**
 * Stand-in for the mini-game SDK wrapper's holder of the loaded game: states the app sends go to
 * the game while one is set; destroyMG destroys it and forgets it. With no game set, a state is
 * dropped.
 */
public class SudFSTAPPDecorator {
    private ISudFSTAPP iSudFSTAPP;

    public void setISudFSTAPP(ISudFSTAPP iSudFSTAPP) {
        this.iSudFSTAPP = iSudFSTAPP;
    }

    public void notifyStateChange(String state, String dataJson, ISudListenerNotifyStateChange listener) {
        ISudFSTAPP app = iSudFSTAPP;
        if (app != null) {
            app.notifyStateChange(state, dataJson, listener);
        }
    }

    public void destroyMG() {
        ISudFSTAPP app = iSudFSTAPP;
        iSudFSTAPP = null;
        if (app != null) {
            app.destroyMG();
        }
    }
}
