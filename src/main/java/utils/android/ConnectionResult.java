/*
 * Holds a final connection-success flag together with a list of additional text lines.
 */
package utils.android;

import java.util.List;

public class ConnectionResult {

	public final boolean _successfullyConnected;
	public final List<String> _additionalLines;

	public ConnectionResult(boolean successfullyConnected, List<String> additionalLines) {
		_successfullyConnected = successfullyConnected;
		_additionalLines = additionalLines;
	}

}
