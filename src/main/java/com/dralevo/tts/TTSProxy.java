/*
 * Wraps a speech engine in a proxy whose methods each copy a HashMap of named arguments into a
 * KrollDict and forward the values to the engine. Each method first checks that its required keys
 * are present and non-null and that the engine still exists. If a check fails it skips the engine
 * and returns a fallback: -1 for int results, false for booleans, and null or the text "null" for
 * strings. The engine is dropped only by a successful shutdown, after which every method returns
 * its fallback.
 */
package com.dralevo.tts;

import com.acapelagroup.android.tts.acattsandroid;

import java.util.HashMap;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;

public class TTSProxy extends KrollProxy {

	/**
	 * Engine instance shared by all methods; it becomes null only after shutdown returns 0.
	 */
	private acattsandroid iTTS;
	
	public TTSProxy() {
		super();
		
		// Built with a null argument when the proxy is constructed; every later call reuses this
		// instance.
		iTTS = new acattsandroid(null);
		
	}
	
	public boolean setLicense(HashMap args) {
		
		KrollDict argDict = new KrollDict(args);
		boolean ret = false;
		// All three keys must be present and non-null; otherwise nothing is sent to the engine and
		// false is returned.
		if (argDict.containsKeyAndNotNull("userId") && argDict.containsKeyAndNotNull("password") && argDict.containsKeyAndNotNull("license") && iTTS != null) {
			
			// Long.decode accepts decimal, 0x-prefixed hex or leading-zero octal text, and throws
			// NumberFormatException out of this method for anything else.
			long userId = Long.decode(argDict.getString("userId"));
			long password = Long.decode(argDict.getString("password"));
			String license = argDict.getString("license");
			iTTS.setLicense(userId, password, license);
			ret = true;
		}
		
		return ret;
	}
	
	public String[] getVoicesList(HashMap args) {
		
		KrollDict argDict = new KrollDict(args);
		String[] ret = null;
		if (argDict.containsKeyAndNotNull("voiceDirPaths") && iTTS != null) {
		    
		    String[] voiceDirPaths = argDict.getStringArray("voiceDirPaths");
			ret = iTTS.getVoicesList(voiceDirPaths);
		}
		
		return ret;
	}
	
	public int load(HashMap args) {
		
		KrollDict argDict = new KrollDict(args);
		int ret = -1;
		if (argDict.containsKeyAndNotNull("voice") && iTTS != null) {
		    
		    String voice = argDict.getString("voice");
			ret = iTTS.load(voice);
		}
		
		return ret;
	}
	
	public int speak(HashMap args) {
		
		KrollDict argDict = new KrollDict(args);
		int ret = -1;
		if (argDict.containsKeyAndNotNull("text") && iTTS != null) {
		    
		    String str = argDict.getString("text");
			ret = iTTS.speak(str);
		}
		
		return ret;
	}
	
	public int sysnthesizeToFile(HashMap args) {
		
		KrollDict argDict = new KrollDict(args);
		int ret = -1;
		if (argDict.containsKeyAndNotNull("text") && argDict.containsKeyAndNotNull("fileName") && iTTS != null) {
		    
		    String text = argDict.getString("text");
		    String fileName = argDict.getString("fileName");
			ret = iTTS.synthesizeToFile(text, fileName);
		}
		
		return ret;
	}
	
	public int queueText(HashMap args) {
		
		KrollDict argDict = new KrollDict(args);
		int ret = -1;
		if (argDict.containsKeyAndNotNull("text") && iTTS != null) {
		    
		    String text = argDict.getString("text");
			ret = iTTS.queueText(text);
		}
		
		return ret;
	}
	
	public int stop() {
		
		int ret = -1;
		if (iTTS != null) {
			ret = iTTS.stop();
		}
		
		return ret;
	}
	
	public int pause() {
		
		int ret = -1;
		if (iTTS != null) {
			ret = iTTS.pause();
		}
		
		return ret;
	}
	
	public int resume() {
		
		int ret = -1;
		if (iTTS != null) {
			ret = iTTS.resume();
		}
		
		return ret;
	}
	
	public boolean isSpeaking () {
		
		boolean ret = false;
		if (iTTS != null) {
			ret = iTTS.isSpeaking();
		}
		
		return ret;
	}
	
	public int setPitch(HashMap args) {
		
		KrollDict argDict = new KrollDict(args);
		int ret = -1;
		if (argDict.containsKeyAndNotNull("pitch") && iTTS != null) {
		    
		    // The value is parsed from its string form, so "1.2" gives 1.2f and non-numeric text
		    // throws NumberFormatException.
		    float pitch = Float.valueOf(argDict.getString("pitch")).floatValue();
			ret = iTTS.setPitch(pitch);
		}
		
		return ret;
	}
	
	
	public int setSpeechRate(HashMap args) {
		
		KrollDict argDict = new KrollDict(args);
		int ret = -1;
		if (argDict.containsKeyAndNotNull("speechRate") && iTTS != null) {
		    
		    float speechRate = Float.valueOf(argDict.getString("speechRate")).floatValue();
			ret = iTTS.setSpeechRate(speechRate);
		}
		
		return ret;
	}
	
	public String getLanguage() {
		
		// The fallback is the four-character string "null", unlike getVersion, which returns a
		// real null.
		String ret = "null";
		if (iTTS != null) {
			ret = iTTS.getLanguage();
		}
		
		return ret;
	}
	
	public int shutdown() {
		
		int ret = -1;
		if (iTTS != null) {
			ret = iTTS.shutdown();
			// The reference is cleared only when shutdown reports 0; on any other code it is kept,
			// so the next call is still forwarded to the engine.
			if (ret == 0) {
				iTTS = null;
			}
		}
		
		return ret;
	}
	
	public int getLastError() {
		
		int ret = -1;
		if (iTTS != null) {
			ret = iTTS.getLastError();
		}
		
		return ret;
	}
	
	public String getVersion() {
		
		String ret = null;
		if (iTTS != null) {
			ret = iTTS.getVersion();
		}
		
		return ret;
	}
}
