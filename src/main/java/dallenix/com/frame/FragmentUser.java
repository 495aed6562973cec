/*
 * Shows the customer-service contact screen with a header title and two number views. Tapping
 * either view asks Helper.callPhone to call a fixed number with the label "客服"; tv_phone and
 * tv_tel each have their own number.
 */
package dallenix.com.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dallenix.com.R;
import dallenix.com.base.BaseContentFragment;
import dallenix.com.common.Helper;

public class FragmentUser extends BaseContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.frame_user, container, false);
        return newLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tv_tel).setOnClickListener(listener);
        findViewById(R.id.tv_phone).setOnClickListener(listener);
    }

    @Override
    protected void initViews() {
        // Sets the header title of the content screen.
        setContentParment("联系客服", 0);
    }

    /**
     * One listener serves both number views and dispatches on view id; any other id does nothing.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_phone:
                    Helper.callPhone(context, "13900000000", "客服");
                    break;
                case R.id.tv_tel:
                    Helper.callPhone(context, "010-00000000", "客服");
                    break;
                default:
                    break;
            }
        }
    };
}
