// Stand-in for the bootstrap of the utterance module (outside code): its native part can't be had,
// and the runtime stand-in does not call bootstrap().
package bencoding.utterance;

import org.appcelerator.kroll.KrollExternalModule;

public class UtteranceBootstrap implements KrollExternalModule
{
	@Override
	public void bootstrap()
	{
	}
}
