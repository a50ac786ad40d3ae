// Stand-in for the Kanbox cloud SDK (not served by any registry): the callback of a cloud request.
package com.kanbox.api;

public interface RequestListener {
	void onComplete(String response, int operationType);

	void onError(KanboxException error, int operationType);
}
