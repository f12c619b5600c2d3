/*
 * Reads the app-private file PyramidStore in full and hands its bytes back to the starting
 * activity as the byte-array extra rs_data with RESULT_OK, then closes itself without showing any
 * content.
 */
package com.obvora.pyramid.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class Data extends Activity {

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		try {
			FileInputStream f = openFileInput("PyramidStore");
			try {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				byte[] b = new byte[512];
				int n;
				// read may fill fewer than 512 bytes, so only n bytes are copied each pass; -1
				// marks the end of the file.
				while ((n = f.read(b, 0, b.length)) != -1)
					bo.write(b, 0, n);
				
				byte[] data = bo.toByteArray();
				Intent intent = new Intent();
				intent.putExtra("rs_data", data);
				setResult(RESULT_OK, intent);
				finish();
			}
			finally {
				f.close();
			}
		}
		catch (IOException e) {
			// No store yet, or it can't be read: the caller gets RESULT_CANCELED and no data.
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
