/*
 * Global timer: update() stores the nanoseconds since its last call, divided by 100,000,000, in
 * deltaTime.
 */
package com.obrolio.myvocaltrainer;

public class Time {
	
	public static float deltaTime;
	private static long currentTime;
	
	static {
		currentTime = System.nanoTime();
	}
	
	public static void update() {
		deltaTime = (System.nanoTime() - currentTime) / 100000000f;
		currentTime = System.nanoTime();
	}
}
