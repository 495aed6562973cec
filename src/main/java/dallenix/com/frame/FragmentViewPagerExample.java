/*
 * Shows a swipeable, full-page image preview built from the base class's image list, opening at
 * its selected index. Each page is a TouchImageView loaded by ImageHelper from the string at that
 * position. The title "图片预览(n/total)" uses a 1-based position and is set at start and again on
 * each page change; for example, index 2 of 5 images shows "(3/5)".
 */
package dallenix.com.frame;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import dallenix.com.R;
import dallenix.com.base.BaseContentFragment;
import dallenix.com.common.ImageHelper;
import dallenix.com.viewpager.ExtendedViewPager;
import dallenix.com.viewpager.TouchImageView;

public class FragmentViewPagerExample extends BaseContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.activity_viewpager_example, container, false);
        return newLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        // The adapter must be set before setCurrentItem, or the pager has no pages to move to.
        mViewPager.setAdapter(new TouchImageAdapter(getImageList(), getSelectIndex()));
        setContentParment("图片预览(" + (getSelectIndex() + 1) + "/" + getImageList().size() + ")", 0);
        mViewPager.setCurrentItem(getSelectIndex());
        // Only onPageSelected does any work; it keeps the counter in the title in step with the
        // visible page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setContentParment("图片预览(" + (position + 1) + "/" + getImageList().size() + ")", 0);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Creates one TouchImageView per position when the pager asks for it and removes it when the
     * pager destroys that page; the view itself serves as the page's key object.
     */
    class TouchImageAdapter extends PagerAdapter {

        public ArrayList<String> arr;
        public int selectIndex;

        public TouchImageAdapter(ArrayList<String> arr, int selectIndex) {
            this.arr = arr;
            this.selectIndex = selectIndex;
        }

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            TouchImageView img = new TouchImageView(container.getContext());

            // The image is loaded from the list string at this position into the new view.
            new ImageHelper(container.getContext()).setImage(img,
                    arr.get(position));

            // The page view fills the pager in both directions.
            container.addView(img, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);

            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes the same view that instantiateItem added and returned for this page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself.
            return view == object;
        }

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }
}
