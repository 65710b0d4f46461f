package com.ralreno.onconference.util;

/**
 * The app's log under this package's name (some callers name it in full): the same as
 * com.ralreno.core.util.Log.
 */
public class Log extends com.ralreno.core.util.Log {
}
