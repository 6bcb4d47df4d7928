/*
 * Queries sales statistics between two dates for the "type" extra and lists them by brand. Both
 * date fields start at today and open a date picker. The commit button, and onCreate itself, run
 * query, which checks the order of the dates, shows a progress dialog and calls collection. The
 * shared callback dismisses the dialog, then either replaces sale_list and refreshes the adapter
 * or shows the server or network message.
 */
package com.welvonor.eopen.ui.shop.sale;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SaleBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 按日期查询销售统计: the sales of a chosen date range (SaleFragment's 日期 button), for the data
 * type ("1" 自营, "2" 代销) given as the "type" extra.
 */
public class DateActivity extends BaseActivity {

	private MyApp myApp;
	private String type;
	private TextView start_time;
	private TextView end_time;
	private View no_RL;
	private ListView sale_listview;
	/**
	 * Replaced whole on each successful query; SaleAdapter reads this field on every call, so the
	 * new list shows after notifyDataSetChanged.
	 */
	private List<SaleBean> sale_list = new ArrayList<SaleBean>();
	private SaleAdapter adapter = new SaleAdapter();
	private Dialog windowsBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date);
		myApp = (MyApp) getApplication();
		type = getIntent().getStringExtra("type");

		((TextView) findViewById(R.id.top_tittle)).setText("销售统计");
		findViewById(R.id.left_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);
		no_RL = findViewById(R.id.no_RL);
		sale_listview = (ListView) findViewById(R.id.sale_listview);
		sale_listview.setAdapter(adapter);

		// Dates are kept as zero-padded "yyyy-MM-dd" text, the form that query compares and sends.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		start_time.setText(today);
		end_time.setText(today);
		start_time.setOnClickListener(pickDate);
		end_time.setOnClickListener(pickDate);
		findViewById(R.id.commit_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				query();
			}
		});
		query();
	}

	/**
	 * Shared by both date fields; v tells which field the picked date is written back into.
	 */
	private View.OnClickListener pickDate = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			Calendar c = Calendar.getInstance();
			// The picker opens on the field's current date; if that text cannot be parsed, the
			// Calendar stays at now.
			try {
				c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(((TextView) v).getText().toString()));
			} catch (Exception e) {
			}
			// DatePicker months count from 0, hence month + 1 when writing, and %02d keeps the
			// padding, e.g. year 2016, month 4, day 3 becomes "2016-05-03".
			new DatePickerDialog(DateActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					((TextView) v).setText(String.format("%04d-%02d-%02d", year, month + 1, day));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		}
	};

	private void query() {
		String start = start_time.getText().toString();
		String end = end_time.getText().toString();
		// Plain string comparison orders these dates correctly only because both are zero-padded
		// "yyyy-MM-dd": "2016-05-03" sorts before "2016-12-01". Equal dates, a single day, are
		// allowed.
		if (start.compareTo(end) > 0) {
			AlertHelper.create1BTAlert(this, "开始日期不能晚于结束日期");
			return;
		}
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		MyNet.Inst().collection(this, myApp.getMerchant_id(), myApp.getToken(), start, end, type, callback);
	}

	private ApiCallback callback = new ApiCallback() {
		@Override
		public void onDataSuccess(JSONObject data) {
			windowsBar.dismiss();
			// An empty array shows no_RL in place of the list.
			sale_list = JSON.parseArray(data.getString("data"), SaleBean.class);
			no_RL.setVisibility(sale_list.size() > 0 ? View.GONE : View.VISIBLE);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onDataError(JSONObject data) {
			windowsBar.dismiss();
			AlertHelper.create1BTAlert(DateActivity.this, data.getString("msg"));
		}

		@Override
		public void onNetError(String data) {
			windowsBar.dismiss();
			AlertHelper.create1BTAlert(DateActivity.this, data);
		}
	};

	private class SaleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sale_list.size();
		}

		@Override
		public Object getItem(int position) {
			return sale_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every field of a recycled row is set again below, so no old values remain.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.fragment_sale_item, null);
			}
			SaleBean bean = sale_list.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(bean.getBrand_name());
			((TextView) convertView.findViewById(R.id.saleMoney)).setText(bean.getPrices());
			((TextView) convertView.findViewById(R.id.orderNum)).setText(bean.getOrder_num());
			((TextView) convertView.findViewById(R.id.saleNum)).setText(bean.getNum());
			((TextView) convertView.findViewById(R.id.income)).setText(bean.getSelling_prices());
			return convertView;
		}
	}
}
