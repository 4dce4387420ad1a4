/*
 * Collects vehicle, owner and cardholder details for a bank signing, validates them, and posts
 * them to the signing web service. Spinner, radio and checkbox listeners keep carColor, cardType,
 * holderCardType, mBank and mIsChecked up to date, and the two date fields keep their chosen dates
 * as view tags through showDatePickDialog. On the sign button, onClick runs checkInput, copies the
 * form into the fields, shows the loading overlay and calls bankSignNew. The JSON reply either
 * opens SignWebViewActivity with the returned data and the chosen bank, or shows a toast.
 */
package com.alnero.etc.activity.banksign;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.webservice.BaseWebServiceHelper;
import com.alnero.support.utils.FormatChecker;
import com.alnero.support.utils.ToastHelper;
import com.alnero.support.widget.MyRadioGroup;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BankSignActivity extends BaseActivity implements View.OnClickListener {
    public static final int WHAT_NOT_NET = 0X401;
    private Spinner spCardUserCertificateType, spCertificateType, spCarColor;
    private EditText etCarId, etSeatCount, etProductType, etUserName, etCertificateNum, etPhoneNum, etPostalCode, etCardUserName, etAddress, etCardUserCertificateNum;
    private TextView tvCarRegisterDate, tvCarInspectionEndDate;
    private String strRegDate, strEndDate; // 车辆注册日期, 车辆年检到期时间
    private MyRadioGroup radioGroup;
    private CheckBox cb;
    /**
     * Mirrors the agreement checkbox; checkInput refuses to submit while it is false.
     */
    boolean mIsChecked = false;
    /**
     * Stays ICBC until the radio group reports another choice. It is sent to the server by enum
     * name and passed to the web view as the enum itself.
     */
    private Bank mBank = Bank.ICBC;

    /**
     * Loading overlay shown during the bankSignNew call and hidden as soon as its callback fires,
     * whatever the reply.
     */
    private RelativeLayout rlLoading;

    /**
     * Serializable so it can travel as an Intent extra to SignWebViewActivity, which picks its
     * start URL by comparing the extra against these constants.
     */
    public enum Bank implements Serializable {
        ICBC, ZJLX;
    }

    /**
     * Filled from the form on each sign tap that passes checkInput and passed straight to
     * bankSignNew.
     */
    String carNo, carModel,
            userId,
            carRegDate, carInsDate, // 车辆注册日期/ 车辆年检到期时间
            customerName, cardNo, // 客户姓名, 证件号.
            phone, addr, // 手机号, 家庭住址.
            zipCode, // 邮政编码.
            holderName, // 持卡人姓名
            holderCardNo; // 持卡人证件号.

    int carSeat, //座位数
            source,
            carColor; // 车牌颜色在下拉框中的位置

    /**
     * These start as the plain ID-card label. Once the matching spinner reports a selection, each
     * becomes a 1-based index string.
     */
    String holderCardType = "身份证", cardType = "身份证";

    /**
     * Shared by both date dialogs, so each dialog opens on the last date picked in either field.
     * mMonth is 1-based.
     */
    private int mYear = 2000, mMonth = 1 , mDay = 1;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_bank_sign_new);
        initView ();
    }

    private void initView () {
        setHeadText ("签约办理");
        enabledBackBtn ();

        rlLoading = (RelativeLayout) findView(R.id.rl_dialog_loading_parent);
        TextView textView = (TextView) findView(R.id.tv_loading_dialog);
        textView.setText("正在签约...");

        etCarId = (EditText) findView (R.id.etCarId);
        etSeatCount = (EditText) findView (R.id.etSeatCount);
        etProductType = (EditText) findView (R.id.etProductType);
        etUserName = (EditText) findView (R.id.etUserName);
        etCertificateNum = (EditText) findView (R.id.etCertificateNum);
        etPhoneNum = (EditText) findView (R.id.etPhoneNum);
        etPostalCode = (EditText) findView (R.id.etPostalCode);
        etCardUserName = (EditText) findView (R.id.etCardUserName);
        etAddress = (EditText) findView (R.id.etAddress);
        etCardUserCertificateNum = (EditText) findView (R.id.etCardUserCertificateNum);

        tvCarRegisterDate = (TextView) findView (R.id.tvCarRegisitDate);
        tvCarInspectionEndDate = (TextView) findView (R.id.tvCarInspectionEndDate);

        spCertificateType = getSP (R.id.spCertificateType,
                getResources ().getStringArray (R.array.zhengjianleibie));       // 证件类型
        spCardUserCertificateType = getSP (R.id.spCardUserCertificateType,
                getResources ().getStringArray (R.array.zhengjianleibie));       // 持卡人证件类型
        spCarColor = getSP (R.id.spColor, getResources ().getStringArray (R.array.car_colors));// 车牌颜色
        tvCarRegisterDate.setOnClickListener (this);
        tvCarInspectionEndDate.setOnClickListener (this);

        radioGroup = (MyRadioGroup) findView (R.id.rg_select_bank);
        radioGroup.setOnCheckedChangeListener (new MyRadioGroup.OnCheckedChangeListener () {

            @Override
            public void onCheckedChanged (MyRadioGroup group, int checkedId) {
                int rbId = group.getCheckedRadioButtonId ();
                // A checked id that matches neither button leaves mBank unchanged.
                if (rbId == R.id.rb_icbc_select_bank) {
                    mBank = Bank.ICBC;
                } else if (rbId == R.id.rb_cncb_select_bank) {
                    mBank = Bank.ZJLX;
                }
            }
        });


        spCarColor.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {

            @Override
            public void onItemSelected (AdapterView<?> parent, View view,
                    int position, long id) {
                // The raw spinner position is what bankSignNew receives, so reordering car_colors
                // changes the value sent.
                carColor = position;
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent) {
                // 默认啥都没有选中.
            }

        });

        spCertificateType.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {

            @Override
            public void onItemSelected (AdapterView<?> parent, View view,
                    int position, long id) {
                // Converts the 0-based position to a 1-based code string; position 2 becomes "3".
                cardType = (position + 1) + "";
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent) {
                // 默认啥都没有选中.
            }

        });

        spCardUserCertificateType.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {

            @Override
            public void onItemSelected (AdapterView<?> parent, View view,
                    int position, long id) {
                holderCardType = (position + 1) + "";
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent) {
                // 默认啥都没有选中.
            }

        });

        cb = (CheckBox) findViewById(R.id.cb);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsChecked = isChecked;
            }
        });
    }

    private void showDatePickDialog (final TextView tv) {
        DatePickerDialog dialog = new DatePickerDialog (CTX, DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener () {
                    // Kept per dialog instance: only the first onDateSet call for that dialog
                    // updates the fields, and later calls return at once.
                    private boolean isFinish = false;       // 防止执行两次.

                    public void onDateSet (DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
                        if (isFinish == true) {
                            return;
                        }else {
                            mYear = year;
                            // DatePicker months are 0-based, so 1 is added here and subtracted
                            // again when the dialog is built with mMonth - 1.
                            mMonth = monthOfYear + 1;
                            mDay = dayOfMonth;
                            // The visible text uses dashes, while the tag holds the same padded
                            // digits with no separators. onClick reads the tag, not the text, for
                            // carRegDate and carInsDate; month 7 and day 9 become "07" and "09" in
                            // both.
                            tv.setText (addZero (mYear, 4) + "-" + addZero (mMonth, 2) + "-"
                                    + addZero (mDay, 2));
                            tv.setTag (addZero (mYear, 4) + addZero (mMonth, 2) + addZero (mDay, 2));
                            isFinish = true;
                        }
                    }
                }, mYear, mMonth - 1, mDay);
        dialog.show ();
        // Outside taps cannot dismiss the dialog, and the hidden soft-input mode keeps the
        // keyboard from covering it.
        dialog.setCanceledOnTouchOutside (false);
        dialog.getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onClick (View v) {
        switch (v.getId ()) {
        case R.id.btnQYZC:
            skipToNextActivity (YHZCActivity.class, false);
            break;
        case R.id.btn_next_bank_sign:       // 点击签约调的接口.
            // Validation runs first, so the fields below are filled only from a form that passed
            // every check.
            if (checkInput () == false) return;

            // Upper-cased after trimming, the same way checkInput upper-cased it before
            // validating.
            carNo = etCarId.getText().toString().trim().toUpperCase();
            carSeat = Integer.parseInt (etSeatCount.getText().toString().trim());
            carModel = etProductType.getText().toString().trim();
            // The tags hold the separator-free form written by showDatePickDialog.
            carRegDate = (String) tvCarRegisterDate.getTag();
            carInsDate = (String) tvCarInspectionEndDate.getTag();
            customerName = etUserName.getText().toString().trim();
            cardNo = etCertificateNum.getText().toString().trim();

            phone = etPhoneNum.getText().toString().trim();
            addr = etAddress.getText().toString().trim();

            zipCode = etPostalCode.getText().toString().trim();
            holderName = etCardUserName.getText().toString().trim();
            holderCardNo = etCardUserCertificateNum.getText().toString().trim();
            // When offline, the form is kept and a short toast is shown; 0 is the value of
            // Toast.LENGTH_SHORT.
            if (isNetworkConnected() == false) {
                ToastHelper.showToast (CTX, "无网络访问", 0);
                return;
            } else {
                rlLoading.setVisibility(View.VISIBLE);
                // mBank is sent by its enum name, ICBC or ZJLX.
                BaseWebServiceHelper.bankSignNew(
                        carNo,      carColor,   customerName, holderName, holderCardType,
                        holderCardNo, carSeat, carRegDate, carInsDate,   carModel,
                        cardType,   cardNo,     phone,        addr,
                        zipCode,    mBank.toString(),
                        new BaseWebServiceHelper.BankSignCallback () {

                            @Override
                            public void Callback (String jsonResult) {
                                // Hidden before the reply is examined, so the overlay goes away on
                                // every outcome. A null reply shows nothing else.
                                rlLoading.setVisibility(View.GONE);
                                if (jsonResult != null) {
                                    try {
                                        JSONObject jObject = new JSONObject (jsonResult);
                                        // msg is read before branching, so a reply without msg
                                        // throws JSONException and ends in the generic failure
                                        // toast even when success is 0.
                                        int success = jObject.getInt ("success");
                                        String msg = jObject.getString ("msg");
                                        if (success == 0) { // success. 跳转.
                                            // On code 0 the data string goes to the web view,
                                            // which prefixes it and posts it as the request body.
                                            String urlParameter = jObject.getString ("data");
                                            Intent intent = new Intent ();
                                            intent.putExtra ("urlParameter", urlParameter);
                                            intent.putExtra ("bank", mBank);
                                            skipToNextActivityExtra (SignWebViewActivity.class, false, intent);
                                        } else if (success == 2) {      // 重复签约.
                                            /**
                                             * 已经签约的.
                                             */
                                            ToastHelper.showToast (CTX, "该车辆已签约", Toast.LENGTH_LONG);
                                        } else {                        // fail
                                            // Any code other than 0 or 2 shows the server's msg
                                            // text.
                                            ToastHelper.showToast (CTX, "" + msg, Toast.LENGTH_LONG);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace ();
                                        ToastHelper.showToast (CTX, "签约失败", Toast.LENGTH_LONG);
                                    }
                                }
                            }

                        });
            }
            break;
        case R.id.tvCarRegisitDate:
            showDatePickDialog (tvCarRegisterDate);
            break;
        case R.id.tvCarInspectionEndDate:
            showDatePickDialog (tvCarInspectionEndDate);
            break;

        default:
            break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing only that field's toast.
     * The agreement checkbox is checked right after the car number. Phone and postal code must
     * first be non-empty, then pass their format checkers.
     */
    private boolean checkInput () {
        if (FormatChecker.checkCarNO(etCarId.getText().toString().toUpperCase()) == false) {
            ToastHelper.showToast (this, "车牌号格式有误", 0);
            return false;
        } else if (mIsChecked == false){
            ToastHelper.showToast (this, "请同意用户章程", 0);
            return false;
        } else if ("".equals (etSeatCount.getText().toString().trim())) {
            ToastHelper.showToast (this, "请填写座位数", 0);
            return false;
        } else if ("".equals (etProductType.getText().toString().trim())) {
            ToastHelper.showToast (this, "请填写产品型号", 0);
            return false;
        }else if ("".equals (tvCarRegisterDate.getText().toString().trim())) {
            ToastHelper.showToast (this, "请填写车辆注册日期", 0);
            return false;
        } else if ("".equals (tvCarInspectionEndDate.getText().toString().trim())) {
            ToastHelper.showToast (this, "请填写车检到期时间", 0);
            return false;
        } else if ("".equals (etUserName.getText().toString().trim())) {
            ToastHelper.showToast (this, "请填写姓名", 0);
            return false;
        } else if ("".equals (etCertificateNum.getText().toString().trim())) {
            ToastHelper.showToast (this, "请填写证件号码", 0);
            return false;
        } else if ("".equals (etPhoneNum.getText().toString().trim())) {
            ToastHelper.showToast (this, "请填写联系电话", 0);
            return false;
        } else if (FormatChecker.checkMobileNumber(etPhoneNum.getText().toString().trim()) == false) {
            ToastHelper.showToast (this, "手机号码格式不正确", 0);
            return false;
        } else if ("".equals (etAddress.getText().toString().trim())) {
            ToastHelper.showToast (this, "请填写联系地址", 0);
            return false;
        } else if ("".equals (etPostalCode.getText().toString().trim())) {
            ToastHelper.showToast (this, "请填写邮政编码", 0);
            return false;
        } else if (FormatChecker.checkPostalCode(etPostalCode.getText().toString().trim()) == false) {
            ToastHelper.showToast (this, "邮政编码格式不正确", 0);
            return false;
        } else if ("".equals (etCardUserName.getText().toString().trim())) {
            ToastHelper.showToast (this, "请填写持卡人姓名", 0);
            return false;
        } else if ("".equals (etCardUserCertificateNum.getText().toString().trim())) {
            ToastHelper.showToast (this, "请填写证件号码", 0);
            return false;
        }
        return true;
    }

    /**
     * Zero-pads num to at least n digits with a %0nd format, so addZero(7, 2) gives "07". Longer
     * numbers are not cut: addZero(123, 2) stays "123".
     */
    public String addZero (int num, int n) {
        return String.format ("%0" + n + "d", num);
    }

}
