/*
 * Binds group member beans to partner list rows, each showing a name, phone, sales, team size,
 * cost and purchase amounts, and an avatar. The adapter holds the caller's list by reference, and
 * setData swaps that reference. Each getView call rebinds two click listeners for the row. The
 * chat label opens a RongIM private chat with the partner, and the row body starts
 * ContactParterDetailActivity with the member bean attached.
 */
package com.welvonor.eopen.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.GroupMemberBean;
import com.welvonor.eopen.ui.im.contacts.ContactParterDetailActivity;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class PItemListAdpater extends BaseAdapter {

    private List<GroupMemberBean> plist=new ArrayList<GroupMemberBean>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The list is kept, not copied, so later edits to the caller's list show up when the rows
     * redraw; getCount calls size() on it, so it must not be null.
     */
    public PItemListAdpater(Context context,List<GroupMemberBean> list){
        plist=list;
        mContext=context;
        mInflater=LayoutInflater.from(mContext);
    }

    /**
     * This only replaces the reference; the caller has to call notifyDataSetChanged for the rows
     * to redraw.
     */
    public void setData(List<GroupMemberBean> fGroupPersonList){
        plist=fGroupPersonList;
    }

    @Override
    public int getCount() {
        return plist.size();
    }

    @Override
    public Object getItem(int position) {
        return plist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView==null){

            holder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.activity_partner_itemlist_item, null);

            holder.quickContactBadge=(CircleImageView)convertView.findViewById(R.id.qcb);
            holder.phone=(TextView)convertView.findViewById(R.id.phone);
            holder.number=(TextView)convertView.findViewById(R.id.number);
            holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_principal=(TextView)convertView.findViewById(R.id.tv_principal);
            holder.tv_cost=(TextView) convertView.findViewById(R.id.tv_cost);
            holder.tv_team=(TextView)convertView.findViewById(R.id.tv_team);
            holder.tv_saleNum=(TextView) convertView.findViewById(R.id.tv_saleNum);
            holder.chat_textview=(TextView)convertView.findViewById(R.id.chat_textview);
            holder.item=(RelativeLayout)convertView.findViewById(R.id.item);
            convertView.setTag(holder);

        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // With a nickname the row reads the real name followed by the nickname in brackets, so "A"
        // and "B" give "A(B)", and setEms sets the view to 15 ems wide for the longer label.
        if(StringUtils.isNotEmpty(plist.get(position).getPartner_nick())){
            holder.tv_name.setText(plist.get(position).getReal_name()+"("+plist.get(position).getPartner_nick()+")");
            holder.tv_name.setEms(15);

        }else{
            holder.tv_name.setText(plist.get(position).getReal_name());
        }
        holder.phone.setText(plist.get(position).getPartner_mobile());
        // An empty value clears the text instead of leaving it, so a recycled row does not keep
        // the previous member's sales figure; the team line below follows the same rule.
        if(StringUtils.isNotEmpty(plist.get(position).getSelling_prices())){
            holder.tv_saleNum.setText("销售额："+plist.get(position).getSelling_prices()+"元");
        }else{
            holder.tv_saleNum.setText("");
        }
        if(StringUtils.isNotEmpty(plist.get(position).getPartner_num())){
            holder.tv_team.setText("团队："+plist.get(position).getPartner_num()+"人");
        }else{
            holder.tv_team.setText("");
        }
        // Cost and purchase amounts are written every time, with no empty check.
        holder.tv_principal.setText("成本："+plist.get(position).getCost_price());
        holder.tv_cost.setText("采购额："+plist.get(position).getSale_price());
        // The listener is replaced on every bind and captures the final position, so a recycled
        // row always chats with the member it now shows.
        holder.chat_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RongIM.getInstance().startPrivateChat(mContext,
                        plist.get(position).getPartner_id(),
                        plist.get(position).getPartner_name());
            }
        });

        // A null logo cancels any image load still pending for this recycled view, so an earlier
        // member's picture cannot arrive after the default avatar and background are set.
        if(plist.get(position).getPartner_logo()!=null){
            ImageLoader.getInstance().displayImage(plist.get(position).getPartner_logo(),holder.quickContactBadge);
        }else{
            ImageLoader.getInstance().cancelDisplayTask(holder.quickContactBadge);
            holder.quickContactBadge.setImageResource(R.drawable.person_default_logo);
            holder.quickContactBadge.setBackgroundResource(R.drawable.kehu_photo);
        }
        // The bean is read from plist when the tap happens, so it is whatever element sits at this
        // position in the current list at click time.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent();
                intent.setClass(mContext,ContactParterDetailActivity.class);
                Bundle bundle=new Bundle();
                // The detail screen receives the bean under the key suppliersBean.
                bundle.putSerializable("suppliersBean",plist.get(position));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder{
        TextView name;
        TextView tv_name,tv_sign;
        CircleImageView quickContactBadge;
        TextView phone,chat_textview;
        TextView number;
        View top;
        TextView tv_saleNum,tv_principal,tv_cost,tv_team;
        RelativeLayout item;
    }

}
