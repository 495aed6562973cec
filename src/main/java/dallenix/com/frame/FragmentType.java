/*
 * Loads the category list with a POST request and, once it answers, builds one tab per category
 * and shows a FragmentProType for the selected one in the goods_pager frame. The tabs, the views
 * array and toolsList share the same index, and each tab's view id is set to that index so that a
 * click maps back to its category. Selecting a tab by index or by category Id runs toItem(int),
 * which replaces the shown fragment, repaints all tabs and scrolls the strip. The starting tab
 * comes from the optional "typeId" argument and falls back to the first tab. Tapping the search
 * bar opens SeachActivity.
 */
package dallenix.com.frame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.MainActivity;
import dallenix.com.R;
import dallenix.com.SeachActivity;
import dallenix.com.base.BaseFragment;
import dallenix.com.common.HttpHelper;
import dallenix.com.model.Position;
import dallenix.com.LocationApplication;

public class FragmentType extends BaseFragment {

    private ScrollView scrollView;
    private FrameLayout shop_pager;
    /**
     * Category JSON objects from the response, in tab order; entry i backs the tab whose view id
     * is i.
     */
    private ArrayList<JSONObject> toolsList = new ArrayList<JSONObject>();
    private View mSearchBar;
    /**
     * Tab views indexed by category position; this stays null until a successful response arrives,
     * so toItem and changeTextColor can only run after that.
     */
    private View[] views;
    /**
     * Category Id to select first, or null; it is read only while building the tabs.
     */
    private String currentItem = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.frame_type, container, false);
        return newLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments, currentItem stays null and the first tab is selected.
        if (getArguments() != null) {
            currentItem = getArguments().getString("typeId");
        }
        // The tabs are built asynchronously, so the strip is empty until the request answers.
        showToolsView();
    }

    /**
     * Builds a new FragmentProType for the category at index, passing its Name as "typename", its
     * Id as "id" and the two top-company fields. If a key is missing, the JSONException is
     * printed, the keys read before it stay in the bundle and the fragment is still returned. The
     * index must be below toolsList.size().
     */
    public Fragment getItem(int index) {
        Fragment fragment = new FragmentProType();
        Bundle b = new Bundle();
        try {
            b.putString("typename", toolsList.get(index).getString("Name"));
            b.putString("id", toolsList.get(index).getString("Id"));
            b.putString("TopCompanyImageUrl", toolsList.get(index).getString("TopCompanyImageUrl"));
            b.putString("TopCompanyId", toolsList.get(index).getString("TopCompanyId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void initViews() {
        scrollView = (ScrollView) findViewById(R.id.tools_scrlllview);
        shop_pager = (FrameLayout) findViewById(R.id.goods_pager);
        mSearchBar = findViewById(R.id.header_search);
        ((TextView) mSearchBar.findViewById(R.id.textView_left)).setText(Position.getInstance().getCity_Name());
    }

    @Override
    protected void initEvents() {
        mSearchBar.findViewById(R.id.ll_constact_serach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SeachActivity.class);
                context.startActivity(intent);
            }
        });
    }

    private void showToolsView() {
        RequestQueue requestQueue = LocationApplication.requestQueue;
        // The request sends a null body; Volley delivers both listeners on the main thread, so the
        // views can be touched directly.
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                HttpHelper.getUrl(HttpHelper.Category_List), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A screen left before the answer has no view to fill
                        if (getView() == null) {
                            return;
                        }
                        try {
                            // A "Successed" value of 1 marks success; any other value shows the
                            // server's "Message" and builds no tabs.
                            if (response.getInt("Successed") == 1) {
                                JSONArray jsonArray = response
                                        .getJSONArray("Data");
                                LinearLayout toolsLayout = (LinearLayout) findViewById(R.id.tools);
                                views = new View[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    toolsList.add(jsonArray.getJSONObject(i));
                                    // Each tab is inflated with no parent and then added to
                                    // toolsLayout in array order.
                                    View view = inflater.inflate(
                                            R.layout.item_b_top_nav_layout, null);
                                    view.setOnClickListener(toolsItemListener);
                                    TextView textView = (TextView) view
                                            .findViewById(R.id.text);
                                    textView.setText(jsonArray.getJSONObject(i)
                                            .getString("Name").replace("|", "\n"));
                                    // The view id is set to the array index, which
                                    // toolsItemListener reads back to select this category.
                                    view.setId(i);
                                    views[i] = view;
                                    toolsLayout.addView(view);
                                }
                                changeTextColor(0);
                                if (currentItem != null) {
                                    // If the Id is not found, the first tab is shown.
                                    toItem(currentItem);
                                } else {
                                    toItem(0);
                                }
                            } else {
                                showShortToast(response.getString("Message"));
                            }

                        } catch (JSONException e) {
                            // A malformed entry stops the loop, but any tabs added before it stay
                            // on screen.
                            showShortToast(e.getMessage());

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, which leaves the strip empty.
                Log.e("advertisement_debug", error.getMessage(), error);

            }
        });
        requestQueue.add(jsonRequest);
    }

    private View.OnClickListener toolsItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // v.getId() is the index set while building the tabs, so it selects the matching
            // category.
            toItem(v.getId());
            // This passes null to MainActivity.setTypeId, so the host activity must be a
            // MainActivity or the cast fails.
            setMainTypeId();
        }
    };

    private void setCurrentItem(int index) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        // Each selection creates a new fragment, even when the same tab is tapped again.
        transaction.replace(R.id.goods_pager, getItem(index));
        // The category answer may come after the activity has saved its state (stopped).
        transaction.commitAllowingStateLoss();
    }

    /**
     * Linear search by category Id string. Only the first match is used; with no match the first
     * tab is selected.
     */
    public void toItem(String id) throws JSONException {
        // The Id from the arguments is compared as a string with each category's "Id".
        for (int i = 0; i < toolsList.size(); i++) {
            if (toolsList.get(i).getString("Id").equals(id)) {
                toItem(i);
                return;
            }
        }
        toItem(0);
    }

    public void toItem(int index) {
        // The steps run in this order: fragment, colours, scroll. The index must lie within both
        // views and toolsList.
        setCurrentItem(index);
        changeTextColor(index);
        changeTextLocation(index);
    }

    private void setMainTypeId() {
        ((MainActivity) getActivity()).setTypeId(null);
    }

    /**
     * 改变点击后的text颜色参数,以及还原的颜色参数
     */
    private void changeTextColor(int id) {
        // Every tab except the selected one is reset to the normal border and black text, and then
        // the selected tab gets the selected border and the top colour.
        for (int i = 0; i < views.length; i++) {
            if (i != id) {
                views[i].setBackgroundResource(R.drawable.t_nav_border_normal);
                ((TextView) views[i].findViewById(R.id.text))
                        .setTextColor(getResources().getColor(R.color.black));
            }
        }
        views[id].setBackgroundResource(R.drawable.t_nav_border_selected);
        ((TextView) views[id].findViewById(R.id.text)).setTextColor(getResources().getColor(
                R.color.top));

    }

    /*
     * 设置滚动条的位置
     */
    private void changeTextLocation(final int clickPosition) {
        // Scrolls so the selected tab's top edge sits at the top of the strip, once the tabs just
        // added are laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // getTop is the tab's offset inside its parent, so a tab whose top is 240 px down
                // scrolls the strip to y = 240.
                scrollView.smoothScrollTo(0, views[clickPosition].getTop());
            }
        });
    }
}
