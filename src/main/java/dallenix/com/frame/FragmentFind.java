/*
 * Builds the discover screen with one inflated cell for each entry in configs. The first three
 * cells open the recruitment, warehouse and market screens, and the rest are shown as
 * placeholders. Each cell's tag holds its index, and cells are added at that same child position,
 * which the click listener and the stats update both rely on. On every resume, the
 * ModuleStats_List call fills the favourite and browse counts of the first three cells from the
 * Data array, matched by position.
 */
package dallenix.com.frame;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.R;
import dallenix.com.base.BaseFragment;
import dallenix.com.common.Helper;
import dallenix.com.common.HttpHelper;
import dallenix.com.common.ImageHelper;

public class FragmentFind extends BaseFragment {
    /**
     * Order matters: each entry's index becomes its cell's tag and child position, and only
     * indices 0 to 2 have a target in the click listener.
     */
    static final Config[] configs = new Config[]{
            new Config(R.drawable.rencaizhaopin, "人才招聘"),
            new Config(R.drawable.zhuanrangzhaozu, "转让招租"),
            new Config(R.drawable.shichangfenbu, "市场分布"),
            new Config(R.drawable.wbdaojia, "58到家"),
            new Config(R.drawable.yungou, "一元云购"),
            new Config(R.drawable.youxi, "游戏中心")
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.frame_find_new, container, false);
        Helper.setTitle(newLayout, "发现更多", false);

        return newLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initViews() {

        //初始化滚动的数据
        mScrollViewContainer = (ViewGroup) findViewById(R.id.scrollViewContainer);
        for (int i = 0; i < configs.length; i++) {
            // Inflated with a null parent, so the cell's own layout_ attributes are dropped and
            // the container supplies default params when the cell is added.
            View cell = inflater.inflate(R.layout.frame_find_cell, null);
            TextView title = (TextView) cell.findViewById(R.id.textView_title);
            title.setText(configs[i].title);
            ImageView image = (ImageView) cell.findViewById(R.id.imageView);
            ImageHelper.setScaleImage(getResources(), image, configs[i].id);
            // The tag is the boxed index that the click listener's switch reads back.
            cell.setTag(i);
            cell.setOnClickListener(listener);
            // Adding at index i keeps each child's position equal to its config index, which
            // onResume uses with getChildAt.
            mScrollViewContainer.addView(cell, i);
            //只开启前三个，其余显示敬请期待
            if(i>=3){
                // Cells 3 and up lose their star, count and arrow views and get a coming-soon
                // title. They still receive the click listener, but no case matches them.
                cell.findViewById(R.id.iv_star).setVisibility(View.GONE);
                cell.findViewById(R.id.tv_star).setVisibility(View.GONE);
                cell.findViewById(R.id.iv_count).setVisibility(View.GONE);
                cell.findViewById(R.id.tv_count).setVisibility(View.GONE);
                cell.findViewById(R.id.iv_arrow).setVisibility(View.GONE);

                title.setText("敬请期待");
            }
        }
    }

    @Override
    protected void initEvents() {

    }

    private ViewGroup mScrollViewContainer;

    @Override
    public void onResume() {
        super.onResume();

        Log.v("FragmentOO", "Resume");
        // Called on each resume, so the counts are refreshed every time the screen comes back.
        HttpHelper.lazyCall(HttpHelper.ModuleStats_List, null, new HttpHelper.CallBack() {
            @Override
            public void func(JSONObject response) {
                try {
                    JSONArray data = response.getJSONArray("Data");

                    for(int i=0 ;i< data.length() ; i++){
                        JSONObject stats = data.getJSONObject(i);
                        // Returning at i == 3 ignores any further Data entries. Entries are
                        // matched to cells by position, not by an id.
                        if(i>=3){ //只处理前三张
                            return;
                        }

                        TextView tvStat;

                        tvStat = (TextView)mScrollViewContainer.getChildAt(i).findViewById(R.id.tv_star);
                        // The null checks skip cells whose layout has no such view instead of
                        // throwing.
                        if(tvStat != null){
                            tvStat.setText(stats.getInt("FavoriteNum")+"");
                        }

                        tvStat = (TextView)mScrollViewContainer.getChildAt(i).findViewById(R.id.tv_count);
                        if(tvStat != null){
                            tvStat.setText(stats.getInt("BrowseNum")+"");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("TT", v.getTag().toString());
            // Tags 3 to 5 match no case, so tapping those placeholder cells does nothing.
            switch ((int) v.getTag()) {

                case 0:
                    Helper.startContentActivity(context, FragmentRecruit.class);
                    break;
                case 1:
                    Helper.startContentActivity(context, FragmentWarehouse.class);
                    break;
                case 2:
                    Helper.startContentActivity(context, FragmentMarket.class);
                    break;

            }
        }
    };
}
