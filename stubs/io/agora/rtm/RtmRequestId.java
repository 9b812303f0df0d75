// Stand-in for the Agora RTM SDK class of this name (no native code, no cloud service).
package io.agora.rtm;

public class RtmRequestId {
}
