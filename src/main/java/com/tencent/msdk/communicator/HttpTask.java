/*
 * Holds one HTTP request: its method, URL, body bytes, a response string and a random task id
 * created with it. setBody turns the string into bytes and, because the sender's encryption flag
 * is true, encrypts them with this task's Params before storing them.
 */
package com.tencent.msdk.communicator;

import android.os.Bundle;

import com.tencent.msdk.crypto.Params;
import com.tencent.msdk.crypto.StringCodec;
import com.tencent.msdk.tools.Logger;

public class HttpTask {
	private HttpMethod method;
	private String url;
	private String response;
	private byte[] body;
	private long taskId;
	private Bundle extras;
	private Params params;

	public HttpTask() {
		this.url = "";
		this.taskId = 0L;
		this.extras = new Bundle();
		this.params = new Params(StringCodec.decode(""));

		// Replaces the 0 set above, so every new task starts with a random id.
		generateTaskId();
	}

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	public byte[] getBody() {
		return this.body;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResponse() {
		return this.response;
	}

	public long getTaskId() {
		return this.taskId;
	}

	public String getUrl() {
		return this.url;
	}

	public void setBody(String body) {
		if (HttpRequestSender.encryptEnabled) {
			// getBytes uses the platform default charset, so the encrypted bytes depend on that
			// charset.
			this.body = this.params.encrypt(body.getBytes());
		} else {
			this.body = body.getBytes();
		}
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public HttpMethod getMethod() {
		return this.method;
	}

	public void generateTaskId() {
		// Math.random() is in [0, 1), so ids range from 0 to 99,999,999; for example 0.123456789
		// gives 12345678. Two tasks can get the same id.
		this.taskId = (long) (Math.random() * 1.0E8D);
		Logger.d("Task id is " + this.taskId);
	}

	public static enum HttpMethod {
		GET, POST, PUT, DELETE;
	}
}
