package cn.com.ixvozo.shopping.yunxiaotong.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

/** 一键分享: collects the share settings and shows the platform grid. */
public class OnekeyShare {
	private final ArrayList<CustomerLogo> customers = new ArrayList<CustomerLogo>();
	private ShareContentCustomizeCallback customizeCallback;

	/** Adds an extra cell to the grid; clicking it calls the listener instead of sharing. */
	public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
		CustomerLogo customer = new CustomerLogo();
		customer.logo = logo;
		customer.label = label;
		customer.listener = listener;
		customers.add(customer);
	}

	/** The callback fills the share params for the platform the user picks. */
	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(Context context) {
		new OnekeyShareThemeImpl(context, customers, customizeCallback).show();
	}
}
