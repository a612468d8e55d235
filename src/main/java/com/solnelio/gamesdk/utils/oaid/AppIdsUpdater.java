package com.solnelio.gamesdk.utils.oaid;

public interface AppIdsUpdater {
    void onIdsAvalid(String oaid);
}
