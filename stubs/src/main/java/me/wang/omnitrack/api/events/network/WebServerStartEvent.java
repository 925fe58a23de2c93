// Stand-in for OmniTrack's API.
package me.wang.omnitrack.api.events.network;

public class WebServerStartEvent {
}
