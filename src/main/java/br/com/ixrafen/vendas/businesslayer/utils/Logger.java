package br.com.ixrafen.vendas.businesslayer.utils;

import android.util.Log;

public class Logger {

	private static Logger instance;

	public static Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	/**
	 * The message may be null (e.g. ex.getMessage()); it is logged as "null".
	 */
	public void logw(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
