/*
 * Settings screen with four actions: show the current location, change the password, show the app
 * version, and log out after a confirmation. All four views share one listener that switches on
 * the view id. Only the logout button is kept in a field, and the other rows are looked up when
 * events are attached.
 */
package dallenix.com.frame;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import dallenix.com.R;
import dallenix.com.SetPasswordActivity;
import dallenix.com.base.BaseContentFragment;
import dallenix.com.common.Helper;
import dallenix.com.custom.CustomDialog;
import dallenix.com.model.Position;
import dallenix.com.model.UserInfo;

/**
 * 设置
 */

public class FragmentSetting extends BaseContentFragment{

    protected Button out;//退出登录

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View newLayout = inflater.inflate(R.layout.frame_setting, container, false);
        return newLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initViews() {
        out=(Button)findViewById(R.id.btn_out);
        setContentParment("设置",0);
    }

    @Override
    protected void initEvents() {
        out.setOnClickListener(listener);
        findViewById(R.id.rl_location).setOnClickListener(listener);
        findViewById(R.id.rl_gy).setOnClickListener(listener);
        findViewById(R.id.rl_updatepwd).setOnClickListener(listener);
    }

    private View.OnClickListener listener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rl_location:
                    // Reads address, longitude, latitude and city id from the Position singleton
                    // at tap time, so the toast shows whatever Position holds then, with address,
                    // coordinates and city id on separate lines.
                    showShortToast(Position.getInstance().getAddr()+"\n经纬度："+ Position.getInstance().getLontitude()+","
                            + Position.getInstance().getLatitude()+"\n城市ID："+ Position.getInstance().getCity_id());
                    break;
                case R.id.rl_updatepwd:
                    // Password change runs in its own activity, and no result is read back from
                    // it.
                    Intent intent = new Intent(context, SetPasswordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_gy:
                    showShortToast("当前版本："+ Helper.Version);
                    break;
                case R.id.btn_out:
                    // Logging out happens only from the dialog's confirm button; cancelling just
                    // closes the dialog and leaves the stored user data as it was.
                    CustomDialog.Builder builder = new CustomDialog.Builder(context);
                    builder.setMessage("确定退出登录？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is closed first, then the user data is cleared through
                            // UserInfo.out() and the screen is finished.
                            dialog.dismiss();
                            //退出登录
                            UserInfo.getInstance(context).out();
                            defaultFinish();
                        }
                    });
                    builder.setNegativeButton("取消",
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                    break;
            }
        }
    };
}
