/*
 * Searches companies by brand as the user types and keeps a history of past terms. Each text
 * change calls loadDate, which URL-encodes the term, cancels this activity's pending requests and
 * POSTs a paged query. A successful reply replaces the shared data list shown by SeachAdapter and
 * appends the term to history. History lives in the "saveSeach" preferences under "seach" as terms
 * each followed by ";;;;;", and initHisory turns it into tappable rows plus a clear row. One click
 * listener dispatches on view ids: 200 reuses a history term, 300 clears history, 100 opens a
 * company by the id in its tag, and main_left_type closes the screen.
 */
package dallenix.com;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.adapter.SeachAdapter;
import dallenix.com.base.BaseActivity;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.frame.FragmentCompanyView;
import dallenix.com.model.Seach;
import dallenix.com.view.xlistview.XListView;

public class SeachActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {

    protected BaseAdapter adapter;
    TextView textView;
    LinearLayout linearLayout;
    /**
     * The same list instance is handed to SeachAdapter, so filling it and calling
     * notifyDataSetChanged is what updates the list view.
     */
    protected ArrayList<Seach> data = new ArrayList<Seach>();

    protected ListView shoplist;

    /**
     * Starts at 1 and is raised only by onLoadMore; it goes into the request URL as the page
     * number.
     */
    protected int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_seach);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.main_left_type).setOnClickListener(listener);
        textView = (TextView) findViewById(R.id.et_seach_text);

        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every keystroke sends a fresh request and cancels the earlier ones, so only the
                // latest term's reply is shown.
                loadDate();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        shoplist = (ListView) findViewById(R.id.listView);
        // The adapter is attached before the first loadDate, so any reply has a list to fill.
        adapter = new SeachAdapter(context, data);
        shoplist.setAdapter(adapter);
        // With an empty search box at startup, this returns at once without sending a request.
        loadDate();
        shoplist.setOnItemClickListener(this);
        initHisory();

    }


    @Override
    protected void initEvents() {

    }

    public void loadDate() {
        // The single-argument encode uses the platform default charset; for example "a b" becomes
        // "a+b". An empty box encodes to an empty string, so nothing is sent.
        String par = URLEncoder.encode(textView.getText().toString());
        if (par.length() == 0) {
            return;
        }
        RequestQueue requestQueue = LocationApplication.requestQueue;
        // Removes the requests tagged with this activity, which matches the tag set just before
        // the add below.
        requestQueue.cancelAll(this);
        // The URL is HttpHelper.Company_List followed directly by the page number, then "&brand="
        // and the encoded term; the request body is null.
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
                JsonObjectRequest.Method.POST,
                HttpHelper.getUrl(HttpHelper.Company_List + pageIndex + "&brand=" + par),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a Successed value of 1 counts as success; any other value shows
                            // the server's Message instead.
                            if (response.getInt("Successed") == 1) {


                                JSONArray jsonArray = response.getJSONArray("Data");
                                // Old results are cleared when the reply arrives, so a page from
                                // onLoadMore replaces rather than appends.
                                data.clear();
                                // An empty Data array still clears the old rows, so the list ends
                                // up empty alongside the toast.
                                if (jsonArray.length() == 0) {
                                    showShortToast("没有找到相关数据");
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Seach seach = new Seach();
                                    seach.setBrand(jsonArray.getJSONObject(i).getString("Brand"));
                                    seach.setName(jsonArray.getJSONObject(i).getString("Name"));
                                    seach.setId(jsonArray.getJSONObject(i).getString("Id"));
                                    data.add(seach);
                                }
                                shoplist.setVisibility(View.VISIBLE);
                                // The term is stored only after a successful reply, even when that
                                // reply found nothing.
                                saveText();
                                adapter.notifyDataSetChanged();
                                dismissLoadingDialog();
                            } else {
                                showShortToast(response.getString("Message"));

                            }
                        } catch (JSONException e) {
                            // A missing or mistyped field in the reply lands here and shows the
                            // parser's message.
                            showShortToast(e.getMessage());
                        }
                        // This runs on every reply, so the dialog closes whether the reply
                        // succeeded, was refused or could not be parsed.
                        dismissLoadingDialog();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors only close the dialog; no message is shown.
                        dismissLoadingDialog();
                    }
                });
        jsonRequest.setTag(this);
        requestQueue.add(jsonRequest);

    }

    protected void initHisory() {
        linearLayout = (LinearLayout) findViewById(R.id.listViewHistory);
        SharedPreferences settings = context.getSharedPreferences("saveSeach", context.MODE_PRIVATE);
        String history = new String();
        if (settings.getString("seach", null) != null) {
            history = settings.getString("seach", "");
        }
        // 没有历史记录时不显示任何条目
        String[] arr = history.isEmpty() ? new String[0] : history.split(";;;;;");
        // The isEmpty check above matters because splitting "" yields one empty term and so one
        // blank row; history rows appear only when at least one term exists.
        if(arr.length!=0){
            linearLayout.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < arr.length; i++) {
            String term = arr[i];

            View convertView = LayoutInflater.from(context).inflate(R.layout.include_seach_itme, null);
            TextView tap_near_text = (TextView) convertView.findViewById(R.id.tap_near_text);
            tap_near_text.setText(term);
            // INVISIBLE hides the count but keeps its space so the term rows line up, whereas the
            // clear row below uses GONE.
            convertView.findViewById(R.id.tap_count_text).setVisibility(View.INVISIBLE);
            // The listener's case 200 reads back this id and the term stored in the tag.
            convertView.setId(200);
            convertView.setTag(term);
            convertView.setOnClickListener(listener);
            linearLayout.addView(convertView);
        }
        if(arr.length!=0){
        View convertView = LayoutInflater.from(context).inflate(R.layout.include_seach_itme, null);
        TextView tap_near_text = (TextView) convertView.findViewById(R.id.tap_near_text);
        tap_near_text.setText("清空历史记录");
        tap_near_text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // setHeight takes pixels, so this row is 90 px tall whatever the screen density.
        tap_near_text.setHeight(90);
        convertView.findViewById(R.id.tap_count_text).setVisibility(View.GONE);
        // Id 300 routes taps on this row to the clear-history case of the listener.
        convertView.setId(300);
        convertView.setOnClickListener(listener);
        linearLayout.addView(convertView);
        }
    }

    protected void saveText() {
        SharedPreferences settings = context.getSharedPreferences("saveSeach", context.MODE_PRIVATE);
        String history = new String();
        if (settings.getString("seach", null) != null) {
            history = settings.getString("seach", "");
        }
        // Terms are compared exactly; split drops trailing empty strings, so "a;;;;;b;;;;;" gives
        // ["a","b"].
        String [] arr=history.split(";;;;;");
        for(int i=0;i<arr.length;i++){
            if(arr[i].equals(textView.getText().toString())){
                return;
            }
        }
        // Example: searching "c" with history "a;;;;;b;;;;;" stores "a;;;;;b;;;;;c;;;;;", so every
        // term keeps its trailing separator.
        history=history+textView.getText().toString()+";;;;;";
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("seach", history);
        editor.commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        switch (parent.getId()) {
            case R.id.listView:
                break;
            default:
                break;
        }
    }

    public View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case 100:
                    // Views with id 100 carry a company id as their tag, and that id is passed on
                    // to FragmentCompanyView.
                    String id = v.getTag().toString();
                    Helper.startContentActivity(context, FragmentCompanyView.class, id);
                    break;
                case 200:
                    String term = v.getTag().toString();
                    // Setting the text fires onTextChanged, which runs the search for the chosen
                    // term.
                    textView.setText(term);
                    break;
                case 300:
                    SharedPreferences settings = context.getSharedPreferences("saveSeach", context.MODE_PRIVATE);
                    // Clearing removes every key in the "saveSeach" file; the history rows stay in
                    // linearLayout but are hidden along with it.
                    settings.edit().clear().commit();
                    linearLayout.setVisibility(View.GONE);
                    break;
                case R.id.main_left_type:
                    defaultFinish();
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        loadDate();
    }
}
