/*
 * Tests the card scan screen by feeding its camera preview callback synthetic NV21 frames through
 * the ScanCard helpers. A card frame must be broadcast once and then read remotely into the
 * activity result, while a blank frame must only ask for the next buffer. Other tests cover
 * autofocus throttling, orientation changes, the polling callback's outcomes and the NV21 round
 * trip. The activity's static camera and its package-visible fields are read and set directly to
 * reach these states.
 */
package com.ixrerex.netswipe.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.OcrResultStatus;
import com.ixrerex.netswipe.server.CardReadingServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ScanCardTest
{
	/**
	 * Frame width and height: frame builds W*H pixels, and nv21 turns them into W*H*3/2 bytes,
	 * 460800 here.
	 */
	static final int W = 640, H = 480;

	/** A preview frame: dark, with (if card) a white card filling the guide and a QR code holding a card number. */
	static byte[] frame(boolean card) throws Exception
	{
		int[] px = new int[W * H];
		// The QR payload is the exact string the final assertion compares against the card number
		// and expiry read back.
		BitMatrix qr = new QRCodeWriter().encode("4111111111111111 12/27", BarcodeFormat.QR_CODE, 200, 200);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// The card rectangle is 512x324, inset 64 from the left and right and 78 from the
				// top and bottom; the 200x200 QR sits inside it at 220,140, with its dark modules
				// drawn in the background grey.
				boolean inCard = card && x >= 64 && x < 576 && y >= 78 && y < 402;
				boolean dot = inCard && x >= 220 && x < 420 && y >= 140 && y < 340 && qr.get(x - 220, y - 140);
				px[y * W + x] = inCard && !dot ? 0xFFF0F0F0 : 0xFF202020;
			}
		}
		return ScanCard.nv21(px, W, H);
	}

	@Test
	public void cardFrameIsBroadcastAndReadIntoTheResult() throws Exception
	{
		CardReadingServer server = new CardReadingServer("token", "secret");
		ScanCardActivity activity = ScanCard.start(server.start(null, null));
		List<Intent> heard = ScanCard.listen(activity);
		// Two card frames must give exactly one broadcast, whose extras carry the frame image
		// (over 1000 bytes) and the landscape mode.
		ScanCard.feed(activity, frame(true));
		ScanCard.feed(activity, frame(true));
		assertEquals(1, heard.size());
		Intent intent = heard.get(0);
		assertTrue(intent.getByteArrayExtra("com.ixrerex.sdk.DATA_SCANNING_CARD_DETECTED").length > 1000);
		assertEquals("landscape", intent.getStringExtra("com.ixrerex.sdk.DATA_SCANNING_ORIENTATION_MODE"));
		// finish runs the main looper until the remote reading finishes the activity, so the
		// server is stopped only after the result is set.
		ScanCard.finish(activity);
		server.stop();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		NetswipeCardInformation info = shadowOf(activity).getResultIntent().getParcelableExtra(ScanCardActivity.EXTRA_CARD_INFORMATION);
		assertEquals("4111111111111111 12/27", info.getCardNumber() + " " + info.getExpiryDateMonth() + "/" + info.getExpiryDateYear());
	}

	@Test
	public void frameWithoutCardAsksForTheNextAndBroadcastsNothing() throws Exception
	{
		// An address with no card-reading server behind it; these tests check only what the
		// activity does locally.
		ScanCardActivity activity = ScanCard.start("http://127.0.0.1:1");
		List<Intent> heard = ScanCard.listen(activity);
		// Each frame handed back to the camera adds a callback buffer, so the list's growth counts
		// how many next frames were asked for.
		List<byte[]> asked = shadowOf(ScanCardActivity.camera).getAddedCallbackBuffers();
		int before = asked.size();
		for (int i = 0; i < 3; i++) {
			ScanCard.feed(activity, frame(false));
		}
		// A W-byte buffer is far shorter than a frame, yet it must also end with exactly one new
		// buffer and no exception.
		ScanCard.feed(activity, new byte[W]);
		assertEquals(before + 4, asked.size());
		assertTrue(heard.isEmpty());
		assertFalse(activity.cardFound);
	}

	@Test
	public void autofocusIsAskedAtMostOnceASecondAndItsEndRestartsTheFrames() throws Exception
	{
		ScanCardActivity activity = ScanCard.start("http://127.0.0.1:1");
		ShadowCamera camera = shadowOf(ScanCardActivity.camera);
		ScanCard.feed(activity, frame(false));
		// The first frame asks for autofocus, and the autofocus callback then adds a buffer,
		// restarting the frames.
		assertTrue(camera.hasRequestedAutoFocus());
		int asked = camera.getAddedCallbackBuffers().size();
		camera.invokeAutoFocusCallback(true, ScanCardActivity.camera);
		assertEquals(asked + 1, camera.getAddedCallbackBuffers().size());
		ScanCard.feed(activity, frame(false));
		assertFalse(camera.hasRequestedAutoFocus());
		// Moving the last autofocus time a second back makes the next frame ask again, so the
		// one-second gap is measured from this field.
		activity.lastAutoFocusTime -= 1000;
		ScanCard.feed(activity, frame(false));
		assertTrue(camera.hasRequestedAutoFocus());
	}

	@Test
	public void orientationChangePostsARotationOnlyOnEnteringANewOrientation()
	{
		ScanCardActivity activity = ScanCard.start("http://127.0.0.1:1");
		// 10 degrees maps to portrait and posts the rotation, so the looper is busy until run;
		// afterwards the camera display is at 90.
		activity.orientationListener.onOrientationChanged(10);
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(90, shadowOf(ScanCardActivity.camera).getDisplayOrientation());
		// 30 stays in portrait and -1 (orientation unknown) is ignored, so nothing is posted; 260
		// then enters landscape and sets the camera back to 0.
		activity.orientationListener.onOrientationChanged(30);
		activity.orientationListener.onOrientationChanged(-1);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		activity.orientationListener.onOrientationChanged(260);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(0, shadowOf(ScanCardActivity.camera).getDisplayOrientation());
	}

	@Test
	public void pollingEndsInTheResultOrAnError()
	{
		ScanCardActivity activity = ScanCard.start("http://127.0.0.1:1");
		// Set directly so the polling callbacks are handled as if a card had been detected.
		activity.cardDetected = true;
		NetswipeCardInformation card = new NetswipeCardInformation(0);
		// PENDING shows no dialog; NOT_READABLE shows an error dialog naming the status and leaves
		// the activity open; OK with a card number sets RESULT_OK and finishes.
		activity.onPollingProgress(1, OcrResultStatus.PENDING, card, "r", false);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.onPollingProgress(3, OcrResultStatus.NOT_READABLE, card, "r", false);
		assertEquals("The card could not be read (NOT_READABLE)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(activity.isFinishing());
		card.setCardNumber("4111111111111111");
		activity.onPollingProgress(4, OcrResultStatus.OK, card, "r", false);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nv21ConversionGivesTheRightColours()
	{
		// 4x4 pixels: red, green, blue and white quarters of 2x2 (one chroma sample each).
		int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF};
		int[] px = new int[16];
		for (int i = 0; i < 16; i++) {
			// For i in the 4x4 grid, i/8 picks the top or bottom half and (i%4)/2 picks the left
			// or right half, so pixel 5 (row 1, column 1) is red and pixel 10 (row 2, column 2) is
			// white.
			px[i] = colours[(i / 8) * 2 + (i % 4) / 2];
		}
		int[] back = ScanCardActivity.convertYUV420_NV21toRGB8888(ScanCard.nv21(px, 4, 4), 4, 4);
		for (int i = 0; i < 16; i++) {
			for (int shift = 0; shift < 32; shift += 8) {
				// Every byte, alpha included, must come back within 3 of the original, allowing
				// for rounding in both conversions.
				assertEquals((px[i] >>> shift) & 255, (back[i] >>> shift) & 255, 3);
			}
		}
	}
}
