/*
 * Shows the information center: four image tiles, each scaled from a drawable in imgRes and each
 * opening a different content screen through Helper.startContentActivity. initViews binds the
 * tiles and loads their images. initEvents needs those fields set, and it attaches one shared
 * click listener that dispatches on the tapped view's id.
 */
package dallenix.com.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dallenix.com.R;
import dallenix.com.base.BaseFragment;
import dallenix.com.common.Helper;
import dallenix.com.common.ImageHelper;
import dallenix.com.common.L;
import dallenix.com.view.ScrollBottomScrollView;

public class FragmentInfo extends BaseFragment implements ScrollBottomScrollView.ScrollViewListener {
    /**
     * The index order must match the tiles in initViews: 0 for tail goods market, 1 for local
     * brand, 2 for showcase and 3 for brand shop.
     */
    static final int[] imgRes = new int[]{
            R.drawable.quyuweihuo,
            R.drawable.quyupinpai,
            R.drawable.zhanguichushou,
            R.drawable.pinpairuzhu};
    private ImageView mLocalTailGoods;
    private ImageView mLocalBrand;
    private ImageView mShowcase;
    private ImageView mEnteringrand;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.frame_info, container, false);
        Helper.setTitle(newLayout, "信息中心", false);

        return newLayout;
    }

    @Override
    protected void initViews() {

        mLocalTailGoods = (ImageView) findViewById(R.id.imageView_localTailGoodsMarket);
        ImageHelper.setScaleImage(getResources(), mLocalTailGoods, imgRes[0]);

        mLocalBrand  = (ImageView) findViewById(R.id.imageView_localBrand);
        ImageHelper.setScaleImage(getResources(), mLocalBrand, imgRes[1]);

        mShowcase  = (ImageView) findViewById(R.id.imageView_showcase);
        ImageHelper.setScaleImage(getResources(), mShowcase, imgRes[2]);

        mEnteringrand  = (ImageView) findViewById(R.id.imageView_brandShop);
        ImageHelper.setScaleImage(getResources(), mEnteringrand, imgRes[3]);
    }

    @Override
    protected void initEvents() {
        // Relies on initViews having already assigned all four fields; otherwise these calls would
        // be made on null.
        mLocalTailGoods.setOnClickListener(mListener);
        mLocalBrand.setOnClickListener(mListener);
        mShowcase.setOnClickListener(mListener);
        mEnteringrand.setOnClickListener(mListener);
    }

    /**
     * Required by ScrollBottomScrollView.ScrollViewListener; scroll changes are ignored here.
     */
    @Override
    public void onScrollChanged(ScrollBottomScrollView scrollView, int x, int y, int oldx, int oldy) {

    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logs the numeric id of each tapped view before dispatching on it.
            L.d("Click", "" + v.getId());

            switch (v.getId()) {
                case R.id.imageView_localTailGoodsMarket:
                    Helper.startContentActivity(context, FragmentPoop.class);
                    break;
                case R.id.imageView_localBrand:
                    Helper.startContentActivity(context, FragmentLocalBrand.class);
                    break;
                case R.id.imageView_showcase:
                    Helper.startContentActivity(context, FragmentShowcase.class);
                    break;
                case R.id.imageView_brandShop:
                    // The brand shop tile opens the merchant entry form, FragmentEnteringrandAdd.
                    Helper.startContentActivity(context, FragmentEnteringrandAdd.class);
                    break;
            }
        }
    };
}
