/*
 * Because setup runs in onActivityCreated, initViews can already find views through getView(). The
 * dialog helpers cast the host to BaseActivity and share its single dialog, so a fragment and its
 * activity show the same one.
 */
package dallenix.com.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

/**
 * 所有Fragment的基础类。onActivityCreated设置context和inflater，
 * 然后依次调用initViews和initEvents。
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * 所在的Activity
	 */
	protected Activity context;
	protected LayoutInflater inflater;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		inflater = LayoutInflater.from(context);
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

	/**
	 * 在Fragment自己的View里查找
	 */
	public View findViewById(int id) {
		// getView() returns null before onCreateView returns or after the view is destroyed, so
		// this works only while the view exists.
		return getView().findViewById(id);
	}

	public void showShortToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void showLoadingDialog() {
		showLoadingDialog("加载中...");
	}

	/**
	 * 用所在BaseActivity的加载对话框
	 */
	public void showLoadingDialog(String text) {
		((BaseActivity) context).showLoadingDialog(text);
	}

	/**
	 * 可以重复调用，对话框没有显示时什么也不做
	 */
	public void dismissLoadingDialog() {
		((BaseActivity) context).dismissLoadingDialog();
	}
}
