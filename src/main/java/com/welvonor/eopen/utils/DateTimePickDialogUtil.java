/*
 * Builds a dialog with a date picker and a 24-hour time picker, both set from initDateTime. A
 * change in either picker runs onDateChanged, which reads both pickers, stores dateTime as
 * "yyyy-MM-dd HH:mm" and shows it as the title. 设置 writes the last dateTime into the TextView.
 * Each dialog call replaces the pickers and dialog held in the fields, so one instance follows its
 * latest dialog.
 */
package com.welvonor.eopen.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welvonor.eopen.callback.AlertCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date and time picker. It starts at initDateTime ("2016年5月3日 9:5", as the screens make it)
 * and writes the chosen moment as "yyyy-MM-dd HH:mm" into the given TextView.
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	public static final String FORMAT = "yyyy-MM-dd HH:mm";

	private Activity activity;
	private String initDateTime;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog ad;
	private String dateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		return dateTimePicKDialog(inputDate, null);
	}

	/** Shows the picker; on 设置 the text goes to inputDate and to callback.onConfirm. */
	public AlertDialog dateTimePicKDialog(final TextView inputDate, final AlertCallback callback) {
		LinearLayout dateTimeLayout = new LinearLayout(activity);
		dateTimeLayout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(activity);
		timePicker = new TimePicker(activity);
		dateTimeLayout.addView(datePicker);
		dateTimeLayout.addView(timePicker);

		// Calendar and DatePicker both number months from 0, so the month passes straight through.
		Calendar calendar = getCalendarByInitDateTime(initDateTime);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);
		// Fills dateTime before the user changes anything, so 设置 on an untouched picker still
		// writes the start time; ad is still null here, so the title stays initDateTime until the
		// first change.
		onDateChanged(null, 0, 0, 0);

		ad = new AlertDialog.Builder(activity).setTitle(initDateTime).setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						inputDate.setText(dateTime);
						if (callback != null) {
							callback.onConfirm(dateTime);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (callback != null) {
							callback.onCancel();
						}
					}
				}).show();
		return ad;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// Its own arguments are ignored, since onTimeChanged passes zeros, and seconds are set to
		// 0; e.g. 2016-05-03 at 9:05 gives "2016-05-03 09:05".
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		dateTime = new SimpleDateFormat(FORMAT, Locale.CHINA).format(calendar.getTime());
		if (ad != null) {
			ad.setTitle(dateTime);
		}
	}

	/** "2016年5月3日 9:5" as a Calendar; now when it cannot be read. */
	private Calendar getCalendarByInitDateTime(String initDateTime) {
		Calendar calendar = Calendar.getInstance();
		if (initDateTime != null) {
			try {
				// Single-letter fields in the pattern accept unpadded numbers, so "9:5" reads as
				// 09:05.
				calendar.setTime(new SimpleDateFormat("yyyy年M月d日 H:m", Locale.CHINA).parse(initDateTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return calendar;
	}
}
