/*
 * Fetches contests, rules, prizes and audio tracks through the remote repositories and maps the
 * response objects into model objects for the caller. Each method hands the repository an
 * anonymous callback that converts the response on success and forwards any exception unchanged on
 * failure. Contest lists tag each contest with a color index cycling 0 to 9 and the resource id of
 * the matching gradient_overlay drawable, looked up by name through the application instance. One
 * getContests overload walks pages from 1 upward, reusing the same callback until a page comes
 * back empty. The two downloadAudio methods log each download event and relay it to the UI
 * listener.
 */
package com.selvanor.app.business.managers;

import android.util.Log;

import com.selvanor.app.FamousApp;
import com.selvanor.app.business.media.AppMediaStorage;
import com.selvanor.app.dal.remoteRepositories.AudioRemoteRepository;
import com.selvanor.app.dal.remoteRepositories.ContestRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.download.DownloadListener;
import com.selvanor.app.dal.webServices.download.DownloadStatus;
import com.selvanor.app.dal.webServices.dto.AudioResponse;
import com.selvanor.app.dal.webServices.dto.AudiosResponse;
import com.selvanor.app.dal.webServices.dto.ContestPrizesResponse;
import com.selvanor.app.dal.webServices.dto.ContestResponse;
import com.selvanor.app.dal.webServices.dto.ContestRuleResponse;
import com.selvanor.app.dal.webServices.dto.ContestsResponse;
import com.selvanor.app.dal.webServices.dto.PrizeResponse;
import com.selvanor.app.dal.webServices.dto.RuleResponse;
import com.selvanor.app.dal.webServices.dto.SuggestContestResponse;
import com.selvanor.app.model.Audio;
import com.selvanor.app.model.Contest;
import com.selvanor.app.model.ContestRule;
import com.selvanor.app.model.Prize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContestManager {

	public static final String TAG = ContestManager.class.getSimpleName();

	/**
	 * Both repositories are built in the constructor and used by every call; contest data goes
	 * through the first, file downloads through the second.
	 */
	ContestRemoteRepository mContestRemoteRepository;
	AudioRemoteRepository mAudioRemoteRepository;

	public ContestManager() {
		mContestRemoteRepository = new ContestRemoteRepository();
		mAudioRemoteRepository = new AudioRemoteRepository();
	}

	public void getContestDetails(String contestId, final OnResponseCallback<Contest> onResponseCallback) {

		mContestRemoteRepository.getContestDetails(contestId, new OnResponseCallback<ContestResponse>() {
			@Override
			public void onSuccess(ContestResponse response) {
				// The Contest is built with an empty prize list; getContestPrizes fetches prizes
				// through a separate call.
				List<Prize> prizeList = new ArrayList<>();
				// A single contest always uses the first overlay and color index 0, regardless of
				// where it appears in any list.
				String overlayName = "gradient_overlay0";
				// getIdentifier looks the drawable up by name at run time and yields 0 if no such
				// drawable exists, so overlayResId may be 0.
				int overlayResId = FamousApp.getInstance().getResources()
						.getIdentifier(overlayName, "drawable", FamousApp.getInstance().getPackageName());

				onResponseCallback.onSuccess(new Contest(response.getId(),
						response.getTitle(),
						response.getStartDate(),
						response.getEndDate(),
						response.getCoverUri(),
						response.isUserParticipating(),
						response.isUserInTop10(),
						response.getVideoLength(),
						response.isCanUserAddVideo(),
						response.getVideoCount(),
						response.isSeen(),
						response.getUserImage(),
						response.isActive(),
						response.getSponsorVideo(),
						prizeList,
						0,
						overlayResId));
			}

			@Override
			public void onFailure(Exception exception) {
				onResponseCallback.onFailure(exception);
			}
		});
	}

	/**
	 * Loads one page and delivers only that page's contests; the list is created per call, so
	 * separate calls never share results.
	 */
	public void getContests(int page, OnResponseCallback<List<Contest>> onResponseCallback) {
		final List<Contest> contestsList = new ArrayList<>();
		OnResponseCallback<ContestsResponse> contestsResponseOnResponseCallback = new OnResponseCallback<ContestsResponse>() {
			@Override
			public void onSuccess(ContestsResponse response) {
				// The color index restarts at 0 for each response, so the coloring depends only on
				// position within this page.
				int colorIndex = 0;
				for (ContestResponse contestResponse : response.getContestResponses()) {

					List<Prize> prizeList = new ArrayList<>();
					// overlay drawables cycle through gradient_overlay0..gradient_overlay9
					String overlayName = "gradient_overlay" + colorIndex;
					int overlayResId = FamousApp.getInstance().getResources()
							.getIdentifier(overlayName, "drawable", FamousApp.getInstance().getPackageName());

					contestsList.add(new Contest(contestResponse.getId(),
							contestResponse.getTitle(),
							contestResponse.getStartDate(),
							contestResponse.getEndDate(),
							contestResponse.getCoverUri(),
							contestResponse.isUserParticipating(),
							contestResponse.isUserInTop10(),
							contestResponse.getVideoLength(),
							contestResponse.isCanUserAddVideo(),
							contestResponse.getVideoCount(),
							contestResponse.isSeen(),
							contestResponse.getUserImage(),
							contestResponse.isActive(),
							contestResponse.getSponsorVideo(),
							prizeList,
							colorIndex,
							overlayResId));
					// Wraps after 9 so indices cycle 0..9: on a page of 12 contests they run
					// 0,1,...,9,0,1, matching gradient_overlay0 to gradient_overlay9.
					if(colorIndex==9)
						colorIndex=0;
					else colorIndex++;
				}
				onResponseCallback.onSuccess(contestsList);
			}

			@Override
			public void onFailure(Exception exception) {
				onResponseCallback.onFailure(exception);

			}
		};
		mContestRemoteRepository.getContests(page, contestsResponseOnResponseCallback);
	}

	// loads page after page until an empty page is returned
	public void getContests(final OnResponseCallback<List<Contest>> onResponseCallback) {
		// Accumulates contests across all pages; it lives as long as the callback chain and is
		// handed to the caller once, at the end.
		final List<Contest> finalContests = new ArrayList<>();
		final OnResponseCallback<ContestsResponse> contestsResponseOnResponseCallback = new OnResponseCallback<ContestsResponse>() {
		   // The page counter lives in the callback object itself, so it survives from one page's
		   // response to the next; it starts at 1 to match the first request below.
		   int page=1;
			@Override
			public void onSuccess(ContestsResponse response) {
			// colorIndex is local to each response, so every page restarts at 0: pages of 12 and 3
			// contests give indices 0..9,0,1 and then 0,1,2.
			int colorIndex = 0;
				for (ContestResponse contestResponse : response.getContestResponses()) {

					List<Prize> prizeList = new ArrayList<>();
					String overlayName = "gradient_overlay" + colorIndex;
					int overlayResId = FamousApp.getInstance().getResources()
							.getIdentifier(overlayName, "drawable", FamousApp.getInstance().getPackageName());

					finalContests.add(new Contest(contestResponse.getId(),
							contestResponse.getTitle(),
							contestResponse.getStartDate(),
							contestResponse.getEndDate(),
							contestResponse.getCoverUri(),
							contestResponse.isUserParticipating(),
							contestResponse.isUserInTop10(),
							contestResponse.getVideoLength(),
							contestResponse.isCanUserAddVideo(),
							contestResponse.getVideoCount(),
							contestResponse.isSeen(),
							contestResponse.getUserImage(),
							contestResponse.isActive(),
							contestResponse.getSponsorVideo(),
							prizeList,
							colorIndex,
							overlayResId));
					if(colorIndex==9)
						colorIndex=0;
					else colorIndex++;
				}
				// A non-empty page triggers a request for the next page with this same callback,
				// so results keep accumulating; the first empty page ends the chain. Example:
				// pages 1 and 2 hold 12 and 3 contests and page 3 is empty, so three requests are
				// made and the caller receives 15 contests.
				if(!response.getContestResponses().isEmpty())
				{
					page++;
					mContestRemoteRepository.getContests(page, this);
				}
				else onResponseCallback.onSuccess(finalContests);
			}

			@Override
			public void onFailure(Exception exception) {
				// A failure on any page reports only the exception; contests gathered from earlier
				// pages are not delivered.
				onResponseCallback.onFailure(exception);

			}
		};
		// Starts the chain at page 1; later pages are requested from inside onSuccess.
		mContestRemoteRepository.getContests(1, contestsResponseOnResponseCallback);
	}


	public void getContestRule(String contestId, final OnResponseCallback<ContestRule> callback) {
		mContestRemoteRepository.getContestRules(contestId, new OnResponseCallback<ContestRuleResponse>() {
			@Override
			public void onSuccess(ContestRuleResponse response) {
				// Only the nested rule object is read; its sponsor video URI, description, video
				// length and count become the ContestRule.
				RuleResponse ruleResponse = response.getRuleResponse();
				ContestRule rule = new ContestRule(ruleResponse.getSponsorVideoUri(), ruleResponse.getDescription(),
						ruleResponse.getVideoLength(), ruleResponse.getVideoCount());
				callback.onSuccess(rule);
			}

			@Override
			public void onFailure(Exception exception) {
				callback.onFailure(exception);
			}
		});
	}

	public void getContestPrizes(String id, final OnResponseCallback<List<Prize>> callback) {
		mContestRemoteRepository.getContestPrizes(id, new OnResponseCallback<ContestPrizesResponse>() {
			@Override
			public void onSuccess(ContestPrizesResponse response) {
				List<Prize> prizes = new ArrayList<>();
				// Prizes sit two levels deep in the response; each becomes a Prize with id, title,
				// description and image URI, in response order.
				for (PrizeResponse prizeResponse : response.getPrizesResponse().getPrizeResponses()) {
					prizes.add(new Prize(prizeResponse.getId(), prizeResponse.getTitle(),
							prizeResponse.getDescription(), prizeResponse.getImageUri()));
				}
				callback.onSuccess(prizes);
			}

			@Override
			public void onFailure(Exception exception) {

				callback.onFailure(exception);
			}
		});
	}


	public void suggestContest(String title, String description, final OnResponseCallback<SuggestContestResponse> onResponseCallback) {
		mContestRemoteRepository.suggestContest(title, description, new OnResponseCallback<SuggestContestResponse>() {
			@Override
			public void onSuccess(SuggestContestResponse response) {
				// The response is passed on unchanged; this method adds no mapping, only the
				// callback indirection.
				onResponseCallback.onSuccess(response);
			}

			@Override
			public void onFailure(Exception exception) {
				onResponseCallback.onFailure(exception);
			}
		});
	}

	public void retrieveAudios(String contestId, final OnResponseCallback<List<Audio>> audioListener) {
		// Declared outside the callback so the anonymous class can fill it; a fresh list per call
		// keeps the results of separate calls apart.
		final List<Audio> audios = new ArrayList<>();
		mContestRemoteRepository.getContestAudio(contestId, new OnResponseCallback<AudiosResponse>() {
			@Override
			public void onSuccess(AudiosResponse response) {
				for (AudioResponse audioResponse : response.getAudioResponses()) {
					audios.add(new Audio(audioResponse.getId(), audioResponse.getTitle(), audioResponse.getAuthor(),
							audioResponse.getLength(), audioResponse.getFileUri(),
							audioResponse.getCoverUri(), audioResponse.getFormat()));
				}
				audioListener.onSuccess(audios);
			}

			@Override
			public void onFailure(Exception exception) {
				audioListener.onFailure(exception);
			}
		});
	}


	//save on local and return the file
	public void downloadAudio(final Audio audio, final DownloadListener listenerFromUi) {
		// The audio's file path is the download source and a new audio file obtained from
		// AppMediaStorage for the audio's id and format is the destination; every event is logged
		// and then forwarded to listenerFromUi.
		mAudioRemoteRepository.download(audio.getFilePath(), AppMediaStorage.getNewAudioFile(audio.getId(), audio.getFormat()), new DownloadListener() {
			@Override
			public void onStarted() {
				Log.d(TAG, "audio download started");
				listenerFromUi.onStarted();
			}

			@Override
			public void onProgress(DownloadStatus downloadStatus) {
				Log.d(TAG, "audio download in progress");
				listenerFromUi.onProgress(downloadStatus);
			}

			@Override
			public void onError(Exception exception) {
				Log.e(TAG, "audio download failed", exception);
				listenerFromUi.onError(exception);
			}

			@Override
			public void onDownloadCompleted(File destinationFile) {
				Log.w(TAG, "audio download completed");
				listenerFromUi.onDownloadCompleted(destinationFile);
			}
		});

	}

	//download from the given uri into a new audio file
	public void downloadAudio(String  uri, final DownloadListener listenerFromUi) {
		// Same relay as the Audio overload, but the source is the raw uri and the destination
		// comes from AppMediaStorage without an id or format.
		mAudioRemoteRepository.download(uri, AppMediaStorage.getNewAudioFile(), new DownloadListener() {
			@Override
			public void onStarted() {
				Log.d(TAG, "audio download started");
				listenerFromUi.onStarted();
			}

			@Override
			public void onProgress(DownloadStatus downloadStatus) {
				Log.d(TAG, "audio download in progress");
				listenerFromUi.onProgress(downloadStatus);
			}

			@Override
			public void onError(Exception exception) {
				Log.e(TAG, "audio download failed", exception);
				listenerFromUi.onError(exception);
			}

			@Override
			public void onDownloadCompleted(File destinationFile) {
				Log.w(TAG, "audio download completed");
				listenerFromUi.onDownloadCompleted(destinationFile);
			}
		});

	}
}
