/*
 * Hosts the bank-card and payment-password settings as a single DepositSetFragment page inside a
 * CustomViewPager. It also passes a request-code-123 result from a child screen back to its own
 * caller.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvonor.eopen.bean.MemberInfo;
import com.welvonor.eopen.fragment.DepositSetFragment;
import com.welvonor.eopen.view.CustomViewPager;

public class BindbankAlipayActvity extends BaseActivity {

    private TextView top_tittle;
    private View left_RL;
    private DepositSetFragment fragment;
    private RadioButton share_invite;
    private RadioButton direct_invite;
    private TextView phone_textview;
    private Bundle data;
    private LayoutInflater inflater;
    private View view;
    private TextView right_RL;
    private MemberInfo newMemberInfo;
    private CustomViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_deposit);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getData runs from initView and again from every onResume, so the first launch installs
        // an adapter twice, and each resume resets the pager to page 0.
        getData();
    }

    private void initView() {

        top_tittle = (TextView) findViewById(R.id.top_tittle);
        // The back control is the left_text view; only it gets a click listener, which closes the
        // screen.
        left_RL = (TextView) findViewById(R.id.left_text);
        right_RL = (TextView) findViewById(R.id.right_text);
        top_tittle.setText("银行卡/支付密码");
        top_tittle.setTextSize(20.0f);
        left_RL.setOnClickListener(left);
        share_invite = (RadioButton) findViewById(R.id.share_invite);
        direct_invite = (RadioButton) findViewById(R.id.direct_invite);
        viewpager = (CustomViewPager) findViewById(R.id.deposit_viewpager);
        getData();

    }

    public void getData() {
        Adapter adapter = new Adapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);
    }

    class Adapter extends FragmentPagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The pager holds one page, so getItem is only ever asked for position 0.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment whose "title" argument is the position (0 here);
            // FragmentPagerAdapter calls this only when the fragment manager does not already hold
            // a fragment for that position.
            data = new Bundle();
            data.putInt("title", position);
            fragment = new DepositSetFragment();
            fragment.setArguments(data);
            return fragment;
        }
    }

    View.OnClickListener left = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code itself is not checked: any returned intent for request 123 is forwarded
        // unchanged with code 123, and results without data are ignored.
        if (data != null && requestCode == 123) {
            setResult(123, data);
            finish();
        }
    }
}
