/*
 * Handles Firebase Cloud Messaging callbacks. Messages that carry a notification part are shown on
 * the CH_APP channel. A refreshed registration token is posted to FndConfig.ACCESS_URL together
 * with the signed-in account's email. Posting goes through a Volley queue held in a static field,
 * so every instance of the service shares one queue.
 */
package com.dorvotor.rer.chest.xray.fndbas;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvotor.rer.chest.xray.R;

import java.util.HashMap;
import java.util.Map;

public class FndNotificationService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Used both as the channel id and as its user-visible name.
     */
    String CH_APP = "CH_APP";
    /**
     * Static so the queue outlives a single service instance; getRequestQueue creates it on first
     * use.
     */
    private static RequestQueue mRequestQueue;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("LOG_NOTIFICATION", "Message Received");
        // A data-only message has no notification part to show.
        if (remoteMessage.getNotification() != null)
            showNotification(remoteMessage);
    }

    private void showNotification(RemoteMessage remoteMessage) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CH_APP)
                .setSmallIcon(R.mipmap.fnd_logo)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Runs on every message; recreating a channel with an existing id does not change its
        // importance, so only the first call sets it.
        notificationManager.createNotificationChannel(new NotificationChannel(CH_APP, CH_APP, NotificationManager.IMPORTANCE_DEFAULT));

        // Fixed id 1, so a new message replaces the notification still shown instead of adding
        // another.
        notificationManager.notify(1, builder.build());
    }

    @Override
    public void onNewToken(String token) {
        // With no signed-in account there is no email to send, so the new token is not posted from
        // here.
        if (FndConfig.mGoogleSignInAccount != null)
            sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(final String token) {
        // sending firebase token to server
        StringRequest strReq = new StringRequest(Request.Method.POST,
                FndConfig.ACCESS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("MyFirebaseMsgService", "Response: " + response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as a form-encoded POST body; the email is read from FndConfig
                // when Volley builds that body.
                Map<String, String> params = new HashMap<>();
                params.put("tag", "UPDATE_TOKEN");
                params.put("firebase_token", token);
                params.put("email", FndConfig.mGoogleSignInAccount.getEmail());
                return params;
            }

        };

        // send the request to server
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AddToRequestQueue(strReq, "update token");
    }

    // general request stuff

    public <T> void AddToRequestQueue(Request<T> req, String tag) {

        // Null or empty tags fall back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }


    /**
     * Created lazily once per process and shared by every service instance, on the application
     * context so the queue does not hold a reference to the service.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());

        return mRequestQueue;
    }


}
