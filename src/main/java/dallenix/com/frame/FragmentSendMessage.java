/*
 * Shows a menu of five post types, and a tap on any row opens that type's add screen through
 * Helper.startContentActivity. initViews looks up the five rows and sets the title, and initEvents
 * attaches one shared listener to each. initEvents therefore depends on the fields that initViews
 * fills in.
 */
package dallenix.com.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import dallenix.com.R;
import dallenix.com.base.BaseContentFragment;
import dallenix.com.common.Helper;

/**发布信息类型
 */
public class FragmentSendMessage extends BaseContentFragment {

	protected RelativeLayout rl_rczp;//人才招聘
	protected RelativeLayout rl_zrzz;//转让招租
	protected RelativeLayout rl_scfb;//四川便
	protected RelativeLayout rl_localbrand;//本土品牌
    protected RelativeLayout rl_showcase;//展柜

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newLayout = inflater.inflate(R.layout.frame_send_message, container, false);
        return newLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initViews() {

		// Each lookup must find its row in frame_send_message, since initEvents calls
		// setOnClickListener on every field without a null check.
		rl_rczp = (RelativeLayout) findViewById(R.id.rl_rczp);
		rl_zrzz = (RelativeLayout) findViewById(R.id.rl_zrzz);
		rl_scfb = (RelativeLayout) findViewById(R.id.rl_scfb);
		rl_localbrand = (RelativeLayout) findViewById(R.id.rl_localbrand);
        rl_showcase = (RelativeLayout) findViewById(R.id.rl_showcase);
		setContentParment("信息类型",0);
	}
	@Override
	protected void initEvents() {
		rl_rczp.setOnClickListener(listener);
		rl_zrzz.setOnClickListener(listener);
		rl_scfb.setOnClickListener(listener);
		rl_localbrand.setOnClickListener(listener);
        rl_showcase.setOnClickListener(listener);

	}

	/**
	 * Chooses the screen by the tapped view's id; a view that matches none of the five ids does
	 * nothing, and each add screen is started with no extra argument.
	 */
	private View.OnClickListener listener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.rl_rczp:
					Helper.startContentActivity(context, FragmentRecruitAdd.class);
					break;
				case R.id.rl_zrzz:
					Helper.startContentActivity(context, FragmentWarehouseAdd.class);
					break;
				case R.id.rl_scfb:
					Helper.startContentActivity(context, FragmentPoopAdd.class);
					break;
				case R.id.rl_localbrand:
					Helper.startContentActivity(context, FragmentLocalBrandAdd.class);
					break;
                case R.id.rl_showcase:
                    Helper.startContentActivity(context, FragmentShowcaseAdd.class);
                    break;
			}
		}
	};
}
