package com.ixrerex.netswipe.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.util.BroadcastDispatcher;
import com.ixrerex.netswipe.server.CardReadingServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The scan screen's example: starts ScanCardActivity with the card-reading stand-in server on
 * loopback, feeds it camera frames made from the image given with -Dimage=FILE (scaled to the
 * preview), and prints the card-detected broadcast's extras and the activity's result.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanCard
{
	static final String CARD = "com.ixrerex.sdk.ACTION_SCANNING_CARD_DETECTED";

	@Test
	public void scan() throws Exception
	{
		// start(null, null) serves plain HTTP and returns the server's address.
		CardReadingServer server = new CardReadingServer("token", "secret");
		ScanCardActivity activity = start(server.start(null, null));
		List<Intent> heard = listen(activity);
		BufferedImage image = ImageIO.read(new File(System.getProperty("image")));
		// Scaled to the preview size, so the NV21 frame has the preview's dimensions.
		BufferedImage scaled = new BufferedImage(activity.previewSize.width, activity.previewSize.height, BufferedImage.TYPE_INT_RGB);
		scaled.createGraphics().drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
		byte[] frame = nv21(scaled.getRGB(0, 0, scaled.getWidth(), scaled.getHeight(), null, 0, scaled.getWidth()), scaled.getWidth(), scaled.getHeight());
		// At most ten frames, stopping at the first broadcast.
		for (int i = 0; i < 10 && heard.isEmpty(); i++) {
			// Each feed gets its own copy, so every feed starts from the same pixels.
			feed(activity, frame.clone());
		}
		for (Intent intent : heard) {
			System.out.println("Broadcast " + intent.getAction() + ":");
			for (String key : intent.getExtras().keySet()) {
				Object value = intent.getExtras().get(key);
				// Byte arrays print only as their length.
				System.out.println("  " + key + " = " + (value instanceof byte[] ? ((byte[]) value).length + " bytes" : value));
			}
		}
		if (heard.isEmpty()) {
			System.out.println("No card detected (last detection state " + activity.lastDetectionState + " edges)");
		} else {
			// A result comes only after a card was found, once the remote reading finishes.
			finish(activity);
			Intent result = shadowOf(activity).getResultIntent();
			System.out.println("Result code " + shadowOf(activity).getResultCode() + ":");
			// A null result intent prints no extras.
			for (String key : result == null ? new ArrayList<String>() : result.getExtras().keySet()) {
				Object value = result.getExtras().get(key);
				System.out.println("  " + key + " = " + (value instanceof NetswipeCardInformation ? "card " + ((NetswipeCardInformation) value).getCardNumber()
					+ ", expiry " + ((NetswipeCardInformation) value).getExpiryDateMonth() + "/" + ((NetswipeCardInformation) value).getExpiryDateYear() : value));
			}
		}
		server.stop();
	}

	/** Starts the scan screen for the given server and creates its preview surface. */
	static ScanCardActivity start(String server)
	{
		Intent intent = new Intent().putExtra(ScanCardActivity.EXTRA_SERVER_ADDRESS, server).putExtra(ScanCardActivity.EXTRA_MERCHANT_API_TOKEN, "token")
			.putExtra(ScanCardActivity.EXTRA_MERCHANT_API_SECRET, "secret").putExtra(ScanCardActivity.EXTRA_EXPIRY_REQUIRED, true);
		ScanCardActivity activity = Robolectric.buildActivity(ScanCardActivity.class, intent).setup().get();
		// The surface callback is invoked by hand; idle then runs the work it posts.
		activity.surfaceCreated(activity.previewView.getHolder());
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Collects the card-detected broadcasts. */
	static List<Intent> listen(Context context)
	{
		List<Intent> heard = new ArrayList<>();
		BroadcastDispatcher.getInstance(context).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				heard.add(intent);
			}
		}, new IntentFilter(CARD));
		return heard;
	}

	/** Hands the camera's preview callback a frame, as the camera does, past the callback's 7 ms throttle. */
	static void feed(ScanCardActivity activity, byte[] frame)
	{
		// Waits until at least 8 ms have passed since the last frame, so the next frame gets past
		// the 7 ms throttle.
		while (System.currentTimeMillis() - activity.lastFrameTime < 8) {
			Thread.yield();
		}
		shadowOf(ScanCardActivity.camera).invokePreviewCallback(frame);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (up to 20 s) for the remote reading to finish the activity. */
	static void finish(ScanCardActivity activity) throws InterruptedException
	{
		// Idles the looper every 50 ms so results posted from other threads run; returns after 20
		// s even if the activity is not finishing, so callers must check the outcome.
		for (long end = System.currentTimeMillis() + 20000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** NV21 of ARGB pixels: a Y plane, then V and U for each 2x2 block. */
	static byte[] nv21(int[] argb, int w, int h)
	{
		// Y takes w*h bytes and the interleaved VU plane w*h/2, so w and h should be even. For 4x4
		// that is 24 bytes with chroma from index 16, and pixel (2,2) writes V at 16 + 1*4 + 2 =
		// 22 and U at 23.
		byte[] out = new byte[w * h * 3 / 2];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int c = argb[j * w + i], r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
				// BT.601 full-range luma; the cast keeps the low 8 bits, which are read back as
				// unsigned.
				out[j * w + i] = (byte) (0.299 * r + 0.587 * g + 0.114 * b);
				// Chroma comes from the top-left pixel of each 2x2 block, not from an average.
				if (j % 2 == 0 && i % 2 == 0) {
					int uv = w * h + j / 2 * w + i;
					// V comes before U, in NV21 order; white gives 128 for both.
					out[uv] = (byte) (128 + 0.5 * r - 0.4187 * g - 0.0813 * b);
					out[uv + 1] = (byte) (128 - 0.1687 * r - 0.3313 * g + 0.5 * b);
				}
			}
		}
		return out;
	}
}
