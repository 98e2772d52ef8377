/*
 * Home activity base that shows a toast and finishes when existSDcard reports no SD card, then
 * runs the parent onCreate.
 */
package cn.yn.app.stats.ui.base;

import android.os.Bundle;
import android.widget.Toast;

public class CustomHomeActivity extends CustomActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(!existSDcard()){
			Toast.makeText(getApplicationContext(), "请插入SD卡", Toast.LENGTH_SHORT).show();
			this.finish();
		}

		super.onCreate(savedInstanceState);
	}
}
