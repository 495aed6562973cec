/*
 * Lists recruitment posts through BaseContentListFragment, loading Recruitment_List as Recruit
 * items into a RecruitListAdapter. The send button opens FragmentRecruitAdd when the user is
 * logged in, otherwise starts LoginActivity for a result, and a result code of 0 replays that
 * click. Tapping a list row opens FragmentRecruitView for that row's id.
 */
package dallenix.com.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import dallenix.com.LoginActivity;
import dallenix.com.R;
import dallenix.com.adapter.RecruitListAdapter;
import dallenix.com.base.BaseContentListFragment;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.TapHelper;
import dallenix.com.model.Recruit;
import dallenix.com.model.UserInfo;

public class FragmentRecruit extends BaseContentListFragment<Recruit> implements AdapterView.OnItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frame_recruit, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void loadDate() {
		// Passes Recruit.class so the base class knows which model each loaded item becomes.
		loadDate(getAreaUrl(HttpHelper.Recruitment_List), Recruit.class);
	}

	@Override
	protected void initViews() {
		mTapHelper = new TapHelper(context, this, TapHelper.Recruitment);
		initXList("人才招聘", new RecruitListAdapter(context, analysis), this);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.btnSend).setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnSend:
				if (UserInfo.getInstance(context).isLogin()) {
					Helper.startContentActivity(context,  FragmentRecruitAdd.class);
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					// Request code 0; the outcome comes back through onActivityResult.
					context.startActivityForResult(intent, 0);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode: a result of 0 performs the send click again, so
		// the login check runs anew and opens the add screen if it now passes.
		switch (resultCode) {
		case 0:
			findViewById(R.id.btnSend).performClick();
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 never opens a detail screen; other positions pass getItemId(position) as the
		// post id.
		if (position != 0) {
			switch (parent.getId()) {
			case R.id.listView:
				Helper.startContentActivity(context, 
						FragmentRecruitView.class, getItemId(position));
				break;
			}
		}
	}
}
