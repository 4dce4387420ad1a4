/*
 * Lists the user's bound ETC cards with checkboxes and passes the checked ones on to
 * YuFenPeiIngActivity. onCreate sets up the layout, header icon and loading view, then fullData
 * queries the customer's cards through SimpleWebHelper. On success showCards inflates one row per
 * card with its id, plate, balance and not-yet-loaded balance. Each checkbox carries its
 * CardAccount as a tag, and onCheckedChanged keeps selCards and the button's enabled state in
 * step. The request key is kept so that finish can cancel the query, and a result code of 1 from
 * the next screen closes this one too.
 */
package com.alnero.etc.activity.yufenpei;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.FunctionIntroDetailActivity;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.tempweb.WebServiceHelper;
import com.alnero.etc.utils.FuncIntroImgHelper;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class YuFenPeiActivity extends BaseGestureActivty implements
		CompoundButton.OnCheckedChangeListener {

	List<CardAccount> cards;
	LinearLayout llContainer;
	String taskKey;
	ArrayList<CardAccount> selCards;
	Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yufenpei, "预分配");
		setHeadIvRight(R.drawable.feed_back, FunctionIntroDetailActivity.class,FuncIntroImgHelper.getYuFenPeiImg());
		setLoadingView(R.id.sv, R.id.in);
		
		llContainer = (LinearLayout) findViewById(R.id.llContainer);
		btn = (Button) findViewById(R.id.btn);
		selCards = new ArrayList<CardAccount>();

		fullData();
	}

	private void showCards() {
		for (CardAccount card : cards) {
			View itemView = getLayoutInflater().inflate(
					R.layout.item_qiancun_card, null);
			((TextView) itemView.findViewById(R.id.tvCardId)).setText(card
					.get3301StrCardId());
			((TextView) itemView.findViewById(R.id.tvCarNo)).setText(card
					.getStrVehicleCode());
			((TextView) itemView.findViewById(R.id.tvBalance)).setText("卡上余额："
					+ ConvertUtil.toMoney(card.getnAccountBalance()) + "元");
			((TextView) itemView.findViewById(R.id.tvKQBalance))
					.setText("卡上未圈存金额："
							+ ConvertUtil
									.toMoney(card.getnAccountKQCBalance())
							+ "元");
			CheckBox cb = (CheckBox) itemView.findViewById(R.id.cb);
			cb.setOnCheckedChangeListener(this);
			// The tag lets onCheckedChanged recover which card a checkbox belongs to without
			// keeping a separate index.
			cb.setTag(card);

			llContainer.addView(itemView);
		}
	}

	@Override
	public void finish() {
		// Cancels the query registered under taskKey before the screen closes.
		WebServiceHelper.cancelTask(taskKey);
		super.finish();
	}

	private void fullData() {
		showLoadingView();
		taskKey = SimpleWebHelper
				.callQueryCustomerCards(new SimpleWebHelper.QueryCustomerCardsCallback() {
					public void callback(List<CardAccount> cards, String validCode) {
						// A null list means the request failed: the loading view switches to its
						// failure state and validCode is shown as a toast. An empty list shows a
						// message that no bound ETC card was found and disables the button.
						if (cards != null) {
							if (cards.size() > 0) {
								YuFenPeiActivity.this.cards = cards;
								showCards();
								showShowDataView();
							} else {
								onLoadFailed("没有找到您绑定的ETC卡");
								btn.setEnabled(false);
							}
						} else {
							onLoadFailed();
							ToastHelper.showToast(getApplication(), validCode,
									0);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the startActivityForResult call in onClick; a result code of 1
		// from YuFenPeiIngActivity also finishes this screen.
		if (requestCode == 1 && resultCode == 1) {
			finish();
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn:
			Intent it = new Intent(this, YuFenPeiIngActivity.class);
			// The selected cards travel as a Serializable extra, and ArrayList implements
			// Serializable.
			it.putExtra("etcList_yufenpei", selCards);
			startActivityForResult(it, 1);
			break;

		case R.id.btnReload:
			fullData();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
		if (isChecked) {

			// The contains check keeps a card from being added twice if the checked event repeats;
			// unchecking removes it. The button stays enabled only while at least one card is
			// selected.
			if (!selCards.contains(cb.getTag())) {
				selCards.add((CardAccount) cb.getTag());
			}
		} else {
			selCards.remove(cb.getTag());
		}

		if (selCards.size() > 0) {
			btn.setEnabled(true);
		} else {
			btn.setEnabled(false);
		}
	}
}
