/*
 * Shows up to 14 favorite photos as square CircleImageView cells in an AbsListView. The
 * constructor copies the given beans into the adapter's own list. getView sizes each cell from the
 * bean's width offset, writes the row position back onto the bean, and passes the photo URL to the
 * shared ImageLoader.
 */
package com.welvonor.eopen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.BigPicBean;
import com.welvonor.eopen.bean.FavoriteBean;
import com.welvonor.eopen.myinterface.FlushListView;
import com.welvonor.eopen.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class LikeAdapter extends BaseAdapter {
	private List<FavoriteBean> paths = new ArrayList<FavoriteBean>();
	private Context context;
	private FlushListView flush;
	private FinalBitmap finalBit;
	private FavoriteBean ph;
	private BigPicBean bigPicBean;

	public LikeAdapter(Context context, List<FavoriteBean> paths,
			FlushListView flush) {
		this.context = context;
		this.flush = flush;
		this.paths.clear();
		// Only the element references are copied, so adding or removing items in the caller's list
		// later does not change what this adapter shows.
		this.paths.addAll(paths);
		finalBit = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		// Caps the cell count at 14: with 20 favorites only the first 14 are drawn.
		return paths.size() <= 14 ? paths.size() : 14;
	}

	@Override
	public Object getItem(int position) {
		return paths == null ? null : paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.like_images, null);
			holder.imageView = (CircleImageView) convertView
					.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ph = paths.get(position);
		// Width and height both come from getWidthOffset, so every cell is square.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(ph.getWidthOffset(),
				ph.getWidthOffset());
		convertView.setLayoutParams(param);
		ph.setPosition(position);

		ImageLoader.getInstance().displayImage(ph.getPhoto(), holder.imageView);

		return convertView;
	}

	private class Holder {
		public CircleImageView imageView;
	}

}
