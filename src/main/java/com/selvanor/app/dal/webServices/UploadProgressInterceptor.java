package com.selvanor.app.dal.webServices;

import com.selvanor.app.dal.webServices.upload.video.CountingRequestBody;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Wraps the body of every request that has one in a CountingRequestBody, so the listener hears
 * the upload progress. Requests without a body pass unchanged.
 */
public class UploadProgressInterceptor implements Interceptor {

    private final CountingRequestBody.Listener mListener;

    public UploadProgressInterceptor(CountingRequestBody.Listener listener) {
        mListener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        if (originalRequest.body() == null) {
            return chain.proceed(originalRequest);
        }

        Request progressRequest = originalRequest.newBuilder()
                .method(originalRequest.method(), new CountingRequestBody(originalRequest.body(), mListener))
                .build();

        return chain.proceed(progressRequest);
    }
}
