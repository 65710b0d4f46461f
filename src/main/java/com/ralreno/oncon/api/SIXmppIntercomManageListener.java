package com.ralreno.oncon.api;

import java.util.List;

/** Told of intercom (walkie-talkie) sessions: the initial list, new ones, member changes, ends. */
public interface SIXmppIntercomManageListener {
	void initIntercom(List<SIXmppThreadInfo> threadInfos);

	void newIntercom(SIXmppThreadInfo threadInfo, SIXmppMessage msg);

	void updIntercomMems(SIXmppThreadInfo threadInfo);

	void destoryIntercom(SIXmppThreadInfo threadInfo);
}
