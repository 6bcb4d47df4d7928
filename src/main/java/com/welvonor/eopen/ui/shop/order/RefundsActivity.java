/*
 * Hosts the refund lists: a horizontally scrolling row of five status titles over a pager with one
 * RefoundsFragment per status, plus two radio buttons that switch order_type between 1 and 2.
 * order_type starts from the Intent (default 1) and is copied into each new page's arguments by
 * the adapter. The radio buttons change it and tell every fragment the manager holds to reload. A
 * page listener keeps a red underline image and the title colours in step with swiping, tracking
 * its pixel offset in beginPosition and endPosition. Back presses go first to the fragment that
 * registered through setSelectedFragment.
 */
package com.welvonor.eopen.ui.shop.order;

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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.fragment.BackHandledFragment;
import com.welvonor.eopen.fragment.RefoundsFragment;
import com.welvonor.eopen.myinterface.BackHandledInterface;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.view.CustomViewPager;
import com.welvonor.eopen.view.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 退款Activity
 */
public class RefundsActivity extends BaseActivity implements BackHandledInterface {

    private RadioButton agent_tab,self_tab;
    /**
     * Index of the last selected page, written by onPageSelected.
     */
    private int title;
    /**
     * False while the user drags and true once settling starts, so it gates the underline updates
     * in onPageScrolled.
     */
    private boolean isEnd;
    /**
     * beginPosition and endPosition are the underline's x offsets in pixels, used as the from and
     * to values of its translate animations.
     */
    private int beginPosition;
    private int currentFragmentIndex;
    private int order_type;
    private RefoundsFragment fragment;

    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mLinearLayout;
    private ImageView mImageView;
    private int mScreenWidth;
    private CustomViewPager viewpager;
    private List<String> orderBand_list;
    /**
     * One title view per status, in tab order, so an index here matches a page index.
     */
    private ArrayList<TextView> order_title_view = new ArrayList<TextView>();

