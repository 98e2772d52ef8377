/*
 * Wraps device features behind one Activity: ringtone playback, photo and video capture, viewing
 * video or text files, picking an image, and opening a URL in a browser. Capture and picker
 * results come back through the host activity's onActivityResult. Camera and video both use
 * request code 1 and the gallery uses 2, so the host needs more than the code to tell camera and
 * video results apart. The view intents use startActivity, which throws ActivityNotFoundException
 * when no app can handle them.
 */
package cn.yn.app.stats.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

// 手机调用类，包含对音频、视频摄像、打开应用程序等等
public class SystemCall {
	private Activity ac;
	private Context context;

	public SystemCall(Activity activity, Context c) {
		ac = activity;
		context = c;
	}

	/**
	 * r is a RingtoneManager type constant such as TYPE_NOTIFICATION. The completion listener
	 * releases the player after playback, and the catch releases it when setup fails.
	 */
	public void PlaySound(int r) {
		MediaPlayer mp = new MediaPlayer();
		mp.reset();
		try {
			Uri uri = RingtoneManager.getDefaultUri(r);
			mp.setDataSource(context, uri);
			mp.prepare();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
			mp.release();
		}

	}

	public void letCamera() {
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 1 is shared with letVideo.
		ac.startActivityForResult(imageCaptureIntent, 1);
	}

	public void letVideo() {
		Intent intentVideo = new Intent("android.media.action.VIDEO_CAPTURE");
		ac.startActivityForResult(intentVideo, 1);
	}
	//播放视频
	public void playVideo(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The string is parsed as a URI and sent with a fixed "video/mp4" type, so only apps that
		// accept that type are offered.
		Uri data = Uri.parse(filePath);
		intent.setDataAndType(data, "video/mp4");
		ac.startActivity(intent);
	}
	//读取文本
	public void openText(String filePath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri data = Uri.parse(filePath);
		intent.setDataAndType(data, "text/plain");
		ac.startActivity(intent);
	}
	//获得系统的相册
	public void getSysImageGroup() {
		Intent innerIntent = new Intent("android.intent.action.GET_CONTENT"); 
		innerIntent.setType("image/*");
		// A null title gives the system chooser its default heading.
		Intent wrapperIntent = Intent.createChooser(innerIntent, null); 
		// Request code 2 marks the gallery result in the host's onActivityResult.
		ac.startActivityForResult(wrapperIntent, 2);
	}

	public static String getMobileSDK() {
		// Returns the API level as a string, for example "19".
		return Build.VERSION.SDK;
	}
	
	// 获得系统中的浏览器打开请求页面
	public void letBrowser(String url){
		Intent intent=new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		ac.startActivity(intent);
	}
}
