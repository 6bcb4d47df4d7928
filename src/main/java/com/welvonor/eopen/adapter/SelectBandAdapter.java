/*
 * Fills the brand filter list of the goods selection screen with rows showing a name and a count.
 * The constructor copies the brands and keeps the supplier id, the filter position and the
 * SelectGoodsActivity. getCount uses the filter position to trim the rows. Tapping a row calls
 * back into that activity with the supplier id and the tapped brand.
 */
package com.welvonor.eopen.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsActivity;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.callback.SlideCallback;

import java.util.ArrayList;

public class SelectBandAdapter extends BaseAdapter {

    private Context context;
    private int filter_position;
    private SlideCallback callback;
    private String supplier_id;
    /**
     * The adapter's own copy of the brand references, filled once by the constructor and not
     * changed afterwards.
     */
    private ArrayList<ShopBandBean> list = new ArrayList<ShopBandBean>();
    private SelectGoodsActivity parentActivity;

    public SelectBandAdapter(Context context, int filter_position, String supplier_id, ArrayList<ShopBandBean> list, SelectGoodsActivity parentActivity) {
        this.context = context;
        this.supplier_id = supplier_id;
        this.filter_position = filter_position;
        this.parentActivity = parentActivity;
        this.list.clear();
        this.list.addAll(list);
    }

    @Override
    public int getCount() {
        // With filter_position 0 at most two rows are shown, the first two brands; otherwise every
        // brand gets a row.
        return filter_position == 0 ? Math.min(2, list.size()) : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    private class ViewHolder {
        View item;
        TextView band_text;
        TextView band_num;
    }

    private void fillHolder(ViewHolder h, View v) {
        h.band_text = (TextView) v.findViewById(R.id.band_text);
        h.band_num = (TextView) v.findViewById(R.id.band_num);
        h.item = v.findViewById(R.id.item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // The context is cast to Activity to get its inflater, so passing any other Context
            // makes the first getView throw ClassCastException.
            convertView = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.filter_band_item, null);
            holder = new ViewHolder();
            fillHolder(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.band_text.setText(list.get(position).getBrand_name());
        // A brand whose num is 5 shows "(5)" beside its name.
        holder.band_num.setText("(" + list.get(position).getNum() + ")");
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Taps are ignored while the activity's sliding menu is null. Otherwise
                // showRight(false) runs, and then filterBand gets the supplier id and the brand
                // read from the list at click time.
                if (parentActivity.mSlidingMenu != null) {
                    parentActivity.showRight(false);
                    parentActivity.filterBand(supplier_id, list.get(position));
                }
            }
        });

        return convertView;
    }
}
