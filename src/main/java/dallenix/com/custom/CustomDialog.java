/*
 * Builds a styled two-button prompt dialog: the Builder collects title, message, button texts and
 * listeners, and create inflates the layout, fills it and wires each button to call its listener
 * with the dialog. The returned dialog is not shown; the caller shows it.
 */
package dallenix.com.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dallenix.com.R;

/**
 * 提示对话框：标题、内容和两个按钮，由Builder创建
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Every setter returns the builder so calls can be chained before create.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Give a non-null listener along with the text: create calls it on tap without checking
		 * it.
		 */
		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * A button whose text was never set is hidden. The listeners get the dialog and
		 * BUTTON_POSITIVE / BUTTON_NEGATIVE, and close it themselves.
		 */
		public CustomDialog create() {
			// NobackDialog is the theme resource passed to the Dialog constructor.
			final CustomDialog dialog = new CustomDialog(context, R.style.NobackDialog);
			// Inflated without a parent; the dialog receives the layout through setContentView
			// below.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
			((TextView) layout.findViewById(R.id.dialog_custom_title)).setText(title);
			((TextView) layout.findViewById(R.id.dialog_custom_message)).setText(message);
			TextView positive = (TextView) layout.findViewById(R.id.dialog_custom_positive);
			// A null text hides the button and ignores its listener; an empty string still shows
			// the button.
			if (positiveButtonText != null) {
				positive.setText(positiveButtonText);
				positive.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog is passed in so the listener can dismiss it; tapping alone
						// does not close it.
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			} else {
				positive.setVisibility(View.GONE);
			}
			TextView negative = (TextView) layout.findViewById(R.id.dialog_custom_negative);
			if (negativeButtonText != null) {
				negative.setText(negativeButtonText);
				negative.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			} else {
				negative.setVisibility(View.GONE);
			}
			// Set only after both buttons are configured, so the dialog holds the finished layout.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
