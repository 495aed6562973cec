/*
 * Hosts the route guidance view: onCreate builds the navigator from the launching Intent's extras,
 * shows its view and starts guidance, and onDestroy releases the navigator before the activity
 * goes away.
 */
package dallenix.com;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.navisdk.ui.routeguide.BNavigator;

/**
 * 导航界面。Navigation把算好的路线（start_x、end_name等）放在Intent里打开它。
 */
public class BNavigatorActivity extends Activity {
	private BNavigator mNavigator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 导航视图由导航SDK按路线参数创建
		mNavigator = new BNavigator(this, getIntent().getExtras());
		setContentView(mNavigator.getView());
		mNavigator.startNav();
	}

	public BNavigator getNavigator() {
		return mNavigator;
	}

	@Override
	protected void onDestroy() {
		mNavigator.destroy();
		super.onDestroy();
	}
}
