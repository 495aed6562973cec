/*
 * Shows NewListItem entries one per row. Each row is an inner MyAdapterView: a horizontal
 * LinearLayout, built in code, that holds a single TextView with the item's name and carries the
 * item's pcode as its tag.
 */
package dallenix.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import dallenix.com.model.NewListItem;

public class ListItemAdapter extends BaseAdapter {
	private Context context;
	private List<NewListItem> myList;

	public ListItemAdapter(Context context, List<NewListItem> list) {
		this.context = context;
		this.myList = list;
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewListItem myListItem = myList.get(position);
		// A new row view is built on every call, so nothing from an earlier row carries over.
		return new MyAdapterView(context, myListItem);
	}

	class MyAdapterView extends LinearLayout {

		public static final String LOG_TAG = "MyAdapterView";

		public MyAdapterView(Context context, NewListItem myListItem) {
			super(context);

			// Setup the details for this instance
			this.setOrientation(LinearLayout.HORIZONTAL);

			// The layout params used to lay this view out with
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					200, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each TextView gets a fixed width of 200 pixels and a 1-pixel margin on every side.
			// Its height follows the text.
			lparams.setMargins(1, 1, 1, 1);

			// Add the TextView with the item name...
			TextView tv = new TextView(context);
			tv.setPadding(10, 10, 10, 10);
			// The pcode is stored as the view's tag, so any code that receives this TextView can
			// read the code from it.
			tv.setTag(myListItem.getPcode());
			tv.setText(myListItem.getName());
			this.addView(tv, lparams);

		}
	}
}
