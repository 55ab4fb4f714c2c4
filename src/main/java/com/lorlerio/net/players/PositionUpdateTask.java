/*
 * Timer task for Exo.timeUpdater: each tick moves from the Timer thread to the activity's UI
 * thread and calls the owning Exo's updatePlayerData.
 */
package com.lorlerio.net.players;

import java.util.TimerTask;

public class PositionUpdateTask extends TimerTask {
    private final Exo owner;

    public PositionUpdateTask(Exo exo) {
        this.owner = exo;
    }

    @Override
    public void run() {
        owner.activity.runOnUiThread(owner::updatePlayerData);
    }
}
