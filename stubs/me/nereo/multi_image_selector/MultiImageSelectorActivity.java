// Stand-in for the multi-image-selector library's MultiImageSelectorActivity: a plain list of the
// image files under the device's pictures folder; a tap picks or drops a file (up to
// max_select_count, or one when select_count_mode is 0), files of default_list start picked, and
// 完成 returns RESULT_OK with "select_result", the picked paths in the order picked.
// There is no camera row (show_camera is not used).
package me.nereo.multi_image_selector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class MultiImageSelectorActivity extends Activity {

	private static final String EXTRA_SELECT_COUNT = "max_select_count";
	private static final String EXTRA_SELECT_MODE = "select_count_mode";
	private static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	private static final String EXTRA_RESULT = "select_result";
	private static final int MODE_SINGLE = 0;
	private static final int MODE_MULTI = 1;

	private List<String> images = new ArrayList<String>();
	private ArrayList<String> selected = new ArrayList<String>();
	private int max;
	private ListView listView;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Single mode here only caps the pick at one, and the user still has to press 完成, whereas
		// the library's activity returns as soon as one image is tapped.
		max = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_SINGLE ? 1
				: intent.getIntExtra(EXTRA_SELECT_COUNT, 9);

		// Walks only the public Pictures folder on disk and lists file names, unlike the library,
		// which finds images through MediaStore and shows them as a thumbnail grid.
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		// 新的在前
		Collections.sort(images, new Comparator<String>() {
			@Override
			public int compare(String a, String b)
			{
				long d = new File(b).lastModified() - new File(a).lastModified();
				return d > 0 ? 1 : d < 0 ? -1 : a.compareTo(b);
			}
		});

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		title = new TextView(this);
		title.setTextSize(18);
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent data = new Intent();
				data.putStringArrayListExtra(EXTRA_RESULT, selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		bar.addView(done);
		root.addView(bar);

		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		List<String> names = new ArrayList<String>();
		for (String path : images)
			names.add(new File(path).getName());
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
		if (images.isEmpty())
		{
			TextView empty = new TextView(this);
			empty.setText("没有图片");
			root.addView(empty);
		}
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (defaults != null)
		{
			for (String path : defaults)
			{
				int position = images.indexOf(path);
				if (position >= 0 && selected.size() < max && !selected.contains(path))
				{
					selected.add(path);
					listView.setItemChecked(position, true);
				}
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String path = images.get(position);
				if (selected.contains(path))
				{
					selected.remove(path);
				} else if (selected.size() < max)
				{
					selected.add(path);
				} else
				{
					Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + max + "张",
							Toast.LENGTH_SHORT).show();
				}
				listView.setItemChecked(position, selected.contains(path));
				showCount();
			}
		});
		showCount();
	}

	private void showCount()
	{
		title.setText("选择图片 " + selected.size() + "/" + max);
	}

	/** 收集目录（含子目录）里的图片文件 */
	private void findImages(File dir)
	{
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files)
		{
			if (f.isDirectory())
			{
				findImages(f);
			} else
			{
				String name = f.getName().toLowerCase();
				for (String ext : Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"))
				{
					if (name.endsWith(ext))
					{
						images.add(f.getAbsolutePath());
						break;
					}
				}
			}
		}
	}
}