    private MyFragmentPagerAdapter fragmentPagerAdapter;
    private int endPosition;
    private int item_width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refounds);

        // Only 1 and 2 check a radio button in initView; a missing extra gives 1.
        order_type=getIntent().getIntExtra("order_type",1);

        // initData runs first because initNav and the adapter's getCount read orderBand_list.
        initData();
        initView();


    }
    private void initData() {
        orderBand_list=new ArrayList<String>();
        orderBand_list.add("买家申请");
        orderBand_list.add("同意退款");
        orderBand_list.add("拒绝退款");
        orderBand_list.add("买家已发货");
        orderBand_list.add("退款完成");
    }
    private void initView(){
        View left_RL = findViewById(R.id.left_RL);
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        agent_tab=(RadioButton)findViewById(R.id.agent_tab);
        self_tab=(RadioButton)findViewById(R.id.self_tab);
        agent_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order_type=1;
                // order_type is set before the calls so pages created later by getItem get the new
                // type; every page that exists reloads.
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    ((BackHandledFragment) f).onFirstFragment();
                }
            }
        });
        self_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order_type=2;
                // Same pattern as the agent tab: order_type is set first, then each existing page
                // is told about the second type.
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    ((BackHandledFragment) f).onSecondFragment();
                }
            }
        });



        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;

        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
        mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
        mImageView = (ImageView) findViewById(R.id.img1);

        // One fifth of the screen, matching the five titles; mScreenWidth / 5 is integer division,
        // so 1080 px gives 216 and the added 0.5f does not change it.
        item_width=(int) (mScreenWidth / 5 + 0.5f);
        //下划线宽度
        mImageView.getLayoutParams().width = item_width;

        viewpager = (CustomViewPager) findViewById(R.id.viewpager);

        // initNav runs before initTitleViewPager, which colours order_title_view.get(0) and needs
        // the list filled.
        initNav();
        initTitleViewPager();
        // Any other order_type leaves both radio buttons as the layout sets them.
        switch (order_type){
            case 1:
                agent_tab.setChecked(true);
                self_tab.setChecked(false);
                break;
            case 2:
                agent_tab.setChecked(false);
                self_tab.setChecked(true);
                break;
        }
    }

    //显示头部
    private void initNav() {
        for (int i = 0; i < orderBand_list.size(); i++) {
            View view1 = getLayoutInflater().inflate(R.layout.textview,
                    null);
            TextView title_TV = (TextView) view1.findViewById(R.id.title_TV);
            title_TV.setTextSize(12);
            title_TV.setText(orderBand_list.get(i));
            order_title_view.add(title_TV);

            RelativeLayout layout = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(view1, params);
            // Each cell is item_width wide and 45 dp tall, so cell i starts at i * item_width,
            // where the underline is moved for page i.
            mLinearLayout.addView(layout,(int) (mScreenWidth / 5 + 0.5f), DbTOPxUtil.dip2px(this,45));
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the cell index set just below; it is read only when the cell is
                    // clicked.
                    viewpager.setCurrentItem((Integer) v.getTag());
                }
            });
            layout.setTag(i);
        }
    }

    private void initTitleViewPager() {
        fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        viewpager.setAdapter(fragmentPagerAdapter);
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewpager.setCurrentItem(0);
        // The first title is coloured here directly; later colour changes happen in
        // onPageSelected.
        order_title_view.get(0).setTextColor(getResources().getColor(R.color.red));
    }

    /**
     * 分页适配器
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private Bundle data;

        public MyFragmentPagerAdapter(FragmentManager fragmentManager){
            super(fragmentManager);
        }
        @Override
        public Fragment getItem(int index) {
            // A new Bundle per page: "title" is the page index and "order_type" is the value at
            // the moment the page is created.
            data = new Bundle();
            data.putSerializable("title", index);
            data.putInt("order_type",order_type);
            // The field keeps only the last page created.
            fragment = new RefoundsFragment();
            fragment.setArguments(data);
            return fragment;
        }
        @Override
        public int getCount() {
            return orderBand_list.size();
        }
        @Override
        public CharSequence getPageTitle(final int position) {
            return super.getPageTitle(position);
        }
    }

    /**
     * 头部标题事件
     */
    public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Duration 0, so the underline jumps from endPosition to the selected cell, e.g. page
            // 2 with item_width 216 lands at x 432.
            Animation animation = new TranslateAnimation(endPosition, item_width * position, 0, 0);
            beginPosition = item_width * position;
            currentFragmentIndex = position;
            if (animation != null) {
                animation.setFillAfter(true);
                animation.setDuration(0);
                mImageView.startAnimation(animation);
                // The target is one cell left of the selected one, so the previous title stays in
                // view, e.g. page 3 scrolls to 432.
                mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1) * item_width, 0);//平滑移动
            }
            for (int i = 0; i < order_title_view.size(); i++) {
                if (i == position) {
                    order_title_view.get(i).setTextColor(getResources().getColor(R.color.red));
                } else{
                    order_title_view.get(i).setTextColor(getResources().getColor(R.color.deep_grey));
                }
            }
            title = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!isEnd) {
                if (currentFragmentIndex == position) {
                    // Swiping toward the next page: position equals the current index, and the
                    // underline follows the offset, e.g. index 1, offset 0.5, width 216 gives 216
                    // + 108 = 324.
                    endPosition = item_width * currentFragmentIndex + (int) (item_width * positionOffset);
                }
                if (currentFragmentIndex == (position + 1)) {
                    // Swiping toward the previous page: position is one less, e.g. index 2, offset
                    // 0.25, width 216 gives 432 - 162 = 270.
                    endPosition = item_width * currentFragmentIndex - (int) (item_width * (1 - positionOffset));
                }
                Animation mAnimation = new TranslateAnimation(beginPosition, endPosition, 0, 0);
                mAnimation.setFillAfter(true);
                mAnimation.setDuration(0);
                mImageView.startAnimation(mAnimation);
                mHorizontalScrollView.invalidate();
                // The next scroll frame animates from where this one stopped.
                beginPosition = endPosition;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // State 1 clears isEnd so onPageScrolled moves the underline; state 2 sets it and
            // snaps the underline to its cell.
            if (state == 1) {
                isEnd = false;
            } else if (state == 2) {
                isEnd = true;
                beginPosition = currentFragmentIndex * item_width;
                // The snap happens only when the pager's item matches currentFragmentIndex;
                // endPosition is then reset to that cell's start.
                if (viewpager.getCurrentItem() == currentFragmentIndex) {
                    mImageView.clearAnimation();
                    Animation animation = new TranslateAnimation(endPosition, item_width * currentFragmentIndex, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(1);
                    mImageView.startAnimation(animation);
                    mHorizontalScrollView.invalidate();
                    mLinearLayout.invalidate();
                    endPosition = currentFragmentIndex * item_width;
                }
            }
        }
    }

    /**
     * Set by setSelectedFragment; it stays null until a fragment registers.
     */
    private BackHandledFragment mBackHandedFragment;

    @Override
    public void onBackPressed() {
        // A registered fragment may consume the back press; if not, a fragment back-stack entry is
        // popped, and with an empty stack the activity handles it.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }
}
