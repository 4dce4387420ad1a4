/*
 * Collects one vehicle's details for a booking and hands them back to the calling screen, either
 * as a new vehicle or as an edit of one passed in. The caller supplies the existing vehicles under
 * "cars" and, when editing, the vehicle under "bean"; a non-null bean puts the screen in edit
 * mode. The vehicle-type spinner decides whether the seat-count row or the load row is shown, and
 * it sets mIntCarType, which checkInput and onClick then read to pick the field. Saving returns
 * result code 1 with the vehicle under "bean", and deleting returns code 2 with no data.
 */
package com.alnero.etc.activity.yuyuehandler;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.entity.CarInfo;
import com.alnero.support.utils.FormatChecker;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;

/**
 * 预约服务中 添加车辆
 * 
 */
public class AddCarActivity extends BaseGestureActivty {

	/**
	 * Spinner positions index this array, so position 0 is a passenger vehicle and 1 a goods
	 * vehicle, the same values kept in mIntCarType and in CarInfo's car type.
	 */
	private final String carTypeList[] = { "客车", "货车" };// 0 表示客车 1 表示货车

	Spinner spColor, spCardType, spCarType;// 颜色、卡类型、车辆类型
	private EditText etCarId, etSeatCount, etCode,etCarLoad;// 车牌号、车的座位数、代码
	private LinearLayout llCarLoad, llSeatCount;

	/**
	 * Deserialized from the intent and may be null; in edit mode the entry being edited is removed
	 * from this list before the duplicate check.
	 */
	ArrayList<CarInfo> cars;// 所有的车辆信息
	/**
	 * Non-null from the start only in edit mode; the add branch of onClick builds it just before
	 * returning it.
	 */
	CarInfo car;

	/**
	 * carNo and carColor keep the vehicle's original plate and colour, so the edited entry can
	 * still be found in cars after the user changes the fields.
	 */
	String carNo;// 缓存需要修改的车牌号
	int carColor;// 缓存修改的颜色
	String[] carColors;
	String[] carCardTypes;
	
