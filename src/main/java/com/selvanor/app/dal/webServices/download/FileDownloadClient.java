/*
 * Builds a Retrofit client whose OkHttp client carries the task id and download listener, and
 * exposes a streaming GET service for absolute file URLs.
 */
package com.selvanor.app.dal.webServices.download;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class FileDownloadClient
{
	public interface AWSService
	{
		@Streaming
		@GET
		Call<ResponseBody> downloadFile(@Url String fileUrl);
	}

	private AWSService mAWSService;
	private Retrofit mRetrofitClient;

	public FileDownloadClient(String taskId, DownloadListener downloadListener)
	{

		// The @Url argument replaces this base URL for each download; Retrofit still needs one to
		// build.
		mRetrofitClient = new Retrofit.Builder()
				.addConverterFactory(GsonConverterFactory.create())
				.client(new OkHttpClientWithProgress().getClient(taskId, downloadListener))
				.baseUrl("http://api.videocontest.example")
				.build();
	}

	public AWSService getService()
	{
		if (mAWSService == null)
			mAWSService = mRetrofitClient.create(AWSService.class);

		return mAWSService;
	}
}
