/*
 * Asks GET_STATION for this device's stations, keyed by its ANDROID_ID, and lists their names.
 * stations and the adapter hold the same order, so a tapped position picks the matching
 * YXTStation. That station is saved with GlobalDatasYxt, YXTTabActivity opens and this screen
 * finishes. The back button is hidden, so choosing a station is the way forward.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTStation;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择站点：列出服务器上的站点，选中后保存并进入主界面
 */
public class YXTStationActivity extends BaseActivityYxt {

	/**
	 * Kept parallel to the adapter's names, index for index. It is replaced by each parsed reply.
	 */
	private List<YXTStation> stations = new ArrayList<YXTStation>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yxt_station);
		initView();
	}

	@Override
	protected void initView() {
		initTitle("选择站点");
		hideBack();
		ListView stationList = (ListView) findViewById(R.id.station_list);
		adapter = new ArrayAdapter<String>(this, R.layout.item_station, R.id.station_name);
		stationList.setAdapter(adapter);
		stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on the parallel order: position 2 in the list is stations.get(2).
				GlobalDatasYxt.setStation(getContext(), stations.get(position));
				Intent intent = new Intent(getContext(), YXTTabActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
		// The device's ANDROID_ID is the key the station request is made with.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		CloudClientYXT.doHttpRequest(this, ConstantYXT.GET_STATION, NetImplYxt.getInstance().requestGetStation(deviceId),
				null, new JSONResultHandler() {
					@Override
					public void onSuccess(String response) {
						stations = JSON.parseArray(response, YXTStation.class);
						// A null or empty reply becomes an empty list plus a toast, so the adapter
						// is left empty and there is nothing to tap.
						if (stations == null || stations.isEmpty()) {
							stations = new ArrayList<YXTStation>();
							showToast("暂无站点");
						}
						// Clearing before refilling keeps the names aligned with the new stations
						// list.
						adapter.clear();
						for (YXTStation station : stations) {
							adapter.add(station.getStationName());
						}
					}

					@Override
					public void onError(String errorMessage) {
						showToast(errorMessage);
					}
				});
	}

	@Override
	protected Context getContext() {
		return this;
	}
}
