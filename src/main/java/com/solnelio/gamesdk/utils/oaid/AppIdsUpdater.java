/*
 * Callback that receives the OAID string once one is obtained.
 */
package com.solnelio.gamesdk.utils.oaid;

public interface AppIdsUpdater {
    void onIdsAvailable(String oaid);
}
