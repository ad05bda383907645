// Stand-in for the bootstrap of the compression module (outside code): its native part can't be had,
// and the runtime stand-in does not call bootstrap().
package ti.compression;

import org.appcelerator.kroll.KrollExternalModule;

public class CompressionBootstrap implements KrollExternalModule
{
	@Override
	public void bootstrap()
	{
	}
}
