package com.elmebex.anywhereweather;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * loopj posts a server's answer to the main looper through a handler that holds its response handler
 * weakly; a garbage collection before the looper runs drops the answer. Tests keep them all, and count
 * those whose request has not finished, so that no answer reaches the test after.
 */
@Implements(AsyncHttpResponseHandler.class)
public class KeepResponders {
	private static final List<Object> sKept = new ArrayList<Object>();
	private static int sOpen;

	@RealObject
	private AsyncHttpResponseHandler mReal;

	@Implementation
	protected void __constructor__() {
		synchronized (sKept) {
			sKept.add(mReal);
			sOpen++;
		}
		Shadow.invokeConstructor(AsyncHttpResponseHandler.class, mReal);
	}

	@Implementation
	public void onFinish() {
		synchronized (sKept) {
			sOpen--;
		}
	}

	static boolean allFinished() {
		synchronized (sKept) {
			return sOpen == 0;
		}
	}
}
