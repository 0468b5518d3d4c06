/*
 * Sends POST requests on a background worker thread and hands results to a listener on the main
 * thread. sendRequest builds an HttpTask and runs it through HttpAsyncTask on the shared executor,
 * passing the main-thread Handler and the command id. It then reports the added task with its URL
 * and task id. notifySuccess and notifyFailure pass a result to the listener whenever one is set.
 */
package com.tencent.msdk.communicator;

import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.tools.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 该类用于异步发送POST请求，并在主线程回调监听器。
 * 
 * @see ResponseListener
 *
 */
public class HttpRequestSender {
	public static final Boolean encryptEnabled = true;
	/**
	 * Static, so one single-thread pool serves every sender. Requests from all instances run one
	 * at a time, in the order they are submitted.
	 */
	private static Executor executor;
	private ResponseListener listener;
	private Handler handler;
	public static int defaultErrorCode = -2;

	public HttpRequestSender(ResponseListener listener) {
		this.listener = listener;
		initHandler();
	}

	private void initHandler() {
		// Bound to the main looper, so messages are handled on the main thread whichever thread
		// called sendRequest.
		handler = new Handler(
			Looper.getMainLooper(), new HandlerCallback(this));
	}

	/**
	 * Returns the listener's class name after its last dot. For example, "a.b.MyListener" gives
	 * "MyListener".
	 */
	protected String getCallerName() {
		String listenerName = this.listener.getClass().getName();
		String[] parts = listenerName.split("\\.");
		if ((parts != null) && (parts.length > 0)) {
			return parts[(parts.length - 1)];
		}
		return null;
	}

	final void notifyFailure(Integer cmdId, String uri, int result) {
		if (this.listener != null) {
			this.listener.onFailure(uri, result, cmdId);
			getCallerName();
		}
	}

	void notifySuccess(Integer cmdId, String response, int extra) {
		if (this.listener != null) {
			this.listener.onSuccess(response, extra, cmdId);
			getCallerName();
		}
	}

	public synchronized void sendRequest(String url, String json, int cmdId) {
		// Only logs a warning; the request is still sent.
		if (Looper.myLooper() == null) {
			Logger.w(
				"The calling thread has not called Looper.prepare()");
		}
		HttpTask httpTask = new HttpTask();
		httpTask.setUrl(url);
		httpTask.setMethod(HttpTask.HttpMethod.POST);
		// For command id 2020 the JSON is kept unchanged as the task's response and no body is
		// set. Every other id gets the JSON as an encrypted body.
		if (2020 == cmdId) {
			httpTask.setResponse(json);
		} else {
			httpTask.setBody(json);
		}
		new HttpAsyncTask(this.handler, cmdId).executeOnExecutor(
				executor, new HttpTask[] { httpTask });

		Map<String, String> params = new HashMap<String, String>();
		params.put("url", url);
		params.put("method", "post");
		params.put("taskid", httpTask.getTaskId() + "");
		// Runs after the task is handed to the executor, so it reports a request that may already
		// be running.
		WeGame.getInstance().reportFunction(true, "WGAddTask", params);
	}

	static {
		executor = Executors.newFixedThreadPool(1);
	}
}
