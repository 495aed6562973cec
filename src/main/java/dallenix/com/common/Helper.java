/*
 * Static helpers shared by the app's screens: they start ContentActivity with the name of the
 * fragment class to show, size views from the screen values in Constant, filter fast repeated
 * clicks, read text fields, format distances and masked phone numbers, and confirm phone calls.
 * Every caller of isFastDoubleClick shares one stored click time. Constant must hold the display
 * values before the sizing methods run.
 */
package dallenix.com.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;

import org.json.JSONObject;

import dallenix.com.ContentActivity;
import dallenix.com.LocationApplication;
import dallenix.com.R;
import dallenix.com.custom.CustomAlertDialog;
import dallenix.com.frame.FragmentViewPagerExample;
import dallenix.com.model.Constant;
import dallenix.com.model.FindMore;
import dallenix.com.model.Position;

public class Helper {
	public static String TopTypeString = "0";
	public static boolean Debug = false;
	public static String Url;
	public static FindMore FindMore = new FindMore();
	public static int Version;

	public static void startContentActivity(Context context, Class<?> cla)
	{
		// Wraps an empty string in a one-element array so the started screen always receives a
		// non-null "par" extra.
		startContentActivity(context, cla, new String[] { "" });
	}

	public static void startContentActivity(Context context, Class<?> cla,
			String infoId)
	{
		startContentActivity(context, cla, new String[] { infoId });
	}

	public static void startViewPageActivity(Context context, int selectIndex,
			ArrayList<String> list)
	{
		// Always shows FragmentViewPagerExample with the start page and list as extras; no
		// FLAG_ACTIVITY_NEW_TASK is added, so the context should be an activity.
		Intent intent = new Intent(context, ContentActivity.class);
		intent.addCategory("android.intent.category.BAIDUNAVISDK_DEMO");
		intent.putExtra("frame", FragmentViewPagerExample.class.getName());
		intent.putExtra("par", new String[] { "" });
		intent.putExtra("selectIndex", selectIndex);
		intent.putStringArrayListExtra("list", list);
		context.startActivity(intent);
	}

	public static void setHeight(View newLayout, double ratio)
	{
		ViewGroup.LayoutParams param = newLayout.getLayoutParams();
		param.height = getHeight(ratio);
		newLayout.setLayoutParams(param);
	}

	public static int getHeight(double ratio)
	{
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values, e.g.
		// height 1280 and ratio 0.33 give 422.4 + 0.5 = 422.9, so 422.
		return (int) (Constant.displayHeight * ratio + 0.5);
	}

	public static int getPX(double dp)
	{
		// Same rounding for dp to pixels, e.g. density 3.0 and 10.2 dp give 30.6 + 0.5 = 31.1, so
		// 31.
		return (int) (Constant.density * dp + 0.5);
	}

