/*
 * Lists tail goods under the tail-goods center title and lets a logged-in user add an entry or
 * open one entry's detail. Loading is delegated to the inherited loadDate, using the type-specific
 * list URL and Poop as the element class. initXList sets up the list with a PoopListAdapter built
 * over the inherited analysis object. The add button checks login first and, when logged out,
 * starts LoginActivity. A result code of 0 later re-clicks the button so the check runs again.
 */
package dallenix.com.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import dallenix.com.LoginActivity;
import dallenix.com.R;
import dallenix.com.adapter.PoopListAdapter;
import dallenix.com.base.BaseContentListFragment;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.TapHelper;
import dallenix.com.model.Poop;
import dallenix.com.model.UserInfo;

public class FragmentPoop extends BaseContentListFragment<Poop> implements AdapterView.OnItemClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View newLayout = inflater.inflate(R.layout.frame_poop, container, false);
        return newLayout;
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.btnSend).setOnClickListener(listener);
    }

    @Override
    public void loadDate() {
        loadDate(getTypeUrl(HttpHelper.TailGoods_List), Poop.class);
    }

    @Override
    protected void initViews() {
        mTapHelper = new TapHelper(context, this, TapHelper.TAILGOODS);
        initXList("尾货中心", new PoopListAdapter(context, analysis), this);
        ((TextView) findViewById(R.id.tap_chushou_text)).setTextColor(getResources().getColorStateList(R.color.text_grl));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode, so a result of 0 from any request re-runs the
        // add button's click path.
        switch (resultCode) {
            case 0:
                findViewById(R.id.btnSend).performClick();
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 点击事件监听
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSend:
                    // 判断是否登录
                    if (UserInfo.getInstance(context).isLogin()) {
                        Helper.startContentActivity(context, FragmentPoopAdd.class);
                    } else {
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        context.startActivityForResult(loginIntent, 0);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.listView:
                // Position 0 never opens a detail screen; any other position passes
                // getItemId(position) to the detail view.
                if (position != 0) {
                    Helper.startContentActivity(context, FragmentPoopView.class, getItemId(position));
                }
                break;
            default:
                break;
        }

    }
}
