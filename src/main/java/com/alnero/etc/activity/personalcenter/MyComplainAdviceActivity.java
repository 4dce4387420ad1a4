/*
 * Shows one consultation or suggestion record, passed in as a serialized AdviceEntity under the
 * key advice, by filling nine text views from its fields. onCreate also checks the LitePal
 * CityEntity table. When that table is empty, it starts CityHelper.initCitys with CaCityHandler,
 * which stores the city list it receives in datas.
 */
package com.alnero.etc.activity.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.AdviceEntity;
import com.alnero.etc.entity.CityEntity;
import com.alnero.etc.utils.CityHelper;

import java.util.List;

import org.litepal.crud.DataSupport;

public class MyComplainAdviceActivity extends BaseActivity {

    TextView name, id, time, address, tel, content, type, businessType, responseTv;

    List<CityEntity> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_complain_advice);
        datas = DataSupport.findAll(CityEntity.class);
        // Cities are fetched only when the table has no rows; init runs right after starting the
        // fetch and does not read datas.
        if (datas == null || datas.size() == 0) {
            new CityHelper(new CaCityHandler()).initCitys();
        }
        init();
    }

    public void init() {
        setHeadText("咨询建议");
        enabledBackBtn();
        AdviceEntity entity = (AdviceEntity) getIntent().getSerializableExtra("advice");
        name = (TextView) findView(R.id.mycomplainadvice_nameTv);
        id = (TextView) findView(R.id.mycomplainadvice_idTv);
        time = (TextView) findView(R.id.mycomplainadvice_timeTv);
        address = (TextView) findView(R.id.mycomplainadvice_addressTv);
        tel = (TextView) findView(R.id.mycomplainadvice_telTv);
        content = (TextView) findView(R.id.mycomplainadvice_contentTv);
        type = (TextView) findView(R.id.mycomplainadvice_typeTv);
        businessType = (TextView) findView(R.id.mycomplainadvice_businesstypeTv);
        responseTv = (TextView) findView(R.id.mycomplainadvice_responseTv);
        // Appending an empty string turns each value into text, so a null field shows as the word
        // null.
        name.setText(entity.getaName() + "");
        id.setText(entity.getaId() + "");
        time.setText(entity.getaTime() + "");
        address.setText(entity.getaAddress() + "");
        tel.setText(entity.getaTel() + "");
        content.setText(entity.getaContent() + "");
        type.setText(entity.getaType() + "");
        businessType.setText(entity.getaBusiness() + "");
        // responseTv gets the reply only when isNull reports it present; otherwise it shows a
        // fixed no-reply text.
        if (!isNull(entity.getaResult())) {
            responseTv.setText(entity.getaResult() + "");
        } else {
            responseTv.setText("暂无回复");
        }
    }

    class CaCityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Only what 1 is handled; the cast takes obj to be the city list.
                    datas = (List<CityEntity>) msg.obj;
                    break;

                default:
                    break;
            }
        }
    }
}