	/**
	 * 开启详细信息
	 * @param context
	 * @param cla
	 * @param par
	 */
	public static void startContentActivity(Context context, Class<?> cla,
			String[] par)
	{
		Intent intent = new Intent(context, ContentActivity.class);
		intent.addCategory("android.intent.category.BAIDUNAVISDK_DEMO");
		intent.putExtra("frame", cla.getName());
		intent.putExtra("par", par);
		// FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Time of the last accepted click; it starts at 0, so the first call is accepted.
	 */
	private static long lastClickTime;

	public static boolean isFastDoubleClick()
	{
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Only accepted clicks reset the timestamp, so the 800 ms window counts from the last
		// accepted one: clicks at t, t+500 and t+900 give false, true, false. A gap of zero or
		// less, as when the clock moves back, counts as not fast.
		if (0 < timeD && timeD < 800)
		{
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static void setTitle(View newLayout, String title, boolean isShowBack)
	{
		// INVISIBLE keeps the back button's space, so the title does not shift; the layout must
		// contain both ids used here.
		TextView tvTitle = (TextView) newLayout.findViewById(R.id.title);
		if (!isShowBack)
		{
			((RelativeLayout) newLayout.findViewById(R.id.btnCancle))
					.setVisibility(View.INVISIBLE);
		}
		tvTitle.setText(title);
	}

	public static boolean checkText(EditText txt)
	{
		return txt != null && txt.getText().toString().trim().length() != 0;
	}

	public static boolean isBlank(String str)
	{
		return str == null || str.trim().length() == 0;
	}

	public static String getText(EditText txt)
	{
		// Returns the text untrimmed when it has any non-whitespace character, otherwise an empty
		// string, also for a null field.
		return txt == null ? "" : txt.getText().toString().trim().length() != 0 ? txt
				.getText().toString() : "";
	}

	/**
	 * 启动百度地图定位
	 * @param context
	 */
	public static void startLocation(Context context)
	{
		((LocationApplication) context.getApplicationContext()).mLocationClient
				.start();
	}

	/**
	 * 计算距离
	 * @param jsonObject
	 * @return
	 */
	public static String getApart(JSONObject jsonObject)
	{
		String s = "";
		try
		{
			// getDouble throws when a key is missing or not numeric; the catch below then leaves
			// the result empty.
			Double Latitude = jsonObject.getDouble("Latitude");// 纬度
			Double Longitude = jsonObject.getDouble("Longitude");// 经度
			LatLng latLng1 = new LatLng(Latitude, Longitude);
			LatLng latLng2 = new LatLng(Position.getInstance().getLatitude(),
					Position.getInstance().getLontitude());
			// DistanceUtil returns metres; dividing by 100, rounding, then dividing by 10 gives
			// kilometres to one decimal, e.g. 12345 m becomes 123.45, then 123, then 12.3 km.
			double dis = ((double) Math.round(DistanceUtil.getDistance(latLng1,
					latLng2) / 100)) / 10;
			s = dis + "km";
		} catch (Exception e)
		{
		}
		return s;
	}

	public static String getHideTel(String pcode)
	{
		// Masks the fourth to seventh characters: "13812345678" becomes "138****5678". Null or
		// shorter input comes back unchanged; characters after the eleventh are kept.
		if (pcode != null && pcode.length() >= 11)
		{
			pcode = pcode.substring(0, 3) + "****" + pcode.substring(7);
		}
		return pcode;
	}

	/*
	 * 打电话
	 */
	public static void callPhone(final Context context, final String phone,
			String showText)
	{
		final CustomAlertDialog alertDialog = CustomAlertDialog.create(context,
				"确定拨打电话给" + showText + "吗？");
		alertDialog.setOkButton("拨打电话", new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// 用intent启动拨打电话
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone));
				context.startActivity(intent);
				// The number is reported to the server with no callback; ACTION_CALL needs the
				// CALL_PHONE permission.
				HttpHelper.lazyCall("CallPhone/Call?phone=" + phone, null);
				alertDialog.dismiss();
			}
		}).setCancleButton("返回", new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
			}
		});
		alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
				context.getResources().getColor(R.color.top));
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
				context.getResources().getColor(R.color.top));
	}

	/*
	 * 打电话
	 */
	public static void callPhone(final Context context, final String phone,
			String showText, int type)
	{
		// Here the positive button only closes and the negative button places the call; show()
		// runs first because getButton returns the buttons only once the dialog is shown.
		AlertDialog alertDialog = new AlertDialog.Builder(context,
				R.style.dialog)
				.setTitle("确定拨打电话给" + showText + "吗？")
				.setPositiveButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				})
				.setNegativeButton("拨打电话", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// 用intent启动拨打电话
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + phone));
						context.startActivity(intent);
						HttpHelper.lazyCall("CallPhone/Call?phone=" + phone,
								null);
						dialog.dismiss();
					}
				})
				.show();
		alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
				context.getResources().getColor(R.color.top));
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
				context.getResources().getColor(R.color.top));
		// Looks up the platform title divider by name; dialog layouts without one are left as they are.
		View divider = alertDialog.findViewById(alertDialog.getContext()
				.getResources().getIdentifier("android:id/titleDivider", null,
						null));
		if (divider != null)
		{
			divider.setVisibility(View.GONE);
			divider.setBackgroundColor(context.getResources().getColor(
					R.color.top));
		}
	}

	public static String getBrowseNum(int num)
	{
		// Caps at 9999; negative values pass through.
		return String.valueOf(Math.min(num, 9999));
	}
	public static String getBrowseNum(String num)
	{
		// Integer.valueOf throws NumberFormatException on null or non-numeric text.
		return String.valueOf(Math.min(Integer.valueOf(num), 9999));
	}
	
}
