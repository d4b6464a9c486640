package vax.net;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * HTTP client that works without Gdx.net, so it can still be used and disposed while the
 * application shuts down. Responses arrive on NetJavaImpl's daemon threads.
 */
public class VaxHttp implements Disposable {
	private final NetJavaImpl net = new NetJavaImpl();
	private final Array<Net.HttpRequest> requests = new Array<Net.HttpRequest>();

	public synchronized void sendHttpRequest(final Net.HttpRequest httpRequest, final Net.HttpResponseListener httpResponseListener) {
		requests.add(httpRequest);
		net.sendHttpRequest(httpRequest, httpResponseListener);
	}

	/**
	 * Cancels the requests still pending; finished ones are no longer known to NetJavaImpl and are
	 * skipped. A second call does nothing.
	 */
	@Override
	public synchronized void dispose() {
		for (final Net.HttpRequest httpRequest : requests)
			net.cancelHttpRequest(httpRequest);
		requests.clear();
	}
}
