package com.selvanor.app.dal.webServices.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Builds the client of one download task. Its network interceptor wraps every response body in a
 * FileBufferResponseBody, so reading the body reports progress to the listener under the task id.
 * No Authorization header is added: media URLs are fetched as they are given.
 */
public class OkHttpClientWithProgress
{
	public OkHttpClient getClient(final String taskId, final DownloadListener downloadListener)
	{
		return new OkHttpClient.Builder()
				.addNetworkInterceptor(new Interceptor()
				{
					@Override
					public Response intercept(Chain chain) throws IOException
					{
						Response originalResponse = chain.proceed(chain.request());
						return originalResponse.newBuilder()
								.body(new FileBufferResponseBody(taskId, originalResponse.body(), downloadListener))
								.build();
					}
				})
				.build();
	}
}
