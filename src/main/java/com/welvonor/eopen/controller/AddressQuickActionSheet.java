/*
 * Builds bottom-anchored picker dialogs: a three-wheel province, city and district chooser, and a
 * one-wheel list chooser used for both express names and contact names. Each show method inflates
 * a layout, binds the wheels into static fields, attaches change listeners, loads the first data,
 * wires the confirm button, then pins the window to the bottom and shows it. Wheel listeners keep
 * static current-selection fields up to date, and the confirm handler reads them, passes the
 * result to the caller's callback and dismisses. Because views, selections and the dialog are all
 * static, opening a new sheet overwrites the previous sheet's state.
 */
package com.welvonor.eopen.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.SheetAddressBean;
import com.welvonor.eopen.model.ProvinceModel;
import com.welvonor.eopen.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**********************************************
 * 选择类面板：地址、快递、联系人
 **********************************************/
public class AddressQuickActionSheet {
	/**
	 * Replaced by every show call; the confirm handlers dismiss whatever dialog this field holds
	 * at click time, not necessarily the one they were created with.
	 */
	private static Dialog dlg;
	/**
	 * Private so the class is used only through its static methods.
	 */
	private AddressQuickActionSheet() {
		
	}
	
	// Address display
	private static View layout;
	/**
	 * Set by each show call and used when building wheel adapters, so it must be assigned before
	 * setUpData or the express and contact data setup run.
	 */
	private static Context mcontext;
	private static LayoutInflater inflater;
	//Shengwei
	private static WheelView mViewProvince;
	//shi
	private static WheelView mViewCity;
	//qu
	private static WheelView mViewDistrict;
	private static String mCurrentProviceName;
	private static String mCurrentCityName;
	/**
	 * An empty string means the district wheel has not reported a selection since the last city
	 * change; the confirm handler then falls back to the first district.
	 */
	private static String mCurrentDistrictName ="";
	private static String mCurrentZipCode ="";
	private static TextView mBtnConfirm;
	private static Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	private static Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	private static Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	List<ProvinceModel> provinceList = null;
	
