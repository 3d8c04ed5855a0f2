/*
 * Builds the 360 pay supporter with itself as the response target, and takes the channel from the
 * first entry of data when data is given. handlePlatformResponse answers request 160 here with a
 * device-info text and passes every other response on to the shared helper.
 */
package com.valroza.support;

import android.content.Context;
import android.util.Log;

import com.valroza.support.paysdk.ValroZaSupport360PaySDK;
import com.valroza.thirdparty.join.ThirdpartyHandler;
import com.valroza.thirdparty.join.ThirdpartyHelper;
import com.valroza.thirdparty.join.ThirdpartyResponse;
import com.valroza.thirdparty.join.ThirdpartySupporter;

public class ThirdpartyResponseSupporter implements ThirdpartyResponse {
	String channel = "jar-world";
	
	public ThirdpartyResponseSupporter(Context context, ThirdpartyHandler thirdpartyHandler, ThirdpartyHelper thirdpartyHelper, String[] data) {
		// When data is null, channel keeps its default value.
		if (data != null) {
			channel = data[0];
		}
		ValroZaSupport360PaySDK supporter = new ValroZaSupport360PaySDK();
		if (data == null) {
			// A null data array is swapped for an empty one so create always receives an array.
			data = new String[0];
		}
		supporter.create(context, this, thirdpartyHandler, thirdpartyHelper, data);
	}

	@Override
	public void handlePlatformResponse(int requestID, String pText, int pNumber) {
		switch (requestID) {
		case 160:
			requestPlatformExtras();
			break;
		default:
			if (ThirdpartySupporter.getThirdpartyHelper() != null) {
				ThirdpartySupporter.getThirdpartyHelper().thirdpartyPlatformResponse(requestID, pText, pNumber);
			}
			break;
		}
	}

	public void requestPlatformExtras() {
		// These defaults let the extras text still be built when no helper is set; only version[1]
		// and version[2] are read.
		String IMEI = "", version[] = {"", "", ""}, pixels = "";
		if (ThirdpartySupporter.getThirdpartyHelper() != null) {
			IMEI = ThirdpartySupporter.getThirdpartyHelper().getIMEI();
			version = ThirdpartySupporter.getThirdpartyHelper().getVersion();
			pixels = ThirdpartySupporter.getThirdpartyHelper().getDisplayMetrics();
		}
		
		// Eight CRLF-terminated lines in a fixed order: "360" twice, "Android", IMEI, version[2],
		// pixels, version[1], then a fixed marker.
		String extras = "360" + "\r\n";
		extras += "360" + "\r\n";
		extras += "Android" + "\r\n";
		extras += IMEI + "\r\n";
		extras += version[2] + "\r\n";
		extras += pixels + "\r\n";
		extras += version[1] + "\r\n";
		extras += "AndroidMacNil" + "\r\n";
		// replaceAll treats " " as a regex, which here matches each literal space, so "1080 x
		// 1920" becomes "1080&nbsp;x&nbsp;1920".
		extras = extras.replaceAll(" ", "&nbsp;");
		
		Log.i("extras : ", extras);
		if (ThirdpartySupporter.getThirdpartyHelper() != null) {
			// The reply goes out under the same id 160 that triggered it.
			ThirdpartySupporter.getThirdpartyHelper().thirdpartyPlatformResponse(160, extras, 0);
		}
	}
}
