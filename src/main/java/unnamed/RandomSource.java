/*
 * Generates pseudo-random numbers from static state, where each new seed is the sum of the
 * previous two; the float helpers scale the 15-bit result.
 */
package unnamed;

import java.util.Date;
import java.util.Random;

public final class RandomSource
{
	private final static long max = 0xffffffff;
	private static long lastSeed = new Random(new Date().getTime()).nextLong();
	private static long seed = 1394902943;
	private RandomSource()
	{
	}
	public final static int nextInt()
	{
		long newSeed = seed + lastSeed;

		newSeed = newSeed & max;
		
		// Overflow!
		if (newSeed < seed || newSeed < lastSeed)
		{
			newSeed += 1;
		}
		
		newSeed = newSeed & max;
		
		lastSeed = seed;
		seed = newSeed;

		final int and = 0xFFFF << 8;
		// Only bits 9 to 23 survive, so results range from 0 to 32767.
		final int newSeed2 = (int)(((newSeed & and) >> 9));
		
		return newSeed2;
	}
	public final static float nextFloat()
	{
		final int med = 32767;
		// Dividing by 32767 gives 0.0 to 1.0 inclusive.
		final float newSeed = RandomSource.nextInt() / (float)med;
		return newSeed;
	}
	public final static float nextSignedFloat()
	{
		final int med = 16384;
		// 0 maps to -1.0, and 32767 maps to about 0.99994.
		final float newSeed = ((float)(RandomSource.nextInt() - med)) / med;
		return newSeed;
	}
}
/***************** eof *****************/
