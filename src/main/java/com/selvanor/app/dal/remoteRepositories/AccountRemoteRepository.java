/*
 * Sends account-related requests asynchronously through Retrofit and turns each JSON reply's
 * "data" object into a model for an OnResponseCallback. Register, login, password reset and the
 * Facebook and Twitter methods run two requests in order: first a temporary JWT, which is stored
 * with FamousPrefsManager.setAuthJwt, then the real call, enqueued from that first callback.
 * Before its body is read, each reply goes through RetrofitErrorHandler.assertForErrors. A
 * WebApiException from that check, or any exception thrown while parsing, ends in the caller's
 * onFailure. updateUser and contactUs call the shared service directly, and uploadProfilePictures
 * uses a separate FamousUploadClient.
 */
package com.selvanor.app.dal.remoteRepositories;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.selvanor.app.dal.webServices.FamousApiClient;
import com.selvanor.app.dal.webServices.FamousUploadClient;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.converters.AccountConverter;
import com.selvanor.app.dal.webServices.converters.TemporaryJwtConverter;
import com.selvanor.app.dal.webServices.converters.UpdateUserConverter;
import com.selvanor.app.dal.webServices.converters.UserConverter;
import com.selvanor.app.dal.webServices.dto.AccountResponse;
import com.selvanor.app.dal.webServices.dto.NotificationsResponse;
import com.selvanor.app.dal.webServices.dto.TemporaryJwtResponse;
import com.selvanor.app.dal.webServices.dto.UpdateUserResponse;
import com.selvanor.app.dal.webServices.dto.UserResponse;
import com.selvanor.app.dal.webServices.exceptions.RetrofitErrorHandler;
import com.selvanor.app.dal.webServices.exceptions.WebApiException;
import com.selvanor.app.util.BitmapUtils;
import com.selvanor.app.util.FamousPrefsManager;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountRemoteRepository {
	/**
	 * Created once in the constructor and shared by every request here except the picture upload.
	 */
	private FamousApiClient.FamousApiService mFamousApiService;

	public AccountRemoteRepository() {
		mFamousApiService = new FamousApiClient().getService();
	}

	/**
	 * Requests a temporary JWT and passes the converted "data" object to the callback. Each public
	 * sign-in method starts its real request from this callback's onSuccess.
	 */
	private void getTemporaryJwt(final OnResponseCallback<TemporaryJwtResponse> onResponseCallback) {

		mFamousApiService.generateTemporaryJwt().enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				// assertForErrors throws WebApiException for an error reply, and that exception is
				// passed on unchanged. Anything else thrown while reading the body, such as the
				// NullPointerException from a null body or a missing "data" key, is wrapped in a
				// new WebApiException carrying the same message.
				try {
					RetrofitErrorHandler.assertForErrors(response);

					onResponseCallback.onSuccess(TemporaryJwtConverter.fromJsonObject(response.body().get("data").getAsJsonObject()));
				} catch (WebApiException e) {
					onResponseCallback.onFailure(e);
				} catch (Exception e) {
					onResponseCallback.onFailure(new WebApiException(e.getMessage()));
				}

			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				// For transport failures, assertForErrors(Throwable) returns the exception to
				// report instead of throwing it.
				onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
			}
		});

	}

	/**
	 * If the temporary-JWT request fails, the registration is never sent and that same exception
	 * reaches the caller. On success, the registration reply's data.generalJwtKey string is turned
	 * into an AccountResponse by AccountConverter.fromJwt.
	 */
	public void register(final String email, final String username, final String password, final OnResponseCallback<AccountResponse> onResponseCallback) {
		getTemporaryJwt(new OnResponseCallback<TemporaryJwtResponse>() {
			@Override
			public void onSuccess(TemporaryJwtResponse response) {
				// setAuthJwt runs before the registration is sent and is not undone if that
				// request fails.
				FamousPrefsManager.setAuthJwt(response.getTemporaryJwt());
				mFamousApiService.register(email, username, password).enqueue(new Callback<JsonObject>() {
					@Override
					public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
						try {
							RetrofitErrorHandler.assertForErrors(response);

							onResponseCallback.onSuccess(AccountConverter.fromJwt(response.body().get("data").getAsJsonObject().get("generalJwtKey").getAsString()));
						} catch (WebApiException e) {
							onResponseCallback.onFailure(e);
						} catch (Exception e) {
							onResponseCallback.onFailure(new WebApiException(e.getMessage()));
						}
					}

					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {
						onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
					}
				});

			}

			@Override
			public void onFailure(Exception exception) {
				onResponseCallback.onFailure(exception);
			}
		});

	}

	/**
	 * Runs the same two steps as register, sending only email and password, and returns an
	 * AccountResponse built from data.generalJwtKey.
	 */
	public void login(final String email, final String password, final OnResponseCallback<AccountResponse> onResponseCallback) {
		getTemporaryJwt(new OnResponseCallback<TemporaryJwtResponse>() {
			@Override
			public void onSuccess(TemporaryJwtResponse response) {
				FamousPrefsManager.setAuthJwt(response.getTemporaryJwt());
				mFamousApiService.login(email, password).enqueue(new Callback<JsonObject>() {
					@Override
					public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
						try {
							RetrofitErrorHandler.assertForErrors(response);

							onResponseCallback.onSuccess(AccountConverter.fromJwt(response.body().get("data").getAsJsonObject().get("generalJwtKey").getAsString()));
						} catch (WebApiException e) {
							onResponseCallback.onFailure(e);
						} catch (Exception e) {
							onResponseCallback.onFailure(new WebApiException(e.getMessage()));
						}
					}

					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {
						onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
					}
				});

			}

			@Override
			public void onFailure(Exception exception) {
				onResponseCallback.onFailure(exception);
			}
		});

	}

	/**
	 * After the temporary-JWT step, the caller receives the server's data.message text instead of
	 * an account.
	 */
	public void forgotPassword(final String email, final OnResponseCallback<String> onResponseCallback) {
		getTemporaryJwt(new OnResponseCallback<TemporaryJwtResponse>() {
			@Override
			public void onSuccess(TemporaryJwtResponse response) {
				FamousPrefsManager.setAuthJwt(response.getTemporaryJwt());
				mFamousApiService.forgotPassword(email).enqueue(new Callback<JsonObject>() {
					@Override
					public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
						try {
							RetrofitErrorHandler.assertForErrors(response);
							onResponseCallback.onSuccess(response.body().get("data").getAsJsonObject().get("message").getAsString());
						} catch (WebApiException e) {
							onResponseCallback.onFailure(e);
						} catch (Exception e) {
							onResponseCallback.onFailure(new WebApiException(e.getMessage()));
						}
					}

					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {
						onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
					}
				});

			}

			@Override
			public void onFailure(Exception exception) {
				onResponseCallback.onFailure(exception);
			}
		});

	}

	/**
	 * Follows the same sequence as register, but sends a Facebook token in place of a password.
	 */
	public void facebookRegister(final String email, final String username, final String fbToken, final OnResponseCallback<AccountResponse> onResponseCallback) {
		getTemporaryJwt(new OnResponseCallback<TemporaryJwtResponse>() {
			@Override
			public void onSuccess(TemporaryJwtResponse response) {
				FamousPrefsManager.setAuthJwt(response.getTemporaryJwt());
				mFamousApiService.facebookRegister(email, username, fbToken).enqueue(new Callback<JsonObject>() {
					@Override
					public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
						try {
							RetrofitErrorHandler.assertForErrors(response);

							onResponseCallback.onSuccess(AccountConverter.fromJwt(response.body().get("data").getAsJsonObject().get("generalJwtKey").getAsString()));
						} catch (WebApiException e) {
							onResponseCallback.onFailure(e);
						} catch (Exception e) {
							onResponseCallback.onFailure(new WebApiException(e.getMessage()));
						}
					}

					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {
						onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
					}
				});

			}

			@Override
			public void onFailure(Exception exception) {
				onResponseCallback.onFailure(exception);
			}
		});

	}

	/**
	 * Follows the same sequence as login, with a Facebook token in place of a password.
	 */
	public void facebookLogin(final String email, final String fbToken, final OnResponseCallback<AccountResponse> onResponseCallback) {
		getTemporaryJwt(new OnResponseCallback<TemporaryJwtResponse>() {
			@Override
			public void onSuccess(TemporaryJwtResponse response) {
				FamousPrefsManager.setAuthJwt(response.getTemporaryJwt());
				mFamousApiService.facebookLogin(email, fbToken).enqueue(new Callback<JsonObject>() {
					@Override
					public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
						try {
							RetrofitErrorHandler.assertForErrors(response);

							onResponseCallback.onSuccess(AccountConverter.fromJwt(response.body().get("data").getAsJsonObject().get("generalJwtKey").getAsString()));
						} catch (WebApiException e) {
							// This is the only method here that also prints the stack trace of a
							// WebApiException before passing it on.
							e.printStackTrace();
							onResponseCallback.onFailure(e);
						} catch (Exception e) {
							onResponseCallback.onFailure(new WebApiException(e.getMessage()));
						}
					}

					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {
						onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
					}
				});

			}

			@Override
			public void onFailure(Exception exception) {
				onResponseCallback.onFailure(exception);
			}
		});

	}

	/**
	 * After the temporary-JWT step, sends the Twitter access token, its secret and a username,
	 * then returns an AccountResponse built from data.generalJwtKey.
	 */
	public void twitterHandler(final String accessToken, final String accessTokenSecret, final String username, final OnResponseCallback<AccountResponse> onResponseCallback) {
		getTemporaryJwt(new OnResponseCallback<TemporaryJwtResponse>() {
			@Override
			public void onSuccess(TemporaryJwtResponse response) {
				FamousPrefsManager.setAuthJwt(response.getTemporaryJwt());
				mFamousApiService.twitterHandler(accessToken, accessTokenSecret, username).enqueue(new Callback<JsonObject>() {
					@Override
					public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
						try {
							RetrofitErrorHandler.assertForErrors(response);

							onResponseCallback.onSuccess(AccountConverter.fromJwt(response.body().get("data").getAsJsonObject().get("generalJwtKey").getAsString()));
						} catch (WebApiException e) {
							onResponseCallback.onFailure(e);
						} catch (Exception e) {
							onResponseCallback.onFailure(new WebApiException(e.getMessage()));
						}
					}

					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {
						onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
					}
				});

			}

			@Override
			public void onFailure(Exception exception) {
				onResponseCallback.onFailure(exception);
			}
		});

	}

	/**
	 * Skips the temporary-JWT step. The reply's data.user object is converted by
	 * UpdateUserConverter.
	 */
	public void updateUser(String username, String fullName, String biography, final OnResponseCallback<UpdateUserResponse> onResponseCallback) {
		// Needs a stored current user. The id is read when the method is called, not when the
		// reply arrives.
		String accountId = FamousPrefsManager.getCurrentUser().getUserId();
		mFamousApiService.updateUser(accountId, username, fullName, biography).enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				try {
					RetrofitErrorHandler.assertForErrors(response);

					onResponseCallback.onSuccess(UpdateUserConverter.fromJsonObject(response.body().get("data").getAsJsonObject().get("user").getAsJsonObject()));
				} catch (WebApiException e) {
					onResponseCallback.onFailure(e);
				} catch (Exception e) {
					onResponseCallback.onFailure(new WebApiException(e.getMessage()));
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
			}
		});
	}

	/**
	 * Re-encodes each path as a full-quality PNG in the external storage root and wraps each one
	 * in a "pictures" form part. The upload then sends exactly the first five parts, so at least
	 * five pictures must convert.
	 */
	public void uploadProfilePictures(List<String> picturesPaths, final OnResponseCallback<UserResponse> onResponseCallback) {
		List<MultipartBody.Part> multipartBodies = new ArrayList<>();
		// i counts only pictures that were written, because it is incremented after out.close().
		// For example, if the second of three paths fails to decode, the third is written to
		// convertedimg1.png as well, overwriting the empty file the failed attempt created.
		int i = 0;
		for (String picturePath : picturesPaths) {
			try {
				File convertedImage = new File(Environment.getExternalStorageDirectory() + "/convertedimg" + i + ".png");
				FileOutputStream out = new FileOutputStream(convertedImage);
				Bitmap bmp = BitmapUtils.decodeFile(new File(picturePath));
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				i++;
				Log.d("UPLOAD: ", convertedImage.getAbsolutePath());
				multipartBodies.add(MultipartBody.Part.createFormData("pictures", convertedImage.getName(), RequestBody.create(MediaType.parse("image/*"), convertedImage)));
			} catch (Exception e) {
				// A picture that fails to convert is only logged and skipped, so the part list can
				// be shorter than picturesPaths.
				e.printStackTrace();
			}
		}

		// Unlike the other requests, this one goes through a new FamousUploadClient service
		// instead of mFamousApiService.
		new FamousUploadClient().getService().uploadProfilePictures(multipartBodies.get(0), multipartBodies.get(1), multipartBodies.get(2), multipartBodies.get(3), multipartBodies.get(4)).enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				try {

					RetrofitErrorHandler.assertForErrors(response);

					onResponseCallback.onSuccess(UserConverter.fromJsonObject(response.body().get("data").getAsJsonObject().get("user").getAsJsonObject()));
				} catch (WebApiException e) {
					onResponseCallback.onFailure(e);
				} catch (Exception e) {
					// Here the raw exception is passed on, not wrapped in a WebApiException as in
					// the other methods.
					onResponseCallback.onFailure(e);
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
			}
		});
	}

	public void getNotifications(final OnResponseCallback<NotificationsResponse> onResponseCallback) {
		FamousPrefsManager.getCurrentUser().getUserId();
	}

	/**
	 * Sent without the temporary-JWT step. On success the caller gets the data.msg string.
	 */
	public void contactUs(final String email, final String message, final OnResponseCallback<String> onResponseCallback) {
		mFamousApiService.contactUs(email, message).enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				try {

					RetrofitErrorHandler.assertForErrors(response);

					onResponseCallback.onSuccess(response.body().get("data").getAsJsonObject().get("msg").getAsString());
				} catch (WebApiException e) {
					onResponseCallback.onFailure(e);
				} catch (Exception e) {
					onResponseCallback.onFailure(new WebApiException(e.getMessage()));
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				onResponseCallback.onFailure(RetrofitErrorHandler.assertForErrors(t));
			}
		});
	}

}
