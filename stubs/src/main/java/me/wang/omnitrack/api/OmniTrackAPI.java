// Stand-in for OmniTrack's API: the stand-in plugin is its own API and web server manager.
package me.wang.omnitrack.api;

import me.wang.omnitrack.OmniTrack;

public interface OmniTrackAPI {

    OmniTrack getWebServerManager();
}
