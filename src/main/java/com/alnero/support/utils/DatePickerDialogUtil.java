/*
 * Hides one column of a DatePickerDialog by looking up the platform view id "year", "month" or
 * "day" and setting that view GONE.
 */
package com.alnero.support.utils;

import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.view.View;

public class DatePickerDialogUtil {
	private static final String[] COLUMNS = {"year", "month", "day"};

	/**
	 * 隐藏日期选择框的一列：0年，1月，2日
	 */
	public static void hideItem(DatePickerDialog dialog, int index) {
		// Id 0 (no such id) or a missing view does nothing; an index outside 0–2 throws.
		int id = Resources.getSystem().getIdentifier(COLUMNS[index], "id", "android");
		View column = id == 0 ? null : dialog.getDatePicker().findViewById(id);
		if (column != null) {
			column.setVisibility(View.GONE);
		}
	}
}
