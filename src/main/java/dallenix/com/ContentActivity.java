/*
 * Shows one content fragment chosen at run time: initViews loads the class named by the "frame"
 * extra, creates it through its no-argument constructor and places it in content_frame, while
 * onActivityResult relays activity-started results to whichever fragment sits there now.
 */
package dallenix.com;

import android.content.Intent;
import android.os.Bundle;

import dallenix.com.base.BaseActivity;
import dallenix.com.base.BaseContentFragment;

/**
 * 显示一个BaseContentFragment，类名由"frame"参数给出（Helper.startContentActivity）。
 */
public class ContentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because BaseActivity.onCreate calls initViews,
		// which needs content_frame to exist.
		setContentView(R.layout.activity_content);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		BaseContentFragment fragment = null;
		try {
			fragment = (BaseContentFragment) Class.forName(getIntent().getStringExtra("frame")).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * Fragment自己发起的请求由super交回给它（requestCode高16位不为0）；
	 * 通过Activity发起的请求（context.startActivityForResult）在这里转给Fragment。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode >> 16) == 0) {
			// 评论后onUpdate会换成新的实例，所以每次重新查找
			getSupportFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(requestCode, resultCode, data);
		}
	}
}
