/*
 * Shows partners in an expandable list: each group is a supplier, and its children are the members
 * found in the map under that supplier's name. Group rows show the supplier name and a head count.
 * Child rows show name with mobile, team size, sales and a logo, and tapping one opens
 * ParterDetailActivity with that member. Both row types reuse inflated views through holders
 * stored in the view tag. Every group's supplier name must be a key in the map, because child
 * counts and child rows read the map without a null check.
 */
package com.welvonor.eopen.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.ui.im.contacts.ParterDetailActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.GroupBean;
import com.welvonor.eopen.bean.GroupMemberBean;
import com.welvonor.eopen.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class PartnerAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<GroupBean> group;
	/**
	 * Keyed by the value of GroupBean.getSupplier_name(). Each value is the ordered child list for
	 * that group.
	 */
	Map<String, List<GroupMemberBean>> map;

	public PartnerAdapter(Context context,
			Map<String, List<GroupMemberBean>> mapList, List<GroupBean> group) {
		this.context = context;
		this.group = group;
		this.map = mapList;
		System.out.println("map" + mapList);
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		System.out.println("-map2-" + map);
		// For example, a group named A with the entry A -> [m1, m2] has 2 children. A group whose
		// name is absent gets null from the map, and size() then throws NullPointerException.
		return map.get(group.get(groupPosition).getSupplier_name()).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return map.get(group.get(groupPosition).getSupplier_name());
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are positions rather than values taken from the data, so they are reported as unstable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The list treats children as not selectable. Taps are handled instead by the click
		// listener on each row's item layout.
		return false;
	}

	class GroupViewHolder {
		TextView p_supply_name;
		TextView p_supply_num;
		LinearLayout item;
	}

	class ChildViewHolder {
		View top;
		CircleImageView quickContactBadge;
		TextView name;
		TextView team;
		TextView sale;
		TextView huoli;
		RelativeLayout item;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		System.out.println("--------2222222------");
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_partner_groupitem, null);
			holder = new GroupViewHolder();
			holder.item = (LinearLayout) convertView.findViewById(R.id.item);
			holder.p_supply_name = (TextView) convertView
					.findViewById(R.id.p_supply_name);
			holder.p_supply_num = (TextView) convertView
					.findViewById(R.id.p_supply_num);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		holder.p_supply_name.setText(group.get(groupPosition)
				.getSupplier_name());
		// A group whose num is 3 shows as 3人.
		holder.p_supply_num.setText(group.get(groupPosition).getNum() + "人");
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_partner_childitem, null);
			holder = new ChildViewHolder();
			holder.quickContactBadge = (CircleImageView) convertView
					.findViewById(R.id.p_img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.team = (TextView) convertView.findViewById(R.id.team);
			holder.sale = (TextView) convertView.findViewById(R.id.sale);
			holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// The member is looked up again from the map for each field. The first line joins partner
		// name and mobile with two spaces.
		holder.name.setText(map.get(group.get(groupPosition).getSupplier_name()).get(childPosition).getPartner_name()+"  "+map.get(group.get(groupPosition).getSupplier_name()).get(childPosition).getPartner_mobile());
		holder.team.setText(map.get(group.get(groupPosition).getSupplier_name())
				.get(childPosition).getPartner_num() + "人");
		holder.sale.setText(map.get(group.get(groupPosition).getSupplier_name())
				.get(childPosition).getSelling_prices() + "元");
		// A null logo resets the recycled badge to the placeholder, so an image from the member
		// shown earlier in this view does not remain.
		if (map.get(group.get(groupPosition).getSupplier_name()).get(childPosition).getPartner_logo()!=null) {
			ImageLoader.getInstance().displayImage(map.get(group.get(groupPosition).getSupplier_name()).get(childPosition).getPartner_logo(), holder.quickContactBadge);
		}else {
			ImageLoader.getInstance().cancelDisplayTask(holder.quickContactBadge);
			holder.quickContactBadge.setImageDrawable(null);
			holder.quickContactBadge.setBackgroundResource(R.drawable.kehu_photo);
		}
		
		holder.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ParterDetailActivity.class);
				Bundle bundle = new Bundle();
				// The member bean goes in as a Serializable extra under the key suppliersBean, so
				// GroupMemberBean has to be serializable for this call to work.
				bundle.putSerializable("suppliersBean", map.get(group.get(groupPosition).getSupplier_name()).get(childPosition));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
