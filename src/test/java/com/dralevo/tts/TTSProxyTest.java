/*
 * Exercises TTSProxy against Robolectric's TextToSpeech shadow in three tests. The first runs the
 * full path: licence, voice folder discovery, loading, speaking, queueing and synthesis to a file.
 * The second checks the -1, false, null or "null" result each call gives once the proxy is shut
 * down. The third checks the -1 or null result from argument maps that lack a needed key.
 * Arguments are passed as raw HashMaps built by args, so each test shows which keys a call reads.
 */
package com.dralevo.tts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TTSProxyTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Builds an argument map from alternating keys and values, so args("text", "Hi") gives
	 * {text=Hi}. An odd count throws ArrayIndexOutOfBoundsException on the last key, and a
	 * repeated key keeps its later value.
	 */
	static HashMap args(Object... keysAndValues)
	{
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@Test
	public void speaksWithAVoiceLoadedFromAFolder() throws Exception
	{
		// Only en-US_anna is expected back from getVoicesList, so the sibling notes folder checks
		// that other folders in the same parent are left out.
		File voice = temp.newFolder("voices", "en-US_anna");
		temp.newFolder("voices", "notes");
		// The locale is registered with the shadow as available, so loading the en-US voice can
		// succeed.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		TTSProxy tts = new TTSProxy();
		assertTrue(tts.setLicense(args("userId", "123", "password", "0x1F", "license", "key")));

		// voiceDirPaths takes an Object array of parent folders, and the result is each voice
		// folder's full path.
		String[] voices = tts.getVoicesList(args("voiceDirPaths", new Object[] {voice.getParent()}));
		assertEquals(Arrays.asList(voice.getPath()), Arrays.asList(voices));
		assertEquals(0, tts.load(args("voice", voices[0])));
		assertEquals("en-US", tts.getLanguage());
		assertEquals(0, tts.speak(args("text", "Hello")));
		// The shadow engine is read after speak: speak flushes the queue, queueText adds to it,
		// and both texts are kept in order.
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals(TextToSpeech.QUEUE_FLUSH, engine.getQueueMode());
		assertEquals(0, tts.queueText(args("text", "again")));
		assertEquals(TextToSpeech.QUEUE_ADD, engine.getQueueMode());
		assertEquals(Arrays.asList("Hello", "again"), engine.getSpokenTextList());

		File file = new File(temp.getRoot(), "out.wav");
		assertEquals(0, tts.sysnthesizeToFile(args("text", "Saved", "fileName", file.getPath())));
		// The shadow writes the text into the file, so reading it back and trimming shows the
		// synthesis reached the given fileName.
		assertEquals("Saved", new String(Files.readAllBytes(file.toPath())).trim());
		assertEquals(0, tts.getLastError());
	}

	@Test
	public void everyCallFallsBackAfterShutdown()
	{
		TTSProxy tts = new TTSProxy();
		// The first shutdown returns 0 and reaches the engine; every later call, including a
		// second shutdown, returns its failure value.
		assertEquals(0, tts.shutdown());
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());

		assertEquals(-1, tts.shutdown());
		assertFalse(tts.setLicense(args("userId", "1", "password", "2", "license", "key")));
		assertNull(tts.getVoicesList(args("voiceDirPaths", new Object[] {"/"})));
		HashMap text = args("text", "hi", "voice", "/", "pitch", "1", "speechRate", "1");
		// The array initializer runs the calls in order, from load first to getLastError last.
		for (int code : new int[] {tts.load(text), tts.speak(text), tts.sysnthesizeToFile(text), tts.queueText(text),
			tts.stop(), tts.pause(), tts.resume(), tts.setPitch(text), tts.setSpeechRate(text), tts.getLastError()}) {
			assertEquals(-1, code);
		}
		assertFalse(tts.isSpeaking());
		assertEquals("null", tts.getLanguage());
		assertNull(tts.getVersion());
	}

	@Test
	public void missingKeysStopBeforeTheEngine()
	{
		TTSProxy tts = new TTSProxy();
		// Each call gets a map lacking a key it needs: license, voiceDirPaths, text (present but
		// null), voice, fileName, pitch or speechRate.
		assertFalse(tts.setLicense(args("userId", "1", "password", "2")));
		assertNull(tts.getVoicesList(args()));
		for (int code : new int[] {tts.load(args()), tts.speak(args("text", null)), tts.sysnthesizeToFile(args()),
			tts.queueText(args()), tts.setPitch(args()), tts.setSpeechRate(args())}) {
			assertEquals(-1, code);
		}
		// synthesis needs both text and fileName
		assertEquals(-1, tts.sysnthesizeToFile(args("text", "hi")));
		// A pitch that is present but not numeric is not caught, so the parsing exception reaches
		// the caller.
		assertThrows(NumberFormatException.class, () -> tts.setPitch(args("pitch", "high")));
	}
}
