package cn.com.ixvozo.shopping.yunxiaotong.nim.location.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import cn.com.ixvozo.shopping.yunxiaotong.nim.location.model.NimLocation;

import java.io.IOException;
import java.util.List;

/**
 * Location updates for a screen: while active, every fix from the device's enabled location
 * providers (GPS, network) is looked up for its address (on a worker thread) and reported to the listener on the
 * main thread. Without location permission one fix without coordinates is reported.
 */
public class NimLocationManager implements LocationListener {

	public interface NimLocationListener {
		void onLocationChanged(NimLocation location);
	}

	private final Context context;
	private final NimLocationListener listener;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean active;

	public NimLocationManager(Context context, NimLocationListener listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Starts updates; the last known fix, if any, is reported at once. */
	public void activate() {
		active = true;
		try {
			Location last = null;
			for (String provider : manager.getProviders(true)) {
				if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					continue; // it only repeats the other providers' fixes
				}
				manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
				Location known = manager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			}
			if (last != null) {
				onLocationChanged(last);
			}
		} catch (SecurityException e) {
			report(new NimLocation());
		}
	}

	/** Stops updates; fixes still being looked up are dropped. */
	public void deactive() {
		active = false;
		manager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(final Location location) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				report(new NimLocation(location.getLatitude(), location.getLongitude(), addressOf(location)));
			}
		}).start();
	}

	private void report(final NimLocation location) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (active) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	private String addressOf(Location location) {
		if (!Geocoder.isPresent()) {
			return "";
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return "";
			}
			StringBuilder text = new StringBuilder();
			for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++) {
				text.append(found.get(0).getAddressLine(i));
			}
			return text.toString();
		} catch (IOException e) {
			return "";
		}
	}
}
