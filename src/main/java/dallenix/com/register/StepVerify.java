/*
 * Verification step: shows which number the code was sent to, accepts the code, and runs a resend
 * countdown on a Handler. Each message updates the countdown and reschedules itself one second
 * later until the counter runs out, then the resend button is re-enabled. doNext advances without
 * checking the code, and the code is handed on through getCode.
 */
package dallenix.com.register;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dallenix.com.R;
import dallenix.com.RegisterActivity;

public class StepVerify extends RegisterStep implements View.OnClickListener {

    private EditText mEtVerifyCode;
    private Button mBtnResend;

    /**
     * Seconds left before resending is allowed. The handler resets it to 60 when the countdown
     * ends.
     */
    private int mReSendTime = 60;

	private TextView tvInfo;
	
	public StepVerify(RegisterActivity activity, View contentRootView) {
		super(activity, contentRootView);
        // The countdown starts as soon as the step is constructed.
        handler.sendEmptyMessage(0);
	}

    /**
     * Trace from 60: the first message shows 59 and posts again after 1000 ms, and so on down to
     * 1. At 1 the count resets to 60 and the button becomes clickable again, so it stays disabled
     * for about 59 seconds.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mReSendTime > 1){
                mReSendTime--;
                mBtnResend.setEnabled(false);
                mBtnResend.setText("重发("+mReSendTime+")");
                handler.sendEmptyMessageDelayed(0,1000);
            }
            else {
                mReSendTime = 60;
                mBtnResend.setEnabled(true);
                mBtnResend.setText("重    发");
            }
        }
    };

    @Override
    public void initViews() {
		tvInfo = (TextView) findViewById(R.id.tv_info);

        tvInfo.setText("请输入" + getPhoneNumber() + "收到的短信验证码：");

        mBtnResend = (Button) findViewById(R.id.reg_verify_btn_resend);
        mEtVerifyCode = (EditText) findViewById(R.id.reg_verify_et_verifycode);
        mBtnResend.setEnabled(false);
        // Matches the starting value until the first handler message replaces the label.
        mBtnResend.setText("重发(60)");
    }

    @Override
    public void initEvents() {
        mBtnResend.setOnClickListener(this);
    }

    @Override
    public void doNext(){
        // 验证码由服务器在注册时校验
        mOnNextActionListener.next();
    }

    @Override
    public String getCode() {
        return mEtVerifyCode.getText().toString();
    }

    @Override
    public boolean validate() {
    	// Only emptiness after trimming is checked here. The code's correctness is not tested in
    	// this step.
    	if (mEtVerifyCode.getText() == null || mEtVerifyCode.getText().toString().trim().length() == 0) {
    		showCustomToast("请输入验证码");
    		return false;
    	}else {
            return true;
    	}
    }

    
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_verify_btn_resend://重发验证码
            	// Restarts the countdown before sendSms, which is the inherited request method.
            	handler.sendEmptyMessage(0);
                sendSms();
                break;
            case R.id.reg_verify_htv_nocode:
            	showCustomToast("抱歉,暂时不支持此操作");
            	break;
            default:
                break;
        }
	}

}
