// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): a plain view that
// keeps what the activity forwards to it, and keeps and prints each UnitySendMessage as the
// game's scripts would receive it. No engine runs.
package com.unity3d.player;

import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

	/** Every message sent to the game, as "GameObject.method(message)". */
	public static final List<String> messages = new ArrayList<String>();

	/** The last lifecycle, focus or key call the activity forwarded, e.g. "pause" or "keyDown 4". */
	public final List<String> events = new ArrayList<String>();

	private final Bundle settings = new Bundle();

	public UnityPlayer(ContextWrapper context) {
		super(context);
		setBackgroundColor(Color.rgb(30, 60, 120));
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * This stub only records and prints the message; Unity delivers it to the named GameObject's
	 * method.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		synchronized (messages) {
			messages.add(line);
		}
		System.out.println("Unity <- " + line);
	}

	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean trueColor8888) {
		events.add("init " + glesMode + " " + trueColor8888);
	}

	public View getView() {
		return this;
	}

	public void quit() {
		events.add("quit");
	}

	public void pause() {
		events.add("pause");
	}

	public void resume() {
		events.add("resume");
	}

	public void windowFocusChanged(boolean hasFocus) {
		events.add("focus " + hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		events.add("keyDown " + keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		events.add("keyUp " + keyCode);
		return true;
	}
}
