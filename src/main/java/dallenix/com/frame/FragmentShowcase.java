/*
 * Lists showcase entries from the Showcase_list endpoint and opens a detail screen for a tapped
 * item, or the add screen from the send button. Adding needs a login. A logged-out user is sent to
 * LoginActivity for a result, and the result handler replays the send tap.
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
import dallenix.com.adapter.ShowcaseListAdapter;
import dallenix.com.base.BaseContentListFragment;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.TapHelper;
import dallenix.com.model.Showcase;
import dallenix.com.model.UserInfo;

/**
 * 展柜
 */
public class FragmentShowcase extends BaseContentListFragment<Showcase> implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frame_poop, container, false);
    }


	@Override
	public void loadDate() {
        // Hands the list URL and the Showcase item type to the inherited loadDate.
        loadDate(getUrl(HttpHelper.Showcase_list), Showcase.class);
    }

    @Override
    protected void initViews() {
        new TapHelper(context, this, TapHelper.TSHOWCASE);
        initXList("展柜信息", new ShowcaseListAdapter(context, analysis), this);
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
                        Helper.startContentActivity(context, FragmentShowcaseAdd.class);
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        // Started for a result with request code 0 so onActivityResult can retry
                        // the send tap after login.
                        context.startActivityForResult(intent, 0);
                    }
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 0:
                // Replaying the tap runs the login check again, so the add screen opens only if
                // the user is now logged in; other result codes do nothing here.
                findViewById(R.id.btnSend).performClick();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 never opens a detail screen; any other row passes its item id, as a string,
        // to FragmentShowcaseView.
        if (position==0){
            return;
        }
        switch (parent.getId()) {
            case R.id.listView:
                Helper.startContentActivity(context, FragmentShowcaseView.class,String.valueOf(getItemId(position)));
                break;
        }
    }
}
