// Stand-in for the speech engine that TTSProxy drives, which can't be had here. It keeps no licence
// key and hands speech on to Android's own TextToSpeech, which also keeps the pitch and rate.
// A voice is a folder inside one of the folders given to getVoicesList, named by its language tag,
// an underscore and a name (e.g. voices/en-US_anna); getVoicesList gives the voices' paths, load
// takes one and sets its language on TextToSpeech, getLanguage gives the loaded voice's tag.
// Results: 0 ok, -1 TextToSpeech failed, -2 no such voice, -3 the voice's language is not
// available, -4 text or file name missing. pause stops and keeps the texts not yet spoken; resume
// queues them again from their start.
package com.acapelagroup.android.tts;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class acattsandroid
{
	private static final Pattern VOICE = Pattern.compile("([A-Za-z]{2,3}(?:-[A-Za-z0-9]+)*)_.+");

	private final TextToSpeech tts;
	private final Map<String, String> unspoken = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private final List<String> paused = new ArrayList<String>();
	private int utterances;
	private volatile int lastError;
	private File voice;

	/**
	 * Without a context the application's own is used.
	 */
	public acattsandroid(Context context)
	{
		tts = new TextToSpeech(context != null ? context : ActivityThread.currentApplication(), status -> {
			if (status != TextToSpeech.SUCCESS) {
				lastError = -1;
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener()
		{
			@Override
			public void onStart(String utteranceId)
			{
			}

			@Override
			public void onDone(String utteranceId)
			{
				unspoken.remove(utteranceId);
			}

			@Override
			public void onError(String utteranceId)
			{
				unspoken.remove(utteranceId);
			}
		});
	}

	/**
	 * TextToSpeech needs no licence: the values are taken and nothing is kept.
	 */
	public void setLicense(long userId, long password, String license)
	{
	}

	public String[] getVoicesList(String[] voiceDirPaths)
	{
		List<String> voices = new ArrayList<String>();
		for (String dirPath : voiceDirPaths) {
			File[] files = new File(dirPath).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (tag(files[i]) != null) {
					voices.add(files[i].getPath());
				}
			}
		}
		Collections.sort(voices);
		return voices.toArray(new String[0]);
	}

	public int load(String voicePath)
	{
		File folder = new File(voicePath);
		String tag = tag(folder);
		if (tag == null) {
			return fail(-2);
		}
		if (tts.setLanguage(Locale.forLanguageTag(tag)) < TextToSpeech.LANG_AVAILABLE) {
			return fail(-3);
		}
		voice = folder;
		return 0;
	}

	public int speak(String text)
	{
		unspoken.clear();
		paused.clear();
		return say(text, TextToSpeech.QUEUE_FLUSH);
	}

	public int queueText(String text)
	{
		return say(text, TextToSpeech.QUEUE_ADD);
	}

	public int synthesizeToFile(String text, String fileName)
	{
		if (text == null || fileName == null) {
			return fail(-4);
		}
		return result(tts.synthesizeToFile(text, null, new File(fileName), "file" + ++utterances));
	}

	public int stop()
	{
		unspoken.clear();
		paused.clear();
		return result(tts.stop());
	}

	public int pause()
	{
		synchronized (unspoken) {
			paused.addAll(unspoken.values());
			unspoken.clear();
		}
		return result(tts.stop());
	}

	public int resume()
	{
		List<String> texts = new ArrayList<String>(paused);
		paused.clear();
		int ret = 0;
		for (String text : texts) {
			if (queueText(text) != 0) {
				ret = lastError;
			}
		}
		return ret;
	}

	public boolean isSpeaking()
	{
		return tts.isSpeaking();
	}

	public int setPitch(float pitch)
	{
		return result(tts.setPitch(pitch));
	}

	public int setSpeechRate(float speechRate)
	{
		return result(tts.setSpeechRate(speechRate));
	}

	/**
	 * The loaded voice's language tag; null before a voice is loaded.
	 */
	public String getLanguage()
	{
		return voice == null ? null : tag(voice);
	}

	public int shutdown()
	{
		tts.shutdown();
		return 0;
	}

	/**
	 * The code of the last call that failed; 0 while none has.
	 */
	public int getLastError()
	{
		return lastError;
	}

	public String getVersion()
	{
		return "Android TextToSpeech, API " + Build.VERSION.SDK_INT;
	}

	private int say(String text, int queueMode)
	{
		String utteranceId = "text" + ++utterances;
		unspoken.put(utteranceId, text);
		if (tts.speak(text, queueMode, null, utteranceId) != TextToSpeech.SUCCESS) {
			unspoken.remove(utteranceId);
			return fail(-1);
		}
		return 0;
	}

	private int result(int code)
	{
		return code == TextToSpeech.SUCCESS ? 0 : fail(-1);
	}

	private int fail(int code)
	{
		lastError = code;
		return code;
	}

	/**
	 * The language tag of a voice folder; null for anything else.
	 */
	private static String tag(File folder)
	{
		Matcher name = VOICE.matcher(folder.getName());
		return folder.isDirectory() && name.matches() ? name.group(1) : null;
	}
}
