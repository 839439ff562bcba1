package com.callarel.server;

/** Coarse classes of server tick budget stalls. */
public enum TickStallLevel { NONE, MS_50, MS_100, MS_250, MS_500 }
