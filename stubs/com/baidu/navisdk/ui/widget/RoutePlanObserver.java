// Stand-in for the Baidu navigation SDK's RoutePlanObserver: watches route planning for one screen,
// showing a wait dialog in its activity while a route is planned. The second argument (may be null)
// is told when the user cancels that dialog.
package com.baidu.navisdk.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class RoutePlanObserver {

	private Activity activity;
	private DialogInterface.OnCancelListener cancelListener;
	private ProgressDialog waitDialog;

	public RoutePlanObserver(Activity activity, DialogInterface.OnCancelListener cancelListener)
	{
		this.activity = activity;
		this.cancelListener = cancelListener;
	}

	/** 开始算路 */
	public void onRoutePlanStart()
	{
		waitDialog = ProgressDialog.show(activity, null, "正在算路...", true,
				cancelListener != null, cancelListener);
	}

	/** 关闭等待框 */
	public void dismissWaitDialog()
	{
		if (waitDialog != null)
		{
			waitDialog.dismiss();
			waitDialog = null;
		}
	}
}
