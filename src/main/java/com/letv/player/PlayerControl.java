/*
 * Declares start, pause and release controls for a player.
 */
package com.letv.player;

public interface PlayerControl {
	
	public  void start();
	
	public void pause();
	
	public  void release() ;

}
