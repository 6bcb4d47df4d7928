/*
 * Hosts three group-buy pages in a CustomViewPager, one GrouponFragment per status, with a
 * RadioGroup switching between them. The pager opens on the middle page, and the right header area
 * starts GrouponCreateActivity.
 */
package com.welvonor.eopen.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RadioGroup;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.fragment.GrouponFragment;
import com.welvonor.eopen.view.CustomViewPager;

public class GrouponActivity extends BaseActivity {

    /**
     * 拼团ViewPager
     */
    private CustomViewPager cvp_groupon;

    /**
     * 拼团Fragment
     */
    private GrouponFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupon);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        findViewById(R.id.rlyt_groupon_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cvp_groupon = (CustomViewPager) findViewById(R.id.cvp_groupon);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        cvp_groupon.setAdapter(adapter);
        // Starts on page 1, the ongoing tab's page; nothing in this class checks a radio button to
        // match it.
        cvp_groupon.setCurrentItem(1);

        RadioGroup rg_group = (RadioGroup) findViewById(R.id.rg_group);
        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each tab to a fixed page index: not started is 0, ongoing is 1 and finished
                // is 2. These indexes match the status argument built in getItem.
                switch (checkedId) {
                    case R.id.rb_group_notstarted:
                        cvp_groupon.setCurrentItem(0);
                        break;
                    case R.id.rb_group_ongoing:
                        cvp_groupon.setCurrentItem(1);
                        break;
                    case R.id.rb_group_finished:
                        cvp_groupon.setCurrentItem(2);
                        break;
                }
            }
        });
        findViewById(R.id.rlyt_groupon_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GrouponActivity.this, GrouponCreateActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 拼团页面适配器
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private Bundle data;

        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new GrouponFragment whose status argument equals its position.
            // FragmentPagerAdapter calls this only when the manager holds no fragment for that
            // position, so the fragment field refers to the last one created, not necessarily the
            // visible page.
            data = new Bundle();
            data.putSerializable("status",position);
            fragment = new GrouponFragment();
            fragment.setArguments(data);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at three pages, one for each tab.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Delegates to PagerAdapter, which returns null, so the pages have no titles.
            return super.getPageTitle(position);
        }
    }

}
