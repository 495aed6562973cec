/*
 * Base for one page of the registration flow, bound to one view inside the activity's flipper and
 * to the RegisterActivity that owns the shared phone number, code and SMS sending. Subclasses
 * build their views, check input in validate and act in doNext, and the helper methods pass
 * toasts, loading dialogs and data calls through to the activity.
 */
package dallenix.com.register;

import android.content.Context;
import android.view.View;

import dallenix.com.RegisterActivity;

/**
 * 注册的一个步骤，对应ViewFlipper里的一个子界面。
 * 构造函数保存界面后立即调用initViews和initEvents。
 */
public abstract class RegisterStep {
	protected RegisterActivity mActivity;
	protected Context mContext;
	protected View mContentRootView;
	/**
	 * Stays null until setOnNextActionListener is called.
	 */
	protected onNextActionListener mOnNextActionListener;

	public RegisterStep(RegisterActivity activity, View contentRootView) {
		mActivity = activity;
		mContext = activity;
		mContentRootView = contentRootView;
		// Runs inside the base constructor, before the subclass's own field initializers, which
		// then overwrite any value these methods gave those fields.
		initViews();
		initEvents();
	}

	public abstract void initViews();

	public abstract void initEvents();

	/**
	 * 点击下一步并且validate通过后调用
	 */
	public abstract void doNext();

	/**
	 * 检查输入
	 */
	public abstract boolean validate();

	/**
	 * 在这个步骤的界面里查找
	 */
	public View findViewById(int id) {
		// Searches only this step's view, so equal ids in other steps do not clash.
		return mContentRootView.findViewById(id);
	}

	public interface onNextActionListener {
		void next();
	}

	public void setOnNextActionListener(onNextActionListener listener) {
		mOnNextActionListener = listener;
	}

	protected void showCustomToast(String text) {
		mActivity.showCustomToast(text);
	}

	protected void showLoadingDialog(String text) {
		mActivity.showLoadingDialog(text);
	}

	protected void dismissLoadingDialog() {
		mActivity.dismissLoadingDialog();
	}

	public String getPhoneNumber() {
		return mActivity.getPhoneNumber();
	}

	public String getCode() {
		return mActivity.getCode();
	}

	public void sendSms() {
		mActivity.sendSms();
	}
}
