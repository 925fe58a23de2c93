// Stand-in for OmniTrack's API: called once its web server listens.
package me.wang.omnitrack.api.events.network;

public class WebServerStartEvent {
}
