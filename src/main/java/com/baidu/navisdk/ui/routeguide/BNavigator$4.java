/*
 * Forwards type-1 notifications to the map controller as a style mode, then for two event codes
 * calls back into the owning navigator with a flag.
 */
package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.commontool.BNDayNightChangedObserver;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;

class BNavigator$4 implements BNDayNightChangedObserver {
  final BNavigator navigator;

  BNavigator$4(BNavigator navigator) {
    this.navigator = navigator;
  }
  
  @Override
  public void update(BNSubject subject, int type, int event, Object arg) {
    if (type == 1) {
      BNMapController.getInstance().setStyleMode(event);
      // Event 2 passes true and event 3 passes false; any other code only sets the style.
      if (2 == event) {
        BNavigator.access$4000(this.navigator, true);
      } else if (3 == event) {
        BNavigator.access$4000(this.navigator, false);
      } 
    } 
  }
}
