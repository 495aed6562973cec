/*
 * Swaps the fragment in main_frame for whichever bottom tab is clicked and lights only that tab's
 * icon. The home fragment is one instance reused on every visit, while the find, info and center
 * tabs get a new fragment each time. The type tab passes the remembered typeId through a Bundle.
 * When not logged in, the center tab goes through LoginActivity and the click is replayed on
 * return.
 */
package dallenix.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import dallenix.com.base.BaseActivity;
import dallenix.com.common.Helper;
import dallenix.com.frame.FragmentCenter;
import dallenix.com.frame.FragmentFind;
import dallenix.com.frame.FragmentInfo;
import dallenix.com.frame.FragmentMain;
import dallenix.com.frame.FragmentType;
import dallenix.com.model.UserInfo;

/**
 * 主界面：底部五个菜单，切换首页、分类、发现、信息和个人中心。个人中心需要先登录。
 */
public class MainActivity extends BaseActivity {
	public ImageView menu1;
	private ImageView menu2, menu3, menu4, menu5;
	public Fragment fragmentMain = new FragmentMain();
	/**
	 * 首页方块选中的分类，打开分类界面时选中它；用户在分类界面自己点选后清空
	 */
	private String typeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		// Location starts after super.onCreate, so the views and the first fragment are already
		// set up.
		Helper.startLocation(this);
	}

	@Override
	protected void initViews() {
		menu1 = (ImageView) findViewById(R.id.menu1);
		menu2 = (ImageView) findViewById(R.id.menu2);
		menu3 = (ImageView) findViewById(R.id.menu3);
		menu4 = (ImageView) findViewById(R.id.menu4);
		menu5 = (ImageView) findViewById(R.id.menu5);
		setImageResource(menu1, R.drawable.menu_selected);
		// The home tab is shown on first creation; initViews runs from BaseActivity.onCreate after
		// the layout above is set.
		toFragment(fragmentMain, null);
	}

	@Override
	protected void initEvents() {
		// 图标和整个菜单格子都可以点
		menu1.setOnClickListener(listener);
		menu2.setOnClickListener(listener);
		menu3.setOnClickListener(listener);
		menu4.setOnClickListener(listener);
		menu5.setOnClickListener(listener);
		findViewById(R.id.ll_menu1).setOnClickListener(listener);
		findViewById(R.id.ll_menu2).setOnClickListener(listener);
		findViewById(R.id.ll_menu3).setOnClickListener(listener);
		findViewById(R.id.ll_menu4).setOnClickListener(listener);
		findViewById(R.id.ll_menu5).setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu1:
			case R.id.ll_menu1:
				setImageResource(menu1, R.drawable.menu_selected);
				toFragment(fragmentMain, null);
				break;
			case R.id.menu2:
			case R.id.ll_menu2:
				// Passes the stored typeId, which stays null until a home tile or setTypeId sets
				// it.
				toTypeFrament(typeId);
				break;
			case R.id.menu3:
			case R.id.ll_menu3:
				setImageResource(menu3, R.drawable.menu_selected);
				toFragment(new FragmentFind(), null);
				break;
			case R.id.menu4:
			case R.id.ll_menu4:
				setImageResource(menu4, R.drawable.menu_selected);
				toFragment(new FragmentInfo(), null);
				break;
			case R.id.menu5:
			case R.id.ll_menu5:
				if (UserInfo.getInstance(context).isLogin()) {
					setImageResource(menu5, R.drawable.menu_selected);
					toFragment(new FragmentCenter(), null);
				} else {
					// 登录成功返回0，onActivityResult再点一次
					startActivityForResult(new Intent(context, LoginActivity.class), 0);
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 counts, and LoginActivity sets result 0 only after a full login, so
		// the replayed menu5 click runs the login check again.
		if (requestCode == 0 && resultCode == 0) {
			menu5.performClick();
		}
	}

	/**
	 * 把image显示为当前菜单的图标，其他菜单恢复普通图标
	 */
	public void setImageResource(ImageView image, int resId) {
		// All five icons are reset first, so exactly one tab looks selected afterwards.
		menu1.setImageResource(R.drawable.menu_normal);
		menu2.setImageResource(R.drawable.menu_normal);
		menu3.setImageResource(R.drawable.menu_normal);
		menu4.setImageResource(R.drawable.menu_normal);
		menu5.setImageResource(R.drawable.menu_normal);
		image.setImageResource(resId);
	}

	/**
	 * 在main_frame里显示fragment
	 * @param bundle 参数，可以为null
	 */
	public void toFragment(Fragment fragment, Bundle bundle) {
		// In this class only toTypeFrament passes a bundle, and always with a new FragmentType, so
		// arguments are never set on the reused home fragment.
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		// The commit is asynchronous, so the new fragment's views exist only after the transaction
		// has run.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commit();
	}

	/**
	 * 打开分类界面并选中typeId分类
	 */
	public void toTypeFrament(String typeId) {
		// Storing the id first means a later tap on the type tab reopens the same category.
		setTypeId(typeId);
		setImageResource(menu2, R.drawable.menu_selected);
		Bundle bundle = new Bundle();
		bundle.putString("typeId", typeId);
		toFragment(new FragmentType(), bundle);
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
}
