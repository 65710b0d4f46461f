/*
 * A comparator that sorts messages by their long time value.
 */
package com.ralreno.oncon.app.im.util;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.Comparator;

/** Orders messages by time, oldest first. */
public class CompareSIXmppMessage implements Comparator<SIXmppMessage> {
	public int compare(SIXmppMessage a, SIXmppMessage b) {
		// This compares the values instead of subtracting them, so two distant long times cannot
		// overflow an int; equal times give 0.
		return a.getTime() < b.getTime() ? -1 : (a.getTime() == b.getTime() ? 0 : 1);
	}
}
