// Stand-in for OmniTrack's API.
package me.wang.omnitrack.api;

import me.wang.omnitrack.OmniTrack;

public interface OmniTrackAPI {

    OmniTrack getWebServerManager();
}
