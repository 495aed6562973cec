/*
 * Also gives every screen a context field that points to itself, short toasts, and one reusable
 * progress dialog that BaseFragment borrows through a cast.
 */
package dallenix.com.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 所有界面的基础类。子类在super.onCreate之前调用setContentView，
 * onCreate再依次调用initViews和initEvents。
 */
public abstract class BaseActivity extends FragmentActivity {
	protected Context context;
	/**
	 * 加载对话框，第一次显示时创建，之后重复使用
	 */
	private ProgressDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is assigned before initViews so that subclasses can use it while they build
		// views.
		context = this;
		initViews();
		initEvents();
	}

	/**
	 * 初始化界面
	 */
	protected abstract void initViews();

	/**
	 * 初始化事件
	 */
	protected abstract void initEvents();

	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showLoadingDialog(String text) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
			// Only touches outside the dialog are ignored; the back key can still cancel it.
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}
		// The message is updated even while the dialog is showing, so a second call just changes
		// its text.
		mLoadingDialog.setMessage(text);
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	/**
	 * 可以重复调用，对话框没有显示时什么也不做
	 */
	public void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * 关闭当前界面
	 */
	protected void defaultFinish() {
		finish();
	}
}