	/**
	 * Shows the address sheet. Cities are looked up by province name and districts by city name,
	 * so the map keys must match the displayed strings exactly. On confirm the callback receives 2
	 * and a bean holding province, city and district. The cancel listener is optional; the
	 * returned dialog is already showing.
	 */
	public static Dialog showAddressSheet(Context context,final String[] mProvinceDatas,final Map<String, String[]> mCitisDatasMap,final Map<String, String[]> mDistrictDatasMap,
			final OnActionSheetSelected actionSheetSelected,
			final DialogInterface.OnCancelListener cancelListener){
		mcontext = context;

		dlg = new Dialog(
				   context,
				   R.style.ActionSheet);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(
				R.layout.address_quick_actionsheet, null);
		
		// A minimum far wider than any screen makes the content stretch to the dialog's full
		// width.
		layout.setMinimumWidth(10000);
		
		// Order matters: the wheels must be bound before listeners are attached, and setUpData
		// then fills the city and district wheels from the first province.
		setUpViews();
		setUpListener(mProvinceDatas,mCitisDatasMap,mDistrictDatasMap);
		setUpData(mProvinceDatas,mCitisDatasMap,mDistrictDatasMap);

		mBtnConfirm.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SheetAddressBean addressBean=new SheetAddressBean();
				addressBean.setProvice(mCurrentProviceName);
				addressBean.setCity(mCurrentCityName);
				// The district name stays empty until the district wheel is scrolled. In that case
				// the first district of the current city is used; a city without districts gives "".
				if(StringUtils.isEmpty(mCurrentDistrictName)){
					String[] areas = mDistrictDatasMap.get(mCurrentCityName);
					addressBean.setDistrict(areas == null || areas.length == 0 ? "" : areas[0]);
				}else{
					addressBean.setDistrict(mCurrentDistrictName);
				}
				// The field is static and outlives the dialog, so it is cleared here so the next
				// sheet starts with the first-district fallback.
				mCurrentDistrictName = "";
				actionSheetSelected.onClick(2,addressBean);
				dlg.dismiss();
			}
		});
		
		
		
		
		Window w = dlg.getWindow();
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// With BOTTOM gravity the y offset is measured from the bottom edge, anchoring the sheet
		// to the bottom of the screen.
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// Touches outside do not close the sheet; it closes on confirm, or by cancel, which is
		// when the optional listener runs.
		dlg.setCanceledOnTouchOutside(false);
		if (cancelListener != null) {
			dlg.setOnCancelListener(cancelListener);
		}
		dlg.setContentView(layout);
		dlg.show();

		return dlg;
	}
	
	
	

	private static void setUpViews() {
		mViewProvince = (WheelView) layout.findViewById(R.id.id_province);
		mViewCity = (WheelView) layout.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) layout.findViewById(R.id.id_district);
		mBtnConfirm = (TextView) layout.findViewById(R.id.btn_confirm);
	}

	private static void setUpListener(final String[] mProvinceDatas,final Map<String, String[]> mCitisDatasMap,final Map<String, String[]> mDistrictDatasMap) {
		// 省
		mViewProvince.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateCities(mProvinceDatas,mCitisDatasMap,mDistrictDatasMap);
			}
		});
		// shi
		mViewCity.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateAreas(mProvinceDatas,mCitisDatasMap,mDistrictDatasMap);
			}
		});
		// qu
		mViewDistrict.addChangingListener(new OnWheelChangedListener() {
			// newValue indexes the district array of the current city; the zip code is looked up
			// by the chosen district name.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
					String[] areas = mDistrictDatasMap.get(mCurrentCityName);
					mCurrentDistrictName = areas[newValue];
					mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
			}
		});
	}
	
	/**
	 * Every wheel shows seven rows; the initial updateCities call already loads the districts, and
	 * the extra updateAreas call reloads them for the same city.
	 */
	private static void setUpData(String[] mProvinceDatas,Map<String, String[]> mCitisDatasMap,Map<String, String[]> mDistrictDatasMap) {
		ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(mcontext, mProvinceDatas);
		mViewProvince.setViewAdapter(arrayWheelAdapter);
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		updateCities(mProvinceDatas,mCitisDatasMap,mDistrictDatasMap);
		updateAreas(mProvinceDatas,mCitisDatasMap,mDistrictDatasMap);
	}
	
	/**
	 * Reads the province index and loads that province's cities, using a single empty row when the
	 * map has no entry. For example, index 2 selects mProvinceDatas[2], the city wheel resets to
	 * 0, and the districts are rebuilt for that first city.
	 */
	private static void updateCities(String[] mProvinceDatas,Map<String, String[]> mCitisDatasMap,Map<String, String[]> mDistrictDatasMap) {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(mcontext, cities);
		mViewCity.setViewAdapter(arrayWheelAdapter);
		mViewCity.setCurrentItem(0);
		updateAreas(mProvinceDatas,mCitisDatasMap,mDistrictDatasMap);
		}
	private static void updateAreas(String[] mProvinceDatas,Map<String, String[]> mCitisDatasMap,Map<String, String[]> mDistrictDatasMap) {
		int pCurrent = mViewCity.getCurrentItem();
		// The city name is taken directly from the map, not from the one-row placeholder that
		// updateCities substitutes for a missing entry.
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		if (areas == null) {
			areas = new String[] { "" };
		}
		ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(mcontext, areas);
		mViewDistrict.setViewAdapter(arrayWheelAdapter);
		// Cleared before resetting the wheel to 0. If that reset fires the district listener, the
		// name becomes areas[0]; if not, confirm falls back to areas[0]; either way the first
		// district is chosen. A city with districts {"A","B"} gives "A", and a city with no entry
		// gives "".
		mCurrentDistrictName = "";
		mViewDistrict.setCurrentItem(0);
	}
	
	// Express display
	private static WheelView id_express;
	private static TextView express_confirm;
	private static String mCurrentExpressName;
	/**
	 * Shows a single-wheel list with no cancel listener parameter; confirm passes the current
	 * entry's text to the callback, and that entry is the first one when the wheel has not been
	 * scrolled.
	 */
	public static Dialog showExpressSheet(Context context,final String[] mExpressDatas,
			final OnActionExpressSheetSelected actionExpressSheetSelected){
		mcontext = context;

		dlg = new Dialog(
				   context,
				   R.style.ActionSheet);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(
				R.layout.express_quick_actionsheet, null);
		
		layout.setMinimumWidth(10000);
		
		setExpressViews();
		setExpressListener(mExpressDatas);
		setExpressData(mExpressDatas);

		express_confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionExpressSheetSelected.onClick(mCurrentExpressName);
				dlg.dismiss();
			}
		});
		
		Window w = dlg.getWindow();
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setContentView(layout);
		dlg.show();

		return dlg;
	}

	private static void setExpressViews() {
		id_express = (WheelView) layout.findViewById(R.id.id_express);
		express_confirm = (TextView) layout.findViewById(R.id.express_confirm);
	}

	private static void setExpressListener(final String[] mExpressDatas) {
		id_express.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				expressDate(mExpressDatas);
			}
		});
	}
	
	private static void setExpressData(String[] mExpressDatas) {
		ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(mcontext, mExpressDatas);
		id_express.setViewAdapter(arrayWheelAdapter);
		id_express.setVisibleItems(7);
		expressDate(mExpressDatas);
	}
	
	/**
	 * Called once at setup and on every wheel change, so the current name always matches the wheel
	 * position when confirm is pressed.
	 */
	private static void expressDate(String[] mExpressDatas) {
		int pCurrent = id_express.getCurrentItem();
		mCurrentExpressName = mExpressDatas[pCurrent];
		}
	
	// Contact display
	private static String mCurrentContactName;
	/**
	 * Same flow and layout as the express sheet, but the selection is kept in its own contact
	 * field and returned through the same callback type.
	 */
	public static Dialog showContactSheet(Context context,final String[] mContactDatas,
			final OnActionExpressSheetSelected actionExpressSheetSelected){
		mcontext = context;

		dlg = new Dialog(
				   context,
				   R.style.ActionSheet);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(
				R.layout.express_quick_actionsheet, null);
		
		layout.setMinimumWidth(10000);
		
		setContactViews();
		setContactListener(mContactDatas);
		setContactData(mContactDatas);

		express_confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionExpressSheetSelected.onClick(mCurrentContactName);
				dlg.dismiss();
			}
		});
		
		Window w = dlg.getWindow();
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setContentView(layout);
		dlg.show();

		return dlg;
	}

	private static void setContactViews() {
		id_express = (WheelView) layout.findViewById(R.id.id_express);
		express_confirm = (TextView) layout.findViewById(R.id.express_confirm);
	}

	private static void setContactListener(final String[] mContactDatas) {
		id_express.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				contactDate(mContactDatas);
			}
		});
	}

	private static void setContactData(String[] mContactDatas) {
		ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(mcontext, mContactDatas);
		id_express.setViewAdapter(arrayWheelAdapter);
		id_express.setVisibleItems(7);
		contactDate(mContactDatas);
	}

	private static void contactDate(String[] mContactDatas) {
		int pCurrent = id_express.getCurrentItem();
		mCurrentContactName = mContactDatas[pCurrent];
	}


	
	/**
	 * 地址sheet选择回调
	 */
	public interface OnActionSheetSelected {
		/**
		 * Only showAddressSheet calls this, always passing 2 as the first argument.
		 */
		void onClick(int ok,SheetAddressBean sheetAddressBean);
	}
	public interface OnActionExpressSheetSelected {
		/**
		 * Receives the chosen text from either the express sheet or the contact sheet.
		 */
		void onClick(String ExpressName);
	}
}
