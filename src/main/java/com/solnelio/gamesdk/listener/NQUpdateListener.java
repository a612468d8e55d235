/*
 * Callback for either handling a described update or skipping it.
 */
package com.solnelio.gamesdk.listener;

import com.solnelio.gamesdk.common.model.protocol.beans.NQUpdateBean;

public interface NQUpdateListener {
     void	handleUpdate(NQUpdateBean updateBean);
     void skipUpdate();
}
