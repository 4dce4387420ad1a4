package com.alnero.etc.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alnero.etc.R;

/**
 * Switches a screen between its data view and a reload view. The reload view holds the button
 * btnReload, whose clicks go to the screen's own OnClickListener, and may hold the spinner
 * pbLoadData and the text tvLoadTips.
 */
public class ShowReloadUtil {
    private final View.OnClickListener listener;
    private View showDataView;
    private View reloadView;
    private View btnReload;
    private View pbLoadData;
    private TextView tvLoadTips;

    public ShowReloadUtil(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setReloadView(Activity activity, int showDataViewId, int reloadParentId) {
        setReloadView(activity.getWindow().getDecorView(), showDataViewId, reloadParentId);
    }

    public void setReloadView(View root, int showDataViewId, int reloadParentId) {
        showDataView = root.findViewById(showDataViewId);
        reloadView = root.findViewById(reloadParentId);
        btnReload = reloadView.findViewById(R.id.btnReload);
        pbLoadData = reloadView.findViewById(R.id.pbLoadData);
        tvLoadTips = (TextView) reloadView.findViewById(R.id.tvLoadTips);
        if (btnReload != null) {
            btnReload.setOnClickListener(listener);
        }
    }

    public void showDataView() {
        showDataView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
    }

    /**
     * Nothing shown (no data or no network): the reload button.
     */
    public void showReload() {
        show(false, "点击重新加载");
    }

    /**
     * After a reload click: the spinner while loading.
     */
    public void showClickloadingView() {
        show(true, "加载中...");
    }

    private void show(boolean loading, String tips) {
        showDataView.setVisibility(View.GONE);
        reloadView.setVisibility(View.VISIBLE);
        if (btnReload != null) {
            btnReload.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
        if (pbLoadData != null) {
            pbLoadData.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (tvLoadTips != null) {
            tvLoadTips.setText(tips);
        }
    }
}
