/*
 * Polls camera frames on the main thread. Each frame is shown as the preview and passed to a zxing
 * reader. The first decoded text either goes back to the caller with result code 123 or opens in
 * WebViewActivity without a token. Polling runs only between onResume and onPause.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.welvonor.eopen.utils.RGBLuminanceSource;
import com.welvonor.eopen.webview.WebViewActivity;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code or bar code from the camera's frames with zxing. Started for a result (the
 * express screens), it answers result code 123 with "resultString"; otherwise it opens the scanned
 * address in a web page.
 */
public class MipcaActivityCapture extends BaseActivity {

	/**
	 * Milliseconds between decode attempts while frames yield nothing.
	 */
	private static final long FRAME_DELAY = 500;

	private ImageView preview_IV;
	private TextView status_TV;
	private final Handler handler = new Handler();
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean scanning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.top_tittle)).setText("扫一扫");
		findViewById(R.id.left_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		preview_IV = (ImageView) findViewById(R.id.preview_IV);
		status_TV = (TextView) findViewById(R.id.status_TV);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		// TRY_HARDER trades speed for accuracy; the reader keeps these hints for every later
		// decodeWithState call.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		scanning = true;
		// Runs the first attempt at once; the runnable reschedules each later one itself.
		scanFrame.run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		scanning = false;
		// Removing the queued post as well as clearing the flag stops the loop even when a post is
		// already waiting.
		handler.removeCallbacks(scanFrame);
	}

	private final Runnable scanFrame = new Runnable() {
		@Override
		public void run() {
			if (!scanning) {
				return;
			}
			Bitmap frame = standin.Camera.frame();
			if (frame != null) {
				preview_IV.setImageBitmap(frame);
				Result result = decode(frame);
				if (result != null) {
					handleDecode(result.getText());
					// Returning without posting again ends the loop after the first hit.
					return;
				}
			}
			status_TV.setText("将二维码/条码放入框内，即可自动扫描");
			handler.postDelayed(this, FRAME_DELAY);
		}
	};

	private Result decode(Bitmap frame) {
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(frame))));
		} catch (ReaderException e) {
			return null;
		} finally {
			// reset runs on success and failure alike, so each frame starts from a clean reader
			// state.
			reader.reset();
		}
	}

	private void handleDecode(String text) {
		scanning = false;
		// getCallingActivity is non-null only when this screen was started for a result.
		if (getCallingActivity() != null) {
			Intent data = new Intent();
			data.putExtra("resultString", text);
			setResult(123, data);
		} else {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", text);
			intent.putExtra("title", "扫一扫");
			intent.putExtra("is_need_token", false);
			startActivity(intent);
		}
		finish();
	}
}
