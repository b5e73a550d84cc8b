/*
 * Robolectric tests of CommonUtils against the device id, meta-data and network state that
 * TestHost sets up. They cover the common parameter string's order and values, the fallback device
 * id, preference round trips and reverseEveryThird.
 */
package com.renlania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	@Test
	public void commonParamsCarryAppIdChannelAndNetwork() throws Exception {
		Application app = TestHost.setUp("Device42");
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		String params = CommonUtils.buildCommonParams(app);
		// The device id comes first and the network type last, with app id and channel in between.
		assertTrue(params, params.startsWith("device_id=Device42&"));
		assertTrue(params, params.contains("&app_id=4211&"));
		assertTrue(params, params.contains("&" + AppConfig.IDENTIFIER_KEY + "=store&"));
		assertTrue(params, params.endsWith("&net=wifi"));

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(CommonUtils.buildCommonParams(app).endsWith("&net=mobile"));
		// No active network at all must give "none", just as a disconnected one does.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(CommonUtils.buildCommonParams(app).endsWith("&net=none"));
	}

	@Test
	public void deviceIdFallsBackForMissingIdsAndIsLowerCased() throws Exception {
		// An empty id, "0" and fifteen zeros all count as missing and give the same fallback id.
		for (String missing : new String[] { "", "0", "000000000000000" }) {
			assertEquals("emulator0000000", CommonUtils.getDeviceId(TestHost.setUp(missing)));
		}
		// A real id is kept but lower-cased.
		assertEquals("35a8ff0c", CommonUtils.getDeviceId(TestHost.setUp("35A8FF0C")));
	}

	@Test
	public void preferenceIsReadBack() throws Exception {
		Application app = TestHost.setUp("Device42");
		// A key never set reads back as an empty string.
		assertEquals("", CommonUtils.getPrefString(app, "last_ad"));
		CommonUtils.setPref(app, "last_ad", "ad7");
		assertEquals("ad7", CommonUtils.getPrefString(app, "last_ad"));
		assertEquals("ad7", CommonUtils.getPref(app, "last_ad", "none"));
	}

	@Test
	public void reverseEveryThirdTakesEachThirdCharFromTheEnd() {
		// Takes the last char and then every third one going back: "abcdef" gives index 5 'f' and
		// index 2 'c'; "abcd" gives index 3 'd' and index 0 'a'.
		assertEquals("fc", CommonUtils.reverseEveryThird("abcdef"));
		assertEquals("da", CommonUtils.reverseEveryThird("abcd"));
	}
}
