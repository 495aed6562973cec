/*
 * Shows the local-brand listing by passing the Localbrand_list URL and the LocalBrand class to the
 * base list fragment and rendering the rows through LocalBrandListAdapter. The send button opens
 * the add form for a logged-in user and the login screen otherwise, and tapping a row opens the
 * detail fragment with that row's id.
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
import dallenix.com.adapter.LocalBrandListAdapter;
import dallenix.com.base.BaseContentListFragment;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.L;
import dallenix.com.common.TapHelper;
import dallenix.com.model.LocalBrand;
import dallenix.com.model.UserInfo;

public class FragmentLocalBrand extends BaseContentListFragment<LocalBrand> implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.frame_poop, container, false);
        return newLayout;
    }

    @Override
    public void loadDate() {
        // Only the endpoint URL and the model class are chosen here; the loading itself belongs to
        // the base list fragment.
        loadDate(getUrl(HttpHelper.Localbrand_list), LocalBrand.class);
    }

    @Override
    protected void initViews() {
        mTapHelper = new TapHelper(context, this, TapHelper.TLOCALBRAND);
        // The adapter is built on the base class's analysis field, and this fragment is passed as
        // the item click listener, so row taps reach onItemClick.
        initXList("区域招商", new LocalBrandListAdapter(context, analysis), this);
        ((TextView) findViewById(R.id.tap_chushou_text)).setTextColor(getResources().getColorStateList(R.color.text_grl));
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.btnSend).setOnClickListener(listener);
    }


    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSend:
                    if (UserInfo.getInstance(context).isLogin()) {
                        Helper.startContentActivity(context, FragmentLocalBrandAdd.class);
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        // Request code 0 is never checked on return, because onActivityResult
                        // looks only at the result code.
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
        // A result code of 0 clicks the send button again, which reruns the login check: a now
        // logged-in user gets the add form, and anyone else gets the login screen again.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        L.d("ID____" + id + "  " + position + "  2131558889");
        // Position 0 opens nothing, so only later positions lead to a detail page.
        if (position == 0)
            return;
        switch (parent.getId()) {
            case R.id.listView:
                // getItemId from the base class turns the position into the record id, which goes
                // to the detail fragment as a string argument.
                Helper.startContentActivity(context, FragmentLocalBrandView.class, String.valueOf(getItemId(position)));
                break;
        }
    }
}
