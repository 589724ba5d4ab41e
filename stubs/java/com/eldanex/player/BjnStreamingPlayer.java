// Stands in for the native (BJN) streaming player: it hands playing on to LocalStreamingPlayer,
// the SDK's player over Android's MediaPlayer, with the same status codes and seconds.
package com.eldanex.player;

import com.letv.player.LocalStreamingPlayer;

public class BjnStreamingPlayer extends LocalStreamingPlayer {

	public BjnStreamingPlayer(String url, int liveType, int tcpPort, int udpPort, int useP2p, int qoeSwitch,
			int apiInfo, String manufacture, String model, boolean b1, boolean b2, boolean b3) {
		super(url, liveType, tcpPort, udpPort, useP2p, qoeSwitch, apiInfo, manufacture, model);
	}
}
