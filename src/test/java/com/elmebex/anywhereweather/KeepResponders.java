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
 * weakly; a garbage collection before the looper runs drops the answer. Tests keep them all.
 */
@Implements(AsyncHttpResponseHandler.class)
public class KeepResponders {
	private static final List<Object> sKept = new ArrayList<Object>();

	@RealObject
	private AsyncHttpResponseHandler mReal;

	@Implementation
	protected void __constructor__() {
		synchronized (sKept) {
			sKept.add(mReal);
		}
		Shadow.invokeConstructor(AsyncHttpResponseHandler.class, mReal);
	}
}
