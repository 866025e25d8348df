package com.melnoto.domain;

/**
 * A remote share that an agent configuration pushes to its host (see AgentConfig.addRemoteShares).
 */
public class RemoteShare {
}
