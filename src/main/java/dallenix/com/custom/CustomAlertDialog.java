/*
 * Yes/no dialog built on the dialog_yes_no layout, with a title set at creation and buttons filled
 * in through chained setters.
 */
package dallenix.com.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import dallenix.com.R;

public class CustomAlertDialog extends AlertDialog {

	public CustomAlertDialog(Context context) {
		super(context);
	}

	/**
	 * Shows the dialog first, then replaces its window content with dialog_yes_no and sets the
	 * title text.
	 */
	public static CustomAlertDialog create(Context context, String title) {
		CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_yes_no);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText(title);
		return dialog;
	}

	/**
	 * Needs the layout installed by create, since btn_ok is looked up in it; returns this so calls
	 * can be chained.
	 */
	public CustomAlertDialog setOkButton(String str, View.OnClickListener listener) {
		TextView btn_ok = (TextView) findViewById(R.id.btn_ok);
		btn_ok.setText(str);
		btn_ok.setOnClickListener(listener);
		return this;
	}

	public CustomAlertDialog setCancleButton(String str, View.OnClickListener listener) {
		TextView btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		btn_cancel.setText(str);
		btn_cancel.setOnClickListener(listener);
		return this;
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

}
