/*
 * Shows a titled screen with a back button, binding the shared menu list from mApp, together with
 * mApp itself, to an AddMenuAdapter inside a ListView.
 */
package com.alnero.etc.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.alnero.etc.R;
import com.alnero.etc.adapter.AddMenuAdapter;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.EtcMenuEntity;

import java.util.List;

public class AddMenuActivity extends BaseActivity {
	List<EtcMenuEntity> list;
	AddMenuAdapter adapter;
	ListView listview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_menu);
		setHeadText("动态添加菜单");
		enabledBackBtn();
		// MainActivity.initMenu stores its menu list through mApp.setMenulist, with each entry's
		// selected flag already set from the database rows.
		list = mApp.getMenulist();
		listview = (ListView)findView(R.id.addmenu_listview);
		adapter = new AddMenuAdapter(this, list, mApp);
		listview.setAdapter(adapter);
		
	}

}
