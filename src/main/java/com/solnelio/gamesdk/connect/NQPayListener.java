/*
 * Order outcome callback: success receives the order's PayBean together with the PayParams;
 * failure carries no data.
 */
package com.solnelio.gamesdk.connect;

import com.solnelio.gamesdk.common.model.protocol.bean.PayBean;
import com.solnelio.gamesdk.common.model.protocol.params.PayParams;

public interface NQPayListener {
	public void payOrderSuccess( PayBean orderBean, PayParams payParams);

	public void payOrderFail();
}
