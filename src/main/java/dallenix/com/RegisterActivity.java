/*
 * Drives a three-step registration wizard held in one ViewFlipper. mCurrentStepIndex (1 to 3)
 * picks the active RegisterStep, and initStep builds that step lazily around the flipper child at
 * index step minus one, then sets the title and the button text. The Next button asks the active
 * step to validate and, if it passes, to doNext; the step moves the wizard on by calling next()
 * through onNextActionListener. getPhoneNumber, getCode and sendSms expose the built steps' data
 * and actions to callers.
 */
package dallenix.com;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import dallenix.com.base.BaseActivity;
import dallenix.com.common.L;
import dallenix.com.register.RegisterStep;
import dallenix.com.register.StepInfo;
import dallenix.com.register.StepPhone;
import dallenix.com.register.StepVerify;
import dallenix.com.view.TextURLView;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, RegisterStep.onNextActionListener {
    private int mCurrentStepIndex = 1;// 记录当前界面

    private ViewFlipper mVfFlipper;// 声明多View切换容器

    private TextURLView tvCustomerService;
    private Button mBtnNext;// 下一步按钮

    private RegisterStep mCurrentStep;// 声明接口RegisterStep引用
    private StepPhone mStepPhone;// 声明输入个人信息界面引用
    private StepVerify mStepVerify;// 声明输入信息验证界面引用
    private StepInfo mStepInfo;// 声明完成注册界面引用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化界面
     */
    @Override
    protected void initViews() {
        mVfFlipper = (ViewFlipper) findViewById(R.id.reg_vf_viewflipper);
        // With measureAllChildren off, the flipper sizes itself by the visible step only, not by
        // the largest of the three.
        mVfFlipper.setMeasureAllChildren(false);
        mVfFlipper.setDisplayedChild(0);

        // mBtnNext must be found before initStep runs below, because every case of initStep sets
        // the button's text.
        mBtnNext = (Button) findViewById(R.id.reg_btn_next);

        //客服帮助
        tvCustomerService = (TextURLView) findViewById(R.id.reg_verify_htv_no);


        // mCurrentStepIndex is still 1 here, so this builds the phone step on child 0.
        mCurrentStep = initStep();
    }

    /**
     * 初始化界面点击事件
     */
    @Override
    protected void initEvents() {
        // Only this first step gets the listener here; next() registers it on each later step as
        // that step becomes current.
        mCurrentStep.setOnNextActionListener(this);
        mBtnNext.setOnClickListener(this);
        tvCustomerService.setOnClickListener(listener);
        tvCustomerService.setText(R.string.tv_kefu);

    }

    /**
     * 界面切换方法
     */
    @Override
    public void next() {
        // The index stops at 3, so next() on the last step changes nothing. Example: at 2 the
        // index becomes 3, initStep builds StepInfo on child 2, and showNext moves the flipper
        // from child 1 to child 2.
        if (mCurrentStepIndex < 3) {
            mCurrentStepIndex++;
            mCurrentStep = initStep();
            mCurrentStep.setOnNextActionListener(this);
            mVfFlipper.setInAnimation(this, R.anim.push_left_in);
            mVfFlipper.setOutAnimation(this, R.anim.push_left_out);
            // showNext advances exactly one child, which keeps the flipper in line with the index
            // because the index also moved by one.
            mVfFlipper.showNext();
        }
    }

    /**
     * 初始化三个界面内容
     *
     * @return RegisterStep
     */
    private RegisterStep initStep() {
        RegisterStep mStep = null;
        // Each step object is created the first time its index is reached and reused after that;
        // an index outside 1 to 3 matches no case and returns null.
        switch (mCurrentStepIndex) {
            case 1:
                if (mStepPhone == null) {
                    mStepPhone = new StepPhone(this, mVfFlipper.getChildAt(0));
                }
                setTitle("快速注册");
                mBtnNext.setText("下一步");
                mStep = mStepPhone;
                break;
            case 2:
                if (mStepVerify == null) {
                    mStepVerify = new StepVerify(this, mVfFlipper.getChildAt(1));
                }
                setTitle("验证手机");
                mBtnNext.setText("下一步");
                mStep = mStepVerify;
                break;
            case 3:
                if (mStepInfo == null) {
                    mStepInfo = new StepInfo(this, mVfFlipper.getChildAt(2));
                }
                setTitle("完成注册");
                mBtnNext.setText("完成");
                mStep = mStepInfo;
                break;
        }

        return mStep;
    }

    public void showCustomToast(String message) {
        showShortToast(message);
    }

    @Override
    public void showLoadingDialog(String text) {
        super.showLoadingDialog(text);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_btn_next:
                // 当下一步按钮被点击时,检查输入信息的合法性
                if (mCurrentStep.validate()) {
                    L.i("下一步" + mCurrentStep.toString());
                    // The step decides when to move on; the wizard advances only when the step
                    // calls back into next().
                    mCurrentStep.doNext();
                }
                break;
            default:
                break;
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reg_verify_htv_no:
                    showCustomToast("客服电话");
                    break;
            }
        }
    };

    /**
     * 这个方法是用来获取用户填写的手机号的
     */
    public String getPhoneNumber() {

        // Returns an empty string rather than failing when the phone step has not been built.
        return mStepPhone != null ? mStepPhone.getPhoneNumber() : "";
    }

    /**
     * 这个方法是用来获取用户填写的验证码的
     */
    public String getCode() {
        // Unlike getPhoneNumber, this has no null check and throws if the verify step was never
        // built.
        return mStepVerify.getCode();
    }

    public void sendSms() {
        // A resend keeps the verify step showing.
        mStepPhone.goNextOnSuccess = false;
        mStepPhone.sendSms();
    }
}
