/*
 * Shows the signed-in user's personal page. It copies the nickname, level, counts and avatar from
 * the UserInfo singleton into the views, and one shared click listener routes taps on the rows and
 * labels to other content screens. initViews binds and fills the views, initEvents attaches the
 * listener, and onResume refills the views each time the page comes back. When no user is logged
 * in, onResume first switches the host MainActivity back to its main fragment. Tapping the avatar
 * opens an upload dialog, and this fragment forwards its activity results back to that dialog.
 */
package dallenix.com.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dallenix.com.MainActivity;
import dallenix.com.R;
import dallenix.com.base.BaseFragment;
import dallenix.com.common.Helper;
import dallenix.com.common.ImageHelper;
import dallenix.com.dialog.UploadImageDialog;
import dallenix.com.model.UserInfo;

public class FragmentCenter extends BaseFragment {
	
	protected TextView ye;
	protected TextView cz;
	protected UploadImageDialog uploadImageDialog;

	protected RelativeLayout wallet;
	protected RelativeLayout sendMsg;
	protected RelativeLayout msgManager;
	protected RelativeLayout concern;
	protected RelativeLayout user;
	protected RelativeLayout setting;
	protected RelativeLayout info;
	protected TextView accountInfo;
	protected ImageView civImage;
	protected TextView collectCount;
	protected TextView releaseCount;
	/**
	 * Set to this in onCreateView so the anonymous listener can pass the fragment itself to
	 * UploadImageDialog, because inside the listener this refers to the listener.
	 */
	protected FragmentCenter baseFragment;
	protected TextView level;
	
	/**
	 * One listener serves every clickable view and branches on the view id. Paired ids, such as
	 * the manage row and the release count, share a branch and so open the same screen.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_sendMsg:
				Helper.startContentActivity(context,
						FragmentSendMessage.class);
				break;
			case R.id.rl_user:
				Helper.startContentActivity(context,
						FragmentUser.class);
				break;
			case R.id.rl_Setting:
				Helper.startContentActivity(context,
						FragmentSetting.class);
				break;
			case R.id.rl_msgManager:
			case R.id.tvReleaseCount:
				Helper.startContentActivity(context,
						FragmentManagerMessage.class);
				break;
			case R.id.civImage:
				// Kept in a field rather than a local so that onActivityResult can reach the
				// dialog that started the image pick.
				uploadImageDialog = new UploadImageDialog(baseFragment,
						civImage, UploadImageDialog.SaveHead);
				uploadImageDialog.show();
				break;
			case R.id.tvAccountInfo:
				Helper.startContentActivity(context,
						FragmentChangeUsrName.class);
				break;
			case R.id.rl_concern:
			case R.id.tvCollectCount:
				Helper.startContentActivity(context,
						FragmentManagerFavorites.class);
				break;
			case R.id.rl_Info:
				// Opens the system chooser with a fixed plain-text subject and body to share.
				Intent intent=new Intent(Intent.ACTION_SEND);  
		        intent.setType("text/*");  
		        intent.putExtra(Intent.EXTRA_SUBJECT, "找瓷砖");  
		        intent.putExtra(Intent.EXTRA_TEXT, "找瓷砖APP下载地址：http://app.example/download (找瓷砖)");  
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		        startActivity(Intent.createChooser(intent, "分享")); 
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// The redirect does not return early, so initUserInfo below still runs on this fragment's
		// views.
		if (!UserInfo.getInstance(context).isLogin()) {
			// The cast assumes the host is MainActivity; any other host throws ClassCastException
			// here.
			MainActivity parentActivity=(MainActivity)getActivity();
			parentActivity.setImageResource(parentActivity.menu1,
					R.drawable.index1);
			parentActivity.toFragment(parentActivity.fragmentMain, null);
		}
		initUserInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View newLayout = inflater.inflate(R.layout.frame_center, container, false);
		baseFragment = this;
		return newLayout;
	}

	@Override
	protected void initViews() {
		
		wallet = (RelativeLayout)findViewById(R.id.rl_Wallet);
		sendMsg = (RelativeLayout)findViewById(R.id.rl_sendMsg);
		msgManager = (RelativeLayout)findViewById(R.id.rl_msgManager);
		concern = (RelativeLayout)findViewById(R.id.rl_concern);
		user = (RelativeLayout)findViewById(R.id.rl_user);
		setting = (RelativeLayout)findViewById(R.id.rl_Setting);
		info = (RelativeLayout)findViewById(R.id.rl_Info);
		ye = (TextView)findViewById(R.id.tv_ye);
		cz = (TextView)findViewById(R.id.tv_cz);
		accountInfo = (TextView)findViewById(R.id.tvAccountInfo);
		accountInfo.setOnClickListener(listener);
		collectCount = (TextView)findViewById(R.id.tvCollectCount);
		releaseCount = (TextView)findViewById(R.id.tvReleaseCount);
		level = (TextView)findViewById(R.id.tvlevel);
		civImage = (ImageView)findViewById(R.id.civImage);
		
		initUserInfo();
	}

	/**
	 * Reads every value from UserInfo on each call, so changes made on other screens, such as a
	 * new nickname, appear after onResume. Each count is put on the first line, with its caption
	 * on a second line.
	 */
	protected void initUserInfo() {
		accountInfo.setText(UserInfo.getInstance(context).getNickName());
		level.setText(UserInfo.getInstance(context).getLevel());
		collectCount.setText(UserInfo.getInstance(context).getCollectCount()
				+ "\n我的关注");
		releaseCount.setText(UserInfo.getInstance(context).getReleaseCount()
				+ "\n已发布信息");
		new ImageHelper(context).setImage(civImage, UserInfo.getInstance(
				context).getHeadImage());
	}

	@Override
	protected void initEvents() {
		
		wallet.setOnClickListener(listener);
		sendMsg.setOnClickListener(listener);
		msgManager.setOnClickListener(listener);
		concern.setOnClickListener(listener);
		user.setOnClickListener(listener);
		setting.setOnClickListener(listener);
		info.setOnClickListener(listener);
		ye.setOnClickListener(listener);
		cz.setOnClickListener(listener);
		civImage.setOnClickListener(listener);
		collectCount.setOnClickListener(listener);
		releaseCount.setOnClickListener(listener);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dialog is null until the avatar has been tapped once; the check skips forwarding any
		// result that arrives before a dialog exists.
		if (uploadImageDialog != null) {
			uploadImageDialog.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
