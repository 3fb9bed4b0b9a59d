/*
 * Runs a Sinch voice calling client inside a bound Android service. It keeps the user name it was
 * started with in private SharedPreferences, so a recreated service restarts the client for that
 * user on its own. Bound components drive it through the binder: they start or stop the client,
 * place or look up calls, and relay push payloads. mSinchClient is the one piece of shared state:
 * it is null until start or a push relay builds it, and it returns to null after stop or a client
 * failure. Client events go to one optional StartFailedListener, and each incoming call opens
 * IncomingCallActivity with the call id.
 */
package com.velsavan.osmessenger.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.velsavan.osmessenger.Activities.CallVoiceIP.IncomingCallActivity;
import com.sinch.android.rtc.ClientRegistration;
import com.sinch.android.rtc.NotificationResult;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;

import java.util.Map;

public class SinchService extends Service {
    private static final String APP_KEY = "YOUR_SINCH_APP_KEY";
    private static final String APP_SECRET = "YOUR_SINCH_APP_SECRET";
    private static final String ENVIRONMENT = "clientapi.sinch.com";

    static final String TAG = "SinchService";

    /**
     * Extra key under which onIncomingCall passes the call id; the activity can look the call up
     * again through getCall.
     */
    public static final String CALL_ID = "CALL_ID";

    /**
     * One binder instance, returned by every onBind call, so all bound components share the same
     * client state.
     */
    private SinchServiceInterface mSinchServiceInterface = new SinchServiceInterface();
    private SinchClient mSinchClient;
    private String mUserId;

    /**
     * Holds a single listener: setStartListener replaces any earlier one, and a null listener just
     * silences the callbacks.
     */
    private StartFailedListener mListener;
    private PersistedSettings mSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        mSettings = new PersistedSettings(getApplicationContext());
        String userName = mSettings.getUsername();
        // The saved name stays set after stopClient, so the next creation of the service starts
        // the client again for that user.
        if (!userName.isEmpty()) {
            start(userName);
        }
    }

    public class SinchServiceInterface extends Binder {

        /**
         * Precondition: a client must exist, created by startClient or a push relay. With
         * mSinchClient null this throws NullPointerException, and the same holds for getCall.
         */
        public Call callUser(String userId) {
            return mSinchClient.getCallClient().callUser(userId);
        }

        public String getUserName() {
            if (mSinchClient != null) {
                return mSinchClient.getLocalUserId();
            }
            return "";
        }

        public boolean isStarted() {
            return SinchService.this.isStarted();
        }

        /**
         * If a client already exists, userName is ignored and that client is started again under
         * its original user.
         */
        public void startClient(String userName) {
            start(userName);
        }

        public void stopClient() {
            stop();
        }

        public void setStartListener(StartFailedListener listener) {
            mListener = listener;
        }

        public Call getCall(String callId) {
            return mSinchClient.getCallClient().getCall(callId);
        }

        /**
         * With no client, a saved user name makes it build one, without starting it, just to relay
         * the payload. With neither a client nor a saved name, it returns null.
         */
        public NotificationResult relayRemotePushNotificationPayload(final Map payload) {

            if (mSinchClient == null && !mSettings.getUsername().isEmpty()) {
                createClient(mSettings.getUsername());
            } else if (mSinchClient == null && mSettings.getUsername().isEmpty()) {
                return null;
            }
            return mSinchClient.relayRemotePushNotificationPayload(payload);
        }
    }

    /**
     * Builds and configures the client but does not start it; start, not this method, saves the
     * user name.
     */
    private void createClient(String username) {
        mSinchClient = Sinch.getSinchClientBuilder()
                .context(getApplicationContext())
                .userId(username)
                .applicationKey(APP_KEY)
                .applicationSecret(APP_SECRET)
                .environmentHost(ENVIRONMENT)
                .build();

        mSinchClient.setSupportCalling(true);
        mSinchClient.setSupportManagedPush(true);

        mSinchClient.addSinchClientListener(new MySinchClientListener());
        mSinchClient.getCallClient().addCallClientListener(new SinchCallClientListener());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSinchServiceInterface;
    }

    @Override
    public void onDestroy() {
        // A client that was built but never started is left as it is.
        if (mSinchClient != null && mSinchClient.isStarted()) {
            mSinchClient.terminate();
        }
        super.onDestroy();
    }

    private void start(String userName) {
        if (mSinchClient == null) {
            mSettings.setUsername(userName);
            createClient(userName);
        }

        mSinchClient.start();
    }

    private void stop() {
        if (mSinchClient != null) {
            mSinchClient.unregisterManagedPush();
            mSinchClient.terminate();
            mSinchClient = null;
        }
    }

    private boolean isStarted() {
        return (mSinchClient != null && mSinchClient.isStarted());
    }

    private class MySinchClientListener implements SinchClientListener {

        @Override
        public void onClientFailed(SinchClient client, SinchError error) {
            if (mListener != null) {
                mListener.onStartFailed(error);
            }
            // Dropping the failed client makes the next start build a fresh one rather than
            // restarting this one.
            mSinchClient.terminate();
            mSinchClient = null;
        }

        @Override
        public void onClientStarted(SinchClient client) {
            if (mListener != null) {
                mListener.onStarted();
            }
        }

        @Override
        public void onClientStopped(SinchClient client) {
        }

        @Override
        public void onLogMessage(int level, String area, String message) {
            // The levels are compared against android.util.Log constants; any other level is not
            // logged.
            switch (level) {
                case Log.DEBUG:
                    android.util.Log.d(area, message);
                    break;
                case Log.ERROR:
                    android.util.Log.e(area, message);
                    break;
                case Log.INFO:
                    android.util.Log.i(area, message);
                    break;
                case Log.VERBOSE:
                    android.util.Log.v(area, message);
                    break;
                case Log.WARN:
                    android.util.Log.w(area, message);
                    break;
            }
        }

        @Override
        public void onRegistrationCredentialsRequired(SinchClient client, ClientRegistration clientRegistration) {

        }
    }

    private class SinchCallClientListener implements CallClientListener {

        @Override
        public void onIncomingCall(CallClient callClient, Call call) {
             Intent intent = new Intent(SinchService.this, IncomingCallActivity.class);
             intent.putExtra(CALL_ID, call.getCallId());
             // Required when starting an activity from a Service context, which has no activity
             // task of its own.
             intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             startActivity(intent);
        }
    }

    public interface StartFailedListener {

        void onStarted();

        void onStartFailed(SinchError error);
    }

    private class PersistedSettings {
        private SharedPreferences mStore;

        private static final String PREF_KEY = "Sinch";
        public PersistedSettings(Context context) {
            mStore = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        }

        public String getUsername() {
            return mStore.getString("Username", "");
        }

        public void setUsername(String username) {
            SharedPreferences.Editor editor = mStore.edit();
            editor.putString("Username", username);
            // commit writes synchronously, so the name is stored before start goes on to build the
            // client.
            editor.commit();
        }
    }
}
