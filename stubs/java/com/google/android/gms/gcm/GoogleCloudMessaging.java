/*
 * Stand-in for Google Cloud Messaging of Play services, a Google service that is not served here
 * and not rebuilt. It gives the members that GoogleTools and GoogleReceiver call: a registration id
 * for this install and the type of a received push broadcast.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/**
	 * The id stays the same for this install (device, package and senders).
	 */
	public String register(String... senderIds) throws IOException {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (device == null) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		String install = device + "/" + context.getPackageName() + "/" + Arrays.toString(senderIds);
		return UUID.nameUUIDFromBytes(install.getBytes()).toString();
	}

	/**
	 * A push broadcast names its type in the extra "message_type"; a plain message has none.
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
