/*
 * Starts the Titanium application. It registers app metadata and an asset decryption hook, builds
 * a V8 runtime with seven native modules each bound to its bootstrap class, starts Kroll with that
 * runtime, and installs the stylesheet. After postOnCreate it runs the startup hooks of three
 * modules and records descriptive info for all seven modules with KrollModule. Custom-module
 * verification for the root activity is overridden with an empty body.
 */
package com.galrozo.mbs;

import bencoding.utterance.UtteranceBootstrap;
import bencoding.utterance.UtteranceModule;

import com.dralevo.sql.DmariesqlandroidBootstrap;
import com.dralevo.sql.DmariesqlandroidModule;
import com.dralevo.tts.TtsBootstrap;
import com.sofisoftwarellc.licensing.LicensingBootstrap;
import com.sofisoftwarellc.licensing.LicensingModule;
import com.elnerio.ti.ZoozandroidmoduleBootstrap;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

import ti.compression.CompressionBootstrap;
import ti.paint.PaintBootstrap;

public final class BibleStudyApplication extends TiApplication
{
	private static final String TAG = "BibleStudyApplication";

	@Override
	public void onCreate() {
		// Base TiApplication setup runs first, and appInfo and stylesheet assigned below are
		// inherited fields.
		super.onCreate();

		// Assigned before postAppInfo so that call sees this app's metadata.
		appInfo = new BibleStudyAppInfo(this);
		postAppInfo();
		// Set before KrollRuntime.init, so the decryption hook is already in place when the
		// runtime starts.
		KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());

		// Each addExternalModule call maps a module id to the bootstrap class that binds it, and
		// all seven are added before KrollRuntime.init receives the runtime.
		final V8Runtime v8Runtime = new V8Runtime();
		v8Runtime.addExternalModule("com.dralevo.sql", DmariesqlandroidBootstrap.class);
		v8Runtime.addExternalModule("com.elnerio.ti", ZoozandroidmoduleBootstrap.class);
		v8Runtime.addExternalModule("com.sofisoftwarellc.licensing", LicensingBootstrap.class);
		v8Runtime.addExternalModule("ti.paint", PaintBootstrap.class);
		v8Runtime.addExternalModule("com.dralevo.tts", TtsBootstrap.class);
		v8Runtime.addExternalModule("ti.compression", CompressionBootstrap.class);
		v8Runtime.addExternalModule("bencoding.utterance", UtteranceBootstrap.class);

		KrollRuntime.init(this, v8Runtime);
		stylesheet = new ApplicationStylesheet();

		// Called only after the runtime and stylesheet exist. The module hooks and info
		// registrations below follow it.
		postOnCreate();


		// Only the sql, licensing and utterance modules get an onAppCreate hook here, each run
		// next to its own info entry.
		DmariesqlandroidModule.onAppCreate(this);


		KrollModule.addCustomModuleInfo(new KrollModuleInfo("dmariesqlandroid", "com.dralevo.sql", "9c7888b0-3dc1-4a1b-a2d6-f9912ce4b10b", "2.5.2", "My module", "Example Partner Inc", "Properietry", "Copyright Example Partner Inc, all rights reserved."));

		KrollModule.addCustomModuleInfo(new KrollModuleInfo("zoozandroidmodule", "com.elnerio.ti", "aac4c14c-7234-45f7-8434-eae61c7d6639", "1.5.0", "ZooZ Android Module", "ZooZ", "Specify your license", "Copyright (c) 2012 ZooZ"));

		LicensingModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("licensing", "com.sofisoftwarellc.licensing", "23d1612e-5ba4-4516-b46e-825802eac093", "1.0", "Google Play Licensing", "Sofi Software LLC", "Licensed per developer seat", "Copyright (c) 2012 by Sofi Software LLC"));

		KrollModule.addCustomModuleInfo(new KrollModuleInfo("paint", "ti.paint", "de06ebe1-4ab9-44da-85e4-7409b24190eb", "2.0.2", "Provides a paint surface user interface view.", "Alex Example", "Appcelerator Commercial License", "Copyright (c) 2010-2011 by Appcelerator, Inc."));

		KrollModule.addCustomModuleInfo(new KrollModuleInfo("tts", "com.dralevo.tts", "9fbf11f2-316b-4467-8fb0-95d8c972b3b9", "2.1", "Acapela TTS (Text to Speech) Interface for Titanium Android", "Your Name", "Proprietary", "Copyright (c) 2012 by Example Partner Inc, all rights reserved."));

		KrollModule.addCustomModuleInfo(new KrollModuleInfo("compression", "ti.compression", "c129f5f7-ace8-4cca-be47-b226f8b29f78", "2.0.3", "Lets you zip and unzip files.", "Sam Example", "Apache License, Version 2.0", "Copyright (c) 2010-2013 by Appcelerator, Inc."));

		UtteranceModule.onAppCreate(this);

		KrollModule.addCustomModuleInfo(new KrollModuleInfo("utterance", "bencoding.utterance", "9e866641-584f-4790-b3a0-4a85ff81e25b", "0.1", "Android Text to Speech for Titanium Mobile", "Chris Example", "Apache 2.0", "Copyright (c) 2014 by Chris Example(bencoding)"));

	}

	
	/**
	 * With the empty body, launching the root activity performs no check of these custom modules.
	 */
	@Override
	public void verifyCustomModules(TiRootActivity rootActivity) {
	}
	
}
