/*
 * Shows transfer contacts in two pages of a CustomViewPager, with partners at index 0 and
 * suppliers at index 1, switched by the two radio buttons. The search bar opens
 * TransferSearchActivity and passes the current page index as the "tag" extra, and the title bar's
 * right area opens the transfer history without any extra.
 */
package com.welvonor.eopen.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.fragment.TransferPartnerFragment;
import com.welvonor.eopen.fragment.TransferSupplierFragment;
import com.welvonor.eopen.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 转账联系人 Activity
 */
public class TransferContactsActivity extends BaseActivity implements View.OnClickListener{

    private View left_RL;
    private View right_RL;
    private RelativeLayout rlyt_transfer_search;//搜索
    private RadioButton btn_transfer_agent;//合作商
    private RadioButton btn_transfer_supplier;//供应商
    /**
     * Its current item index is the value sent to the search screen.
     */
    private CustomViewPager vp_transfer_contacts;

    private TransferSupplierFragment mSupplierFragment;
    private TransferPartnerFragment mPartnerFragment;
    private List<Fragment> list;
    private MyFragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_contacts);
        initView();
    }

    private void initView() {
        left_RL = findViewById(R.id.left_RL);
        right_RL = findViewById(R.id.right_RL);
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        TextView right_text = (TextView) findViewById(R.id.right_text);
        top_tittle.setText("联系人");
        right_text.setText("转账记录");
        rlyt_transfer_search = (RelativeLayout) findViewById(R.id.rlyt_transfer_search);
        btn_transfer_agent =  (RadioButton) findViewById(R.id.btn_transfer_agent);
        btn_transfer_supplier =  (RadioButton) findViewById(R.id.btn_transfer_supplier);
        vp_transfer_contacts = (CustomViewPager) findViewById(R.id.vp_transfer_contacts);

        //创建碎片
        mSupplierFragment = new TransferSupplierFragment();
        mPartnerFragment = new TransferPartnerFragment();
        // The order of this list fixes the page indices: onClick and the search extra depend on
        // partners being 0 and suppliers being 1.
        list = new ArrayList<Fragment>();//创建集合，保存碎片
        list.add(mPartnerFragment);//添加合作商碎片
        list.add(mSupplierFragment);//添加供应商碎片
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());//创建碎片适配器
        // The list is filled before the adapter is attached, because the adapter reads it directly
        // for each page.
        vp_transfer_contacts.setAdapter(adapter);//设置适配器

        setListener();
    }

    private void setListener() {
        left_RL.setOnClickListener(this);
        rlyt_transfer_search.setOnClickListener(this);
        btn_transfer_agent.setOnClickListener(this);
        btn_transfer_supplier.setOnClickListener(this);
        right_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TransferContactsActivity.this, TransferHistortyActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A single handler serves the back area, the search bar and both radio buttons, dispatched
        // by view id; the history area has its own listener.
        switch (v.getId()) {
            case R.id.left_RL:
                finish();
                break;
            case R.id.rlyt_transfer_search:
                Intent searchIntent = new Intent(this,TransferSearchActivity.class);
                // Sends 0 when the partner page is showing and 1 when the supplier page is, so the
                // search screen knows which list was open.
                searchIntent.putExtra("tag",vp_transfer_contacts.getCurrentItem());
                startActivity(searchIntent);
                break;
            case R.id.btn_transfer_agent:
                vp_transfer_contacts.setCurrentItem(0);
                break;
            case R.id.btn_transfer_supplier:
                vp_transfer_contacts.setCurrentItem(1);
                break;
        }
    }

    /**
     * An inner class, so it reads the activity's list: each position returns the fragment instance
     * created in initView, and the page count follows the list size.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {//返回特定的碎片
            return list.get(position);
        }

        @Override
        public int getCount() {//返回碎片个数
            return list.size();
        }
    }

}