	/**
	 * Kept in step with the vehicle-type spinner by showLayoutForCarType; decides which input is
	 * validated and stored as the seat-or-load number.
	 */
	private int mIntCarType = 0;// 车辆类型 0 表示客车， 1 表示货车

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resizes the layout when the soft keyboard opens, so the lower input fields stay
		// reachable.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_add_car, "车辆信息");
		etCarId = (EditText) findViewById(R.id.etCarId);
		spColor = (Spinner) findViewById(R.id.spColor);
		spCardType = (Spinner) findViewById(R.id.spCardType);
		spCarType = (Spinner) findViewById(R.id.spCarType);
		etSeatCount = (EditText) findViewById(R.id.etSeatCount);
		etCode = (EditText) findViewById(R.id.etCode);
		etCarLoad = (EditText) findViewById(R.id.etCarLoad);
		llCarLoad = (LinearLayout) findView(R.id.ll_car_load);
		llSeatCount = (LinearLayout) findView(R.id.ll_seat_count);
		carColors = getResources().getStringArray(R.array.car_colors);
		// Card type positions map to stored values by adding one: position 0 is stored as 1,
		// position 1 as 2.
		carCardTypes = new String[] { "记账卡", "储值卡" };
		spColor.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, carColors));
		spCardType.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, carCardTypes));
		spCarType.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, carTypeList));

		// getSerializableExtra returns null for a missing extra, and the later null checks allow
		// for that.
		cars = (ArrayList<CarInfo>) this.getIntent().getSerializableExtra(
				"cars");
		car = (CarInfo) this.getIntent().getSerializableExtra("bean");

		spCarType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Shows the row for the chosen type and records that type in mIntCarType.
						showLayoutForCarType(position);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		
		// Edit mode shows the delete button, relabels the main button and fills the fields from
		// the passed vehicle.
		if (car != null) {
			findViewById(R.id.btnDel).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn)).setText("保存");
			etCarId.setText(car.getCarNo());
			spColor.setSelection(car.getCarColor());
			etSeatCount.setText(""+car.getSeatSum());
			// Both inputs get the seat sum because CarInfo keeps seats and load in that one field;
			// only the row for the vehicle type is visible.
			etCarLoad.setText(""+car.getSeatSum());
			etCode.setText(car.getIdentificationCode());
			// Stored card types start at 1, so a stored 1 selects position 0.
			spCardType.setSelection(car.getCardType() - 1);
			
			carNo = car.getCarNo();
			carColor = car.getCarColor();
			
			mIntCarType = car.getCarType();
			// Selecting the stored type here leads to showLayoutForCarType, which shows the
			// matching row.
			spCarType.setSelection(mIntCarType);
		}
		
	}
	
	/**
	 * Only positions 0 and 1 are handled; each shows one row, hides the other and limits input to
	 * 2 characters for seats or 5 for load.
	 */
	private void showLayoutForCarType(int position) {
		if(position == 0){
			etSeatCount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
			llSeatCount.setVisibility(View.VISIBLE);
			llCarLoad.setVisibility(View.GONE);
			mIntCarType = 0;
		} else if(position == 1) {
			etCarLoad.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
			llCarLoad.setVisibility(View.VISIBLE);
			llSeatCount.setVisibility(View.GONE);
			mIntCarType = 1;
		}
	}
	
	/**
	 * Checks the plate format, then the identification code, then the field for the current
	 * vehicle type, and stops at the first failure with a toast and a false result.
	 */
	private boolean checkInput() {
		if (!FormatChecker.checkCarNO(etCarId.getText().toString())) {
			ToastHelper.showToast(this, "车牌号格式有误(字母全部大写)",
					Toast.LENGTH_SHORT);
			return false;
		}

		if (etCode.getText().toString().length() == 0) {
			ToastHelper.showToast(this, "请输入车辆识别码",
					Toast.LENGTH_SHORT);
			return false;
		}

		if (mIntCarType == 0 && etSeatCount.getText().toString().length() == 0) {
			ToastHelper.showToast(this, "请输入车辆座位数",
					Toast.LENGTH_SHORT);
			return false;
		}
		
		if (mIntCarType == 1 && etCarLoad.getText().toString().length() == 0) {
			ToastHelper.showToast(this, "请输入车辆载重",
					Toast.LENGTH_SHORT);
			return false;
		}
		
		return true;
	}

	/**
	 * Handles the save button (btn) and the delete button (btnDel); any other view is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			if (!checkInput())
				return;

			// 增加
			if (car == null) {

				// A vehicle counts as a duplicate only when both the plate text and the colour
				// position match an existing entry.
				if (cars != null && cars.size() > 0) {
					for (int i = 0; i < cars.size(); i++) {
						if (etCarId
								.getText()
								.toString()
								.equals(cars.get(i).getCarNo())
								&& spColor.getSelectedItemPosition() == cars
										.get(i).getCarColor()) {
							ToastHelper.showToast(CTX,
									"这辆车已经添加了，不能重复预约",
									Toast.LENGTH_SHORT);
							return;
						}
					}
				}

				// 如果车辆类型为 0 表示客车，则整型参数为车辆的座位数， 如果车辆类型为 1表示货车， 则整型参数为车辆的载重
				if (mIntCarType == 0) { //客车
					// Example: a passenger vehicle with colour position 2, seats "7" and card
					// position 0 gives CarInfo(plate, 2, 7, code, 1, 0).
					car = new CarInfo(etCarId.getText().toString(), spColor
							.getSelectedItemPosition(), Integer
							.parseInt(etSeatCount.getText().toString()), etCode
							.getText().toString(), spCardType
							.getSelectedItemPosition() + 1, mIntCarType);
				} else if (mIntCarType == 1) { //货车
					car = new CarInfo(etCarId.getText().toString(), spColor
							.getSelectedItemPosition(), Integer
							.parseInt(etCarLoad.getText().toString()), etCode
							.getText().toString(), spCardType
							.getSelectedItemPosition() + 1, mIntCarType);
				}

				Intent data = new Intent();
				data.putExtra("bean", car);
				// Result code 1 tells the caller to read the vehicle from the "bean" extra.
				setResult(1, data);

			} else { // 修改

				// First drops the entry that matches the original plate and colour, so the vehicle
				// being edited is not counted as its own duplicate.
				if (cars != null && cars.size() > 0) {

					for (int i = 0; i < cars.size(); i++) {
						if (carNo.equals(cars.get(i).getCarNo())
								&& carColor == cars.get(i).getCarColor()) {

							cars.remove(i);// 先删除需要修改的
						}
					}

					for (int i = 0; i < cars.size(); i++) {
						if (etCarId
								.getText()
								.toString()
								.equals(cars.get(i).getCarNo())
								&& spColor.getSelectedItemPosition() == cars
										.get(i).getCarColor()) {
							ToastHelper.showToast(CTX,
									"这辆车已经添加了，不能重复预约",
									Toast.LENGTH_SHORT);
							return;
						}
					}
				}

				// Updates the vehicle deserialized from the intent; the caller gets the changes
				// through the result intent.
				car.setCarNo(etCarId.getText().toString());
				car.setIdentificationCode(etCode.getText().toString());
				car.setCarColor(spColor.getSelectedItemPosition());
				car.setCardType(spCardType.getSelectedItemPosition() + 1);
				
				car.setCarType(mIntCarType);
				if (mIntCarType == 0) {
					car.setSeatSum(Integer.parseInt(etSeatCount.getText()
							.toString()));
				} else if (mIntCarType == 1) {
					car.setSeatSum(Integer.parseInt(etCarLoad.getText()
							.toString()));
				}

				Intent data = new Intent();
				data.putExtra("bean", car);
				setResult(1, data);
			}

			finish();

			break;

		case R.id.btnDel:
			// Result code 2 carries no data and signals deletion of the vehicle this screen was
			// opened with.
			setResult(2);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Hides the soft keyboard on every path that calls finish, including both button paths.
		KeyBoardCancle();
		super.finish();
	}

}
