/*
 * Shows a fixed terms screen: onCreateView inflates frame_protocol, initViews sets the screen
 * title through setContentParment, and initEvents attaches nothing.
 */
package dallenix.com.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dallenix.com.R;
import dallenix.com.base.BaseContentFragment;

public class FragmentProtocol extends BaseContentFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frame_protocol, container, false);
	}

	@Override
	protected void initViews() {
		setContentParment("用户须知", 0);
	}

	@Override
	protected void initEvents() {

	}
}
