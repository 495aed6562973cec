/*
 * Collects what detail screens inside ContentActivity share: the launch extras, a title bar with a
 * back button and an optional send button, the browse count, a rebuilt comment list, and the
 * CommentDelegate callbacks. Extras are read from the host activity's Intent on each call and not
 * cached, so a replacement instance sees the same values.
 */
package dallenix.com.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.R;
import dallenix.com.common.Helper;
import dallenix.com.dialog.CommentDelegate;
import dallenix.com.model.Constant;

/**
 * ContentActivity里显示的界面。参数从ContentActivity的Intent里读取：
 * "par"（字符串数组）、"selectIndex"和"list"（图片预览用）。
 */
public abstract class BaseContentFragment extends BaseFragment implements CommentDelegate {

	/**
	 * 打开界面时传入的参数
	 */
	protected String[] getPar() {
		return getActivity().getIntent().getStringArrayExtra("par");
	}

	/**
	 * 信息的ID，即第一个参数
	 */
	@Override
	public String getInfoId() {
		// Requires the "par" extra to have at least one element; when the extra is missing, getPar
		// returns null.
		return getPar()[0];
	}

	protected int getSelectIndex() {
		return getActivity().getIntent().getIntExtra("selectIndex", 0);
	}

	protected ArrayList<String> getImageList() {
		return getActivity().getIntent().getStringArrayListExtra("list");
	}

	/**
	 * 设置标题栏
	 * @param title 标题
	 * @param n 1显示发布按钮，0隐藏
	 */
	protected void setContentParment(String title, int n) {
		((TextView) findViewById(R.id.title)).setText(title);
		findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultFinish();
			}
		});
		findViewById(R.id.btnSend).setVisibility(n == 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 关闭所在的界面
	 */
	protected void defaultFinish() {
		getActivity().finish();
	}

	/**
	 * 显示浏览数
	 */
	protected void setBrowseCount(JSONObject data) throws JSONException {
		TextView browse = (TextView) findViewById(R.id.tv_browse);
		// Layouts without tv_browse skip this step, and BrowseNumber is read only when the view
		// exists.
		if (browse != null) {
			browse.setText(Helper.getBrowseNum(data.getInt("BrowseNumber")));
		}
	}

	/**
	 * 显示评论列表 Data.CommentList，每条评论一行
	 */
	protected void setComments(JSONObject response) throws JSONException {
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_comments);
		if (layout == null) {
			return;
		}
		// Existing rows are removed first, so calling this again replaces the list instead of
		// adding to it.
		layout.removeAllViews();
		JSONArray comments = response.getJSONObject(Constant.DATA).getJSONArray(Constant.Comments);
		for (int i = 0; i < comments.length(); i++) {
			JSONObject comment = comments.getJSONObject(i);
			String text = comment.getString("Msg");
			// 昵称和时间有就显示
			if (comment.optString("NickName").length() != 0) {
				text = comment.getString("NickName") + "：" + text;
			}
			if (comment.optString("CreateTime").length() != 0) {
				text = text + "\n" + comment.getString("CreateTime");
			}
			TextView item = new TextView(context);
			item.setText(text);
			item.setPadding(Helper.getPX(10), Helper.getPX(5), Helper.getPX(10), Helper.getPX(5));
			layout.addView(item);
		}
	}

	/**
	 * 发表评论后刷新：用同一个类的新实例替换自己，新实例读取同样的参数重新加载
	 */
	@Override
	public void onUpdate() {
		// Fragment.instantiate uses the no-argument constructor. That is enough because this class
		// reads its inputs from the activity Intent and not from fragment arguments.
		Fragment fragment = Fragment.instantiate(context, getClass().getName());
		// Replacing by getId() puts the new instance in the same container, which is why
		// ContentActivity looks the fragment up again instead of keeping a reference.
		getFragmentManager().beginTransaction().replace(getId(), fragment).commit();
	}
}
