/*
 * Lists messages from a MessageList array, inflating a new item_message view for each row. Each
 * row shows the title, state text, date, a pinned marker and a category label. The rl_list layout
 * is tagged with the message id.
 */
package dallenix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import dallenix.com.R;
import dallenix.com.model.MessageList;

public class MessageListAdapter extends BaseAdapter {

	private ArrayList<MessageList> data = new ArrayList<MessageList>();
	private Context context;

	public MessageListAdapter(Context context, ArrayList<MessageList> messageLists) {
		this.context = context;
		this.data = messageLists;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_message,
				null);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_list);
		layout.setTag(data.get(position).getId());
		((TextView) view.findViewById(R.id.tv_title)).setText(data.get(position)
				.getTitle());
		((TextView) view.findViewById(R.id.tv_state)).setText(data.get(position)
				.getStateStr());
		((TextView) view.findViewById(R.id.tv_date)).setText(data.get(position)
				.getCreateTime());
		// The marker is only shown for pinned messages. Each row is newly inflated, so rows that
		// are not pinned keep the visibility the layout declares and nothing needs resetting.
		if (data.get(position).getIsTop()) {
			view.findViewById(R.id.tv_IsTop).setVisibility(View.VISIBLE);
		}
		// Type codes map to labels: 1 recruitment, 2 rental, 3 leftover stock. Any other code
		// leaves tv_type with its layout text.
		switch (data.get(position).getType()) {
		case 1:
			((TextView) view.findViewById(R.id.tv_type)).setText("招聘信息");
			break;
		case 2:
			((TextView) view.findViewById(R.id.tv_type)).setText("招租信息");
			break;
		case 3:
			((TextView) view.findViewById(R.id.tv_type)).setText("尾货信息");
			break;
		}
		return view;
	}
}
