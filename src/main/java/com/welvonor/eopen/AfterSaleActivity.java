/*
 * Shows five after-sale refund states as pages of a LazyViewPager filled with AfterSaleFragment
 * instances. Above the pages sits a tab strip in a HorizontalScrollView, with an indicator image
 * that slides under the chosen tab. onCreate fills the title list before building views, since the
 * tab strip, adapter count and first highlight all read it. The page listener's callbacks share
 * beginPosition, endPosition, currentFragmentIndex and isEnd to drag the indicator with the finger
 * and snap it when the pager settles. Back presses go first to the fragment registered through
 * setSelectedFragment.
 */
package com.welvonor.eopen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.fragment.AfterSaleFragment;
import com.welvonor.eopen.fragment.BackHandledFragment;
import com.welvonor.eopen.myinterface.BackHandledInterface;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.view.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

public class AfterSaleActivity extends BaseActivity implements BackHandledInterface {
    private List<String> orderBand_list;
    //顶部条的标题控件
    private ArrayList<TextView> order_title_view = new ArrayList<>();
    /**
     * item_width is a fifth of the screen width, so the five tabs fill the screen exactly; a 1080
     * px screen gives 216 px per tab and for the indicator.
     */
    private int mScreenWidth, item_width;
    private ImageView mImageView;
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mLinearLayout;
    private AfterSaleFragment fragment;
    private MyFragmentPagerAdapter fragmentPagerAdapter;
    //声明ViewPager控件
    private LazyViewPager viewpager;
    private BackHandledFragment mBackHandedFragment;
    /**
     * Indicator x offsets in pixels: beginPosition is where the next translate starts, endPosition
     * where the last one ended.
     */
    private int beginPosition;
    private int endPosition;
    private int currentFragmentIndex;
    /**
     * isEnd becomes true once the pager starts settling, which stops onPageScrolled from moving
     * the indicator.
     */
    private boolean isEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sale);
        initData();
        initView();
    }

    /**
     * 初始化数据源
     */
    private void initData() {
        //初始化字符串List信息
        orderBand_list = new ArrayList<>();
        orderBand_list.add("买家申请");
        orderBand_list.add("同意退款");
        orderBand_list.add("拒绝退款");
        orderBand_list.add("买家已发货");
        orderBand_list.add("退款完成");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //初始化控件
        View left_RL = findViewById(R.id.left_RL);
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //得到手机的宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
        mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
        mImageView = (ImageView) findViewById(R.id.img1);
        item_width = (int) (mScreenWidth / 5 + 0.5f);
        mImageView.getLayoutParams().width = item_width;
        viewpager = (LazyViewPager) findViewById(R.id.viewpager);
        //填充顶部条
        initNav();
        //初始化用于装载Fragment的ViewPager
        initTitleViewPager();
    }

    /**
     * 填充顶部条
     */
    private void initNav() {
        // Tabs are added in list order, so a tab's index equals its pager position.
        for (int i = 0; i < orderBand_list.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.textview, null);
            TextView title_TV = (TextView) view.findViewById(R.id.title_TV);
            title_TV.setText(orderBand_list.get(i));
            order_title_view.add(title_TV);
            RelativeLayout layout = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(view, params);
            // Each cell is given the same width as item_width and a height of 45 dp, keeping tab
            // edges at multiples of item_width.
            mLinearLayout.addView(layout, (int) (mScreenWidth / 5 + 0.5f), DbTOPxUtil.dip2px(AfterSaleActivity.this, 45f));
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The tag is set just below, after the listener, but it is only read on a
                    // click, so it is in place by then.
                    int i = (Integer) v.getTag();
                    viewpager.setCurrentItem(i);
                }
            });
            layout.setTag(i);
        }
    }

    /**
     * 初始化ViewPage
     */
    private void initTitleViewPager() {
        //将Fragment、FragmentActivity与ViewPager一起使用的帮助类
        fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        //为viewpager绑定页面管理适配器
        viewpager.setAdapter(fragmentPagerAdapter);
        //为viewpager指定页面改变监听器（用于在页面被用户滑动时，发生改变的监听）
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewpager.setCurrentItem(0);
        // The first tab is made red here directly rather than through onPageSelected.
        order_title_view.get(0).setTextColor(getResources().getColor(R.color.red));
    }

    /**
     * 实现viewpager适配器
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private Bundle data;

        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            //捆绑数据
            data = new Bundle();
            // The "title" argument holds the page position as an Integer, not the title text.
            data.putSerializable("title", position);
            fragment = new AfterSaleFragment();
            fragment.setArguments(data);
            return fragment;
        }

        @Override
        public int getCount() {
            return orderBand_list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }
    }

    /**
     * 实现监听器
     */
    public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int i) {
            // Duration 0 makes the indicator jump from where the last drag left it to the chosen
            // tab's left edge; for i = 2 with 216 px tabs, the end is 432.
            Animation animation = new TranslateAnimation(endPosition, item_width * i, 0, 0);
            beginPosition = item_width * i;
            currentFragmentIndex = i;
            if (null != animation) {
                animation.setFillAfter(true);//true:动画停留在最后.
                animation.setDuration(0);
                mImageView.startAnimation(animation);
                // Scrolls so the tab before the chosen one sits at the left edge; for i = 0 the
                // target is -216, which the scroll view clamps to 0.
                mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1) * item_width, 0);
            }
            //更改头部条的颜色
            for (int j = 0; j < order_title_view.size(); j++) {
                if (j == i) {
                    order_title_view.get(j).setTextColor(getResources().getColor(R.color.red));
                } else {
                    order_title_view.get(j).setTextColor(getResources().getColor(R.color.deep_grey));
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (!isEnd) {
                // arg0 is the left page of the pair being shown and arg1 the fraction scrolled.
                // Moving from page 1 toward page 2 with arg1 = 0.25 gives 216 + 54 = 270.
                if (currentFragmentIndex == arg0) {
                    endPosition = item_width * currentFragmentIndex + (int) (item_width * arg1);

                }
                // Moving from page 1 back toward page 0 with arg1 = 0.75 gives 216 - 54 = 162.
                if (currentFragmentIndex == arg0 + 1) {
                    endPosition = item_width * currentFragmentIndex - (int) (item_width *
                            (1 - arg1));
                }
                Animation mAnimation = new TranslateAnimation(
                        beginPosition, endPosition, 0, 0);
                mAnimation.setFillAfter(true);// True:图片停在动画结束位置
                mAnimation.setDuration(0);
                mImageView.startAnimation(mAnimation);
                mHorizontalScrollView.invalidate();
                // Each frame's animation starts where the previous one ended, so the indicator
                // moves without gaps.
                beginPosition = endPosition;

            }

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // State 1 is treated as the start of a drag and state 2 as settling.
            if (arg0 == 1) {
                isEnd = false;
            } else if (arg0 == 2) {
                isEnd = true;
                beginPosition = currentFragmentIndex * item_width;
                // If the pager stays on the same page, onPageSelected will not run, so the
                // indicator is snapped back to that tab here over 1 ms.
                if (viewpager.getCurrentItem() == currentFragmentIndex) {
                    mImageView.clearAnimation();
                    Animation animation = new TranslateAnimation(endPosition, item_width * currentFragmentIndex, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(1);
                    mImageView.startAnimation(animation);
                    mHorizontalScrollView.invalidate();
                    mLinearLayout.invalidate();
                    endPosition = item_width * currentFragmentIndex;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The registered fragment gets the first chance; if it returns true, the press is consumed
        // and nothing else happens.
        if (mBackHandedFragment == null
                || !mBackHandedFragment.onBackPressed()) {
            // With an empty back stack the default handling runs; otherwise only the top fragment
            // transaction is popped.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // Fragments call this to register themselves so onBackPressed can consult them.
        this.mBackHandedFragment = selectedFragment;
    }
}
