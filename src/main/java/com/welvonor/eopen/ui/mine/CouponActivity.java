/*
 * Shows the user's coupons as two swipeable pages, each a CouponFragment told its index through
 * the "title" argument. initView sets up the title bar, whose right button opens
 * AddCouponActivity. It also keeps the two radio buttons and the LazyViewPager in step: selecting
 * a page checks its button, and clicking a button moves the pager. MyAdapter creates the fragments
 * on demand for the pager.
 */
package com.welvonor.eopen.ui.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.fragment.CouponFragment;
import com.welvonor.eopen.view.LazyViewPager;

public class CouponActivity extends BaseActivity {
    private SharedPreferences sp;
    private View title_RL;
    private TextView top_tittle;
    PopupWindow popupWindow;
    private RadioButton create;
    private RadioButton recive;
    private Bundle data;
    private RelativeLayout left_RL;
    private LazyViewPager viewpager;
    private LayoutInflater inflater;
    private CouponFragment fragment;
    private MyAdapter adapter;
    private View popview;
    //判断显示
    private Boolean ispopu = false;
    private MyApp myApp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        inflater = LayoutInflater.from(this);
        myApp = (MyApp) getApplicationContext();
        initView();

    }
    private void initView() {
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        TextView right_text = (TextView) findViewById(R.id.right_text);
        View left_RL = findViewById(R.id.left_RL);
        View right_RL = findViewById(R.id.right_RL);
        top_tittle.setText("我的优惠券");
        right_text.setBackgroundResource(R.drawable.addtopic_img);
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        right_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(CouponActivity.this,AddCouponActivity.class);
                startActivity(intent);
            }
        });

        popview = inflater.inflate(R.layout.popview_data_item, null);
        title_RL = findViewById(R.id.title_RL);
        create = (RadioButton) findViewById(R.id.create);
        recive = (RadioButton) findViewById(R.id.recive);

        viewpager = (LazyViewPager) findViewById(R.id.salesviewpager);

        adapter = new MyAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);
        // Only indexes 0 and 1 exist, matching the two radio buttons. setChecked here does not
        // fire their click listeners, so the two-way sync does not loop.
        viewpager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {

                switch (index) {
                    case 0:
                        create.setChecked(true);
                        break;

                    case 1:
                        recive.setChecked(true);
                        break;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Each button click moves the pager, which then calls onPageSelected and checks the same
        // button again.
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewpager.setCurrentItem(0);

            }
        });
        recive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewpager.setCurrentItem(1);

            }
        });
    }
    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem only
     * for a position that has none yet.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh Bundle per call gives each fragment its own arguments. The data and fragment
            // fields only keep the last ones created.
            data = new Bundle();
            data.putInt("title", position);

            fragment = new CouponFragment();
            fragment.setArguments(data);

            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, one per radio button.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Defers to PagerAdapter, which returns null, so the pages carry no titles.
            return super.getPageTitle(position);
        }

    }
}
