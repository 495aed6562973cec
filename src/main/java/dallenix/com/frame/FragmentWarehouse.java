/*
 * Lists Warehouse entries under the title "转让招租", which the base list class loads from the
 * area-specific Rent_List URL. The send button opens FragmentWarehouseAdd when the user is logged
 * in; otherwise it starts LoginActivity for a result. A result code of 0 makes this screen click
 * the button again. Tapping a list row opens FragmentWarehouseView with that row's item id, except
 * at position 0.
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
import dallenix.com.adapter.WarehouseListAdapter;
import dallenix.com.base.BaseContentListFragment;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.TapHelper;
import dallenix.com.model.UserInfo;
import dallenix.com.model.Warehouse;

public class FragmentWarehouse extends BaseContentListFragment<Warehouse> implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.frame_warehouse, container, false);
        return newLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.btnSend).setOnClickListener(listener);
    }

    @Override
    public void loadDate() {
        // The base class fetches the area-specific Rent_List URL and parses the entries as
        // Warehouse objects.
        loadDate(getAreaUrl(HttpHelper.Rent_List), Warehouse.class);
    }

    @Override
    protected void initViews() {
        // The TapHelper is created before the list is set up, with the Rent kind.
        mTapHelper = new TapHelper(context, this, TapHelper.Rent);
        initXList("转让招租", new WarehouseListAdapter(context, analysis), this);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSend:
                    // The login state is read from the UserInfo singleton each time the button is
                    // clicked.
                    if (UserInfo.getInstance(context).isLogin()) {
                        Helper.startContentActivity(context, FragmentWarehouseAdd.class);
                    } else {
                        Intent intent = new Intent(context,
                                LoginActivity.class);

                        // The login is started with request code 0; onActivityResult ignores the
                        // request code.
                        context.startActivityForResult(intent, 0);
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        // Switches on resultCode, not requestCode. A result code of 0 re-clicks the send button,
        // and after a successful login that opens the add screen. LoginActivity returns 0 only
        // after a login (1 when left without one), so backing out of it does not click again.
        switch (resultCode) {
            case 0:
                findViewById(R.id.btnSend).performClick();
                break;
        }
        // The base class handles the result after the re-click.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        switch (parent.getId()) {
            case R.id.listView:
                // Position 0 is not treated as an entry, so a tap there is ignored; other
                // positions pass their item id from getItemId.
                if (position != 0) {
                    Helper.startContentActivity(context, FragmentWarehouseView.class, getItemId(position));
                }
                break;
        }
    }
}
