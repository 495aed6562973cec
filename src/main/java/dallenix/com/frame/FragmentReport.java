/*
 * Lets the user pick one of three report reasons and posts it to the server as a report. Taps on
 * the three reason rows go through one shared listener. That listener highlights the chosen row
 * and stores its id and reason text in selectedItem and msg. The send button reads both fields,
 * adds the first two getPar() entries and posts them as JSON. On a reply the server's message is
 * shown, and the screen closes when Successed is 1.
 */
package dallenix.com.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequestToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.R;
import dallenix.com.base.BaseContentFragment;
import dallenix.com.base.BaseFragment;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.L;
import dallenix.com.LocationApplication;

/**
 * Fragment举报
 */
public class FragmentReport extends BaseContentFragment{
    private BaseFragment baseFragment;

    private String msg;
    /**
     * Id of the highlighted reason row; it is null only until initEvents pre-selects the first
     * row, and the send handler relies on it being set when it compares it with the third row's
     * id.
     */
    private Integer selectedItem;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.frame_report, container, false);
        baseFragment= this;
        return newLayout;
    }

    @Override
    protected void initViews() {
        setContentParment("举报",0);

    }

    @Override
    protected void initEvents() {
        View report1= findViewById(R.id.ll_report_1);
        report1.setOnClickListener(listener);
        // Selecting the first row up front gives selectedItem and msg values before any send, so
        // sending without a tap reports the first reason.
        report1.performClick();
        findViewById(R.id.ll_report_2).setOnClickListener(listener);
        findViewById(R.id.rl_report_3).setOnClickListener(listener);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showLoadingDialog();
                RequestQueue requestQueue = LocationApplication.requestQueue;
                Map<String, String> map = new HashMap<String, String >();
                // ModuleType and ModuleId come from the first two entries of getPar(), so that
                // array must hold at least two values.
                map.put("ModuleType",getPar()[0]);
                map.put("ModuleId",getPar()[1]);
                // The third option's typed reason is read again now, so text typed after the tap counts.
                if (selectedItem == R.id.rl_report_3) {
                    // Replaying the tap also clears and re-applies the same row's highlight, which
                    // leaves the display unchanged.
                    listener.onClick(findViewById(R.id.rl_report_3));
                }
                map.put("Msg", msg);
                JSONObject jsonObject = new JSONObject(map);

                L.i(jsonObject.toString());

                JsonObjectRequestToken jsonRequest = new JsonObjectRequestToken(context, Request.Method.POST,
                        HttpHelper.getUrl(HttpHelper.Report_add), jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Toast.makeText(context, response.getString("Message"), Toast.LENGTH_LONG).show();
                                    dismissLoadingDialog();
                                    // Only Successed equal to 1 closes the screen; any other value
                                    // leaves the form open after the message toast.
                                    if (response.getInt("Successed")==1){
                                        defaultFinish();
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure hides the loading dialog and keeps the screen
                        // open so the user can send again.
                        dismissLoadingDialog();
                        Toast.makeText(context, "举报失败，请检查网络", Toast.LENGTH_LONG).show();
                    }
                });
                requestQueue.add(jsonRequest);
            }
        });
    }

    private void selectReson(View v) {
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The previous row goes back to white before the new one is coloured, so at most one
            // row looks selected; tapping row 2 after row 1 whitens row 1, colours row 2 and sets
            // msg to row 2's label.
            if (selectedItem!=null){
                findViewById(selectedItem).setBackgroundResource(R.color.white);
            }
            selectedItem=v.getId();
            findViewById(selectedItem).setBackgroundResource(R.color.top);

            switch (v.getId()){
                case R.id.ll_report_1:
                case R.id.ll_report_2:
                    // The first two rows send only their label text.
                    msg=((TextView)v.findViewById(R.id.tv_reson)).getText().toString();
                    break;
                case R.id.rl_report_3:
                    // For the third option, the typed text follows the option's label.
                    msg=((TextView)v.findViewById(R.id.tv_reson)).getText().toString()
                            + Helper.getText((EditText) v.findViewById(R.id.et_content));
                    break;
            }
        }
    };
}
