/*
 * Receives Firebase Cloud Messaging pushes and copies each message's data map into a Bundle of
 * strings. It hands that Bundle to handleIntercomPush, which forwards it to the Intercom client
 * only when the client recognizes it as an Intercom push. Messages with empty data are ignored,
 * and token refreshes only reach the superclass.
 */
package to.blend.mobile_app;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.intercom.android.sdk.push.IntercomPushClient;
import io.sentry.Sentry;

import java.util.Map;

public class FCMCaptureService extends FirebaseMessagingService {

    /**
     * One client is created per service instance and reused for every message.
     */
    private final IntercomPushClient intercomPushClient = new IntercomPushClient();

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        // Any failure is logged and passed to Sentry.captureException rather than rethrown out of
        // onMessageReceived.
        try {
            // Bundle values captured from the message data
            if (message.getData().size() > 0) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                    // Each entry keeps its key and string value, so data {"a":"1"} gives a bundle
                    // whose "a" is "1".
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                handleIntercomPush(bundle);
            }
        } catch (Throwable err) {
            Log.e("FCMCaptureService","Error parsing FCM message",err);
            Sentry.captureException(err);
        }
    }

    void handleIntercomPush(Bundle bundle) {
        // Bundles the client does not recognize are dropped without a log entry.
        if(intercomPushClient.isIntercomPush(bundle)) {
            Log.d("FCMCaptureService","Intercom message received");
            intercomPushClient.handlePush(getApplication(), bundle);
        }
    }
}
