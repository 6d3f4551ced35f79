// Stand-in for the IDE's debug-log bridge, which the activities call on start. The IDE isn't
// here, so it does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
	public static void onContext(Context context, String idePackage) {
	}
}
