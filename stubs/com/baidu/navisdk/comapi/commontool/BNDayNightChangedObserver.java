// Stand-in for the Baidu navigation SDK's BNDayNightChangedObserver: an observer of day/night notices
// (type 1; event 2 day, 3 night), registered with BNDayNightManager.
package com.baidu.navisdk.comapi.commontool;

import com.baidu.navisdk.comapi.base.BNObserver;
import com.baidu.navisdk.comapi.base.BNSubject;

public interface BNDayNightChangedObserver extends BNObserver {

	@Override
	void update(BNSubject subject, int type, int event, Object arg);
}
