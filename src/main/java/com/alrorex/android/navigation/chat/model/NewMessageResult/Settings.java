package com.alrorex.android.navigation.chat.model.NewMessageResult;

/**
 * Part of an account record (see Chattable) that the app reads nothing from.
 */
public class Settings {
}
