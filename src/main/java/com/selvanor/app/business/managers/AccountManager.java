/*
 * Turns account responses from the remote repository into Account model objects for email,
 * Facebook and Twitter sign-in and registration. Each public method forwards its arguments to the
 * matching repository call with an anonymous callback. On success that callback builds a fresh
 * Account from the response's id, username, email and JWT, adds any credential only the caller
 * knows, and hands it to the caller's callback; failures pass the exception through unchanged. The
 * manager keeps no state beyond its repository, so calls don't depend on each other's order.
 */
package com.selvanor.app.business.managers;

import com.selvanor.app.dal.remoteRepositories.AccountRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.AccountResponse;
import com.selvanor.app.model.Account;
import com.selvanor.app.model.Notification;

import java.util.List;

public class AccountManager {
    /**
     * Created once per manager in the constructor and shared by every sign-in call; the manager
     * never replaces it.
     */
    AccountRemoteRepository mAccountRemoteRepository;
    public AccountManager() {
        mAccountRemoteRepository = new AccountRemoteRepository();
    }
    public void getNotifications(final OnResponseCallback<List<Notification>> onResponseCallback){

    }
    /**
     * Signs in with email and password and delivers the built Account, or the failure, only
     * through onResponseCallback, never as a return value.
     */
    public void login (final String userEmail, final String userPassword, final OnResponseCallback<Account> onResponseCallback){
        mAccountRemoteRepository.login(userEmail, userPassword, new OnResponseCallback<AccountResponse>() {
            @Override
            public void onSuccess(AccountResponse response) {
                Account account=new Account();
                account.setId(response.getUserId());
                account.setUsername(response.getUsername());
                account.setEmail(response.getEmail());
                // The password comes from the method argument, not the response, so the Account
                // holds exactly what the caller submitted.
                account.setPassword(userPassword);
                account.setGeneralJwt(response.getGeneralJwt());
               onResponseCallback.onSuccess(account);
            }

            @Override
            public void onFailure(Exception exception) {
                // Errors are passed through as they are, with no wrapping or retry, so the caller
                // sees the repository's own exception.
                onResponseCallback.onFailure(exception);

            }
        });
    }
    public void register(String userEmail, String username, final String userPassword, final OnResponseCallback<Account> onResponseCallback){
        mAccountRemoteRepository.register(userEmail, username, userPassword, new OnResponseCallback<AccountResponse>() {
            @Override
            public void onSuccess(AccountResponse response) {
                Account account=new Account();
                account.setId(response.getUserId());
                account.setEmail(response.getEmail());
                // As in login, the password is the caller's input, while username and email come
                // back from the server response.
                account.setPassword(userPassword);
                account.setUsername(response.getUsername());
                account.setGeneralJwt(response.getGeneralJwt());
                onResponseCallback.onSuccess(account);

            }

            @Override
            public void onFailure(Exception exception) {
                onResponseCallback.onFailure(exception);
            }
        });
    }
    public void facebookLogin(final String email, final String fbToken, final OnResponseCallback<Account> onResponseCallback){
        mAccountRemoteRepository.facebookLogin(email, fbToken, new OnResponseCallback<AccountResponse>() {
            @Override
            public void onSuccess(AccountResponse response) {
                Account account=new Account();
                account.setId(response.getUserId());
                account.setEmail(response.getEmail());
                // The Facebook token is copied from the argument; unlike the email paths, no
                // password is set on this Account.
                account.setFbToken(fbToken);
                account.setUsername(response.getUsername());
                account.setGeneralJwt(response.getGeneralJwt());
                onResponseCallback.onSuccess(account);
            }

            @Override
            public void onFailure(Exception exception) {
                onResponseCallback.onFailure(exception);
            }
        });
    }
    public void facebookRegister(final String email, final String username, final String fbToken, final OnResponseCallback<Account> onResponseCallback){
      mAccountRemoteRepository.facebookRegister(email, username, fbToken, new OnResponseCallback<AccountResponse>() {
          @Override
          public void onSuccess(AccountResponse response) {
              Account account=new Account();
              account.setId(response.getUserId());
              account.setEmail(response.getEmail());
              account.setFbToken(fbToken);
              account.setUsername(response.getUsername());
              account.setGeneralJwt(response.getGeneralJwt());
              onResponseCallback.onSuccess(account);
          }

          @Override
          public void onFailure(Exception exception) {
            onResponseCallback.onFailure(exception);
          }
      });
    }
    /**
     * Unlike the other sign-in paths, no credential from the arguments is stored: the Account gets
     * only id, email, username and JWT from the response.
     */
    public void twitterHandler(String accessToken, String accessTokenSecret, String username, final OnResponseCallback<Account> onResponseCallback){
        mAccountRemoteRepository.twitterHandler(accessToken, accessTokenSecret, username, new OnResponseCallback<AccountResponse>() {
            @Override
            public void onSuccess(AccountResponse response) {
                Account account=new Account();
                account.setId(response.getUserId());
                account.setEmail(response.getEmail());
                account.setUsername(response.getUsername());
                account.setGeneralJwt(response.getGeneralJwt());
                onResponseCallback.onSuccess(account);
            }

            @Override
            public void onFailure(Exception exception) {
                onResponseCallback.onFailure(exception);

            }
        });
    }
}
