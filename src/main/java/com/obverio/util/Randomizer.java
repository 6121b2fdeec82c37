package com.obverio.util;

import java.util.Random;

public class Randomizer extends Random {
	
	Random rnd = new Random();
	private long extra = 0;
	
	/**
	 * Generate random int in a given range.
	 * @param mod - mod number '4' would create numbers 0 to 3
	 */
	public int randInt(int mod) {
		// create random integers in a given range(mod)
		return Math.floorMod(extra + (int)(nextDouble() * mod), mod);
	}
	public double nextDouble() {
		// alternate between the inherited generator and the secondary one
		if((extra++ % 2) == 0)
			return super.nextDouble();
		else 
			return rnd.nextDouble();
	}
	/**
	 * Seeds the secondary Random and sets the extra offset used by randInt.
	 * @param exSeed
	 */
	public void setExtraSeed(long exSeed) {
		// set extra seed to be part of calculation
		rnd.setSeed(exSeed);
		extra = exSeed;
	}
	public void test() {
		int mod = 25;
		int runs = 390625;
		int[][] nums = new int[mod][mod];
		for(int r=0; r<runs; r++) {
			nums[randInt(mod)][randInt(mod)]++;
		}
		for(int y=0; y<mod; y++) {
			for(int x=0; x<mod; x++) {
				System.out.print(nums[y][x] + " ");
			}
			System.out.println("");
		}
	}

}
