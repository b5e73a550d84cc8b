package com.renlania;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.io.File;

import org.robolectric.RuntimeEnvironment;

/** Does the host app's part for the tests: permissions, device id, meta-data, and the stand-in ad server. */
final class TestHost {

	/**
	 * Defaults to 8080, the same port as the SDK's default server address.
	 */
	static final String PORT = System.getProperty("adserver.port", "8080");
	static final File SERVED = new File("target/served");

	static Application setUp(String deviceId) throws Exception {
		// A system property marks the server as started because it is shared across the whole JVM,
		// so the server starts only once over all tests.
		synchronized (System.class) {
			if (System.getProperty("adserver.running") == null) {
				SERVED.mkdirs();
				Class.forName("AdServer").getMethod("main", String[].class).invoke(null, (Object) new String[] { PORT, SERVED.getPath() });
				System.setProperty("adserver.running", "true");
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted so that the device id set next can be read.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
		Bundle metaData = new Bundle();
		metaData.putInt("RENLANIA_APP_ID", 4211);
		metaData.putString("RENLANIA_CHANNEL", "store");
		// Puts the app id (as an int) and the channel into the manifest meta-data that AppConfig
		// reads.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		return app;
	}
}
