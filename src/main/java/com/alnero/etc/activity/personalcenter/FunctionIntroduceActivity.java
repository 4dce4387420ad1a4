/*
 * Shows a list of three feature entries, each with a name and a drawable. Tapping an entry opens
 * FunctionIntroDetailActivity and passes that entry's image-ID list from FuncIntroImgHelper under
 * "funcImg".
 */
package com.alnero.etc.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.adapter.FunctionIntroduceAdapter;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.EtcMenuEntity;
import com.alnero.etc.utils.FuncIntroImgHelper;

import java.util.ArrayList;
import java.util.List;

public class FunctionIntroduceActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	TextView head;
	ImageView backIv;
	ListView listview;
	List<EtcMenuEntity> list;
	FunctionIntroduceAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_introduce);
		init();
		
	}

	public void init() {
		setHeadText("功能介绍");
		enabledBackBtn();
		
		// The list must exist before the adapter is built, because the adapter receives this list
		// reference.
		initData();

		listview = (ListView) findView(R.id.functionIntroduce_listview);
		adapter = new FunctionIntroduceAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the insertion order in initData, so 0, 1 and 2 map to the first, second
		// and third entry. Reordering the list means updating these branches too. Any other
		// position does nothing.
		if(position == 0){
			skipToNextActivityExtra(FunctionIntroDetailActivity.class, false, "funcImg", FuncIntroImgHelper.getRechargeImg());
		}else if(position == 1){
			skipToNextActivityExtra(FunctionIntroDetailActivity.class, false, "funcImg", FuncIntroImgHelper.getYuFenPeiImg());
		}
		else if(position == 2){
			skipToNextActivityExtra(FunctionIntroDetailActivity.class, false, "funcImg", FuncIntroImgHelper.getQuanCunImg());
		}
	}
	
	public void initData() {
		list = new ArrayList<EtcMenuEntity>();

		// The variable is reused, but each entry is a new instance, so the list holds three
		// separate objects.
		EtcMenuEntity em = new EtcMenuEntity();
		em.setEmMenuName("充值");
		em.setEmBm(R.drawable.main_rechange);
		list.add(em);

		em = new EtcMenuEntity();
		em.setEmMenuName("预分配");
		em.setEmBm(R.drawable.main_yufenpei);
		list.add(em);

		em = new EtcMenuEntity();
		em.setEmMenuName("圈存");
		em.setEmBm(R.drawable.main_quancun);
		list.add(em);
	}
}
