// Stand-in for the Agora RTC SDK class of this name (no native code, no cloud service).
package io.agora.rtc.video;

public class BeautyOptions {
}
