/*
 * Holds up to 100 timed aircraft-entry commands, builds a random set of them for a level, and
 * releases them one at a time as a run's clock passes each entry time. generate fills the table
 * through addCommand while the scheduler is stopped, then calls sortCommands so entries lie in
 * ascending time order. start rewinds the read position and clears the consumed flags. pollCommand
 * is then called repeatedly with the current time and turns the next due entry into a started
 * AirCraft. One shared static pseudo-random sequence drives every random choice in generate.
 */
package unnamed;

import java.util.Date;

/**
 * Schedules a collection of aircraft entering the scene.
 */
public final class CommandScheduler
{
	/**
	 * Preallocates every slot so addCommand only overwrites fields and never allocates.
	 */
	public CommandScheduler()
	{
		this.numCommands = 0;
		this.running = false;
		this.consumePtr = -1;
		for (int i = 0; i < MAX_COMMANDS; i++)
			this.commands[i] = new Command();
	}
	
	/**
	 * Entry times are offsets from startTime, in the same unit as curTimeMs. Resetting consumePtr
	 * to -1 makes the next poll look at slot 0, so calling start again replays the schedule.
	 */
	public void start(final int startTime)
	{
		this.startTime = startTime;
		this.consumePtr = -1;
		if (this.numCommands > 0)
			for(int i = 0; i < this.numCommands; i++)
				this.commands[i].consumed = false;
		
		this.running = true;
	}
	
	/**
	 * Returns true when all entries have been consumed.
	 */
	public boolean isFinished()
	{
		if (!this.running)
			return true;
		
		// With no commands, consumePtr -1 already equals numCommands-1, so an empty schedule
		// reports finished at once.
		if (this.consumePtr == this.numCommands-1)
			return true;
	
		return false;
	}
	
	/**
	 * Returns the next aircraft whose time has come, or null.
	 */
	public final AirCraft pollCommand(int curTimeMs)
	{
		if (!this.running)
		{
			DebugLog.log(1, "isThereObjectToBeAdded called when program is not running");
			return null;
		}
		
		if (this.consumePtr == this.numCommands-1)
			return null;
		
		// Entries are read strictly in array order, so the array must already be ascending by
		// time, and at most one entry is released per call even if several are due. The test is
		// strict: with startTime 1000 and an entry time of 500, a call at 1500 returns null and a
		// call at 1501 releases the entry.
		if (this.commands[this.consumePtr+1].time < (curTimeMs - this.startTime))
		{
			Trajectory tfd = new Trajectory(curTimeMs, 
				this.commands[this.consumePtr+1].row,
				this.commands[this.consumePtr+1].curveType,
				this.commands[this.consumePtr+1].direction,
				this.commands[this.consumePtr+1].distance,
				this.commands[this.consumePtr+1].scale
				);
			AirCraft ac = new AirCraft();
			ac.start(curTimeMs,	this.commands[this.consumePtr+1].type, this.commands[this.consumePtr+1].distance, tfd, 
					this.commands[this.consumePtr+1].notifyOnHit
					);
			this.commands[this.consumePtr+1].consumed = true;
			// consumePtr always names the last entry handed out, so consumePtr+1 is the next
			// candidate.
			++this.consumePtr;

			return ac;
		}
		
		return null;
	}
	
	private void addCommand(
			final int time, 
			final int type, 
			final int distance, 
			final int direction, 
			final float scale, 
			final int row, 
			final int curveType,
			final boolean notifyOnHit
			)
	{
		// Adding is refused while running because pollCommand reads the table by position.
		if (this.running)
		{
			// not valid to add new commands when running!
			DebugLog.log(0, "Err: Cant add command when program running");
			return;
		}
		
		// Past MAX_COMMANDS the entry is dropped with a log message, so a generate call asking for
		// more than 100 commands keeps only the first 100 added.
		if (this.numCommands == MAX_COMMANDS)
		{
			DebugLog.log(0, "Err: Cant add command, limit hit!");
			return;
		}
		
		this.commands[this.numCommands].consumed = false;
		this.commands[this.numCommands].time   = time;
		// Integer arguments are narrowed to short when stored.
		this.commands[this.numCommands].type   = (short)type;
		this.commands[this.numCommands].distance  = (short)distance;
		this.commands[this.numCommands].direction = (short)direction;
		this.commands[this.numCommands].scale  = scale;
		this.commands[this.numCommands].row       = (short)row;
		this.commands[this.numCommands].curveType = (short)curveType;
		this.commands[this.numCommands].notifyOnHit = notifyOnHit;
		++this.numCommands;
	}
	
	private void sortCommands()
	{
		Command[] sorted = new Command[this.numCommands];
		
		// selection sort by time
		for (int i = 0; i < this.numCommands; i++)
		{
			int lowestTime = Integer.MAX_VALUE;
			int lowestIndex = -1;
			
			for (int j = 0; j < this.numCommands; j++)
			{
				// The consumed flag marks entries already moved into sorted, so it must be false
				// on every entry beforehand; addCommand sets it so. Because the comparison is
				// strict, of two equal times the lower index is picked first, which keeps the
				// order stable.
				if (!this.commands[j].consumed &&
					 this.commands[j].time < lowestTime)
				{
					lowestTime = this.commands[j].time;
					lowestIndex = j;
				}
			}
			
			// lowestIndex stays -1 only when no unpicked entry has a time below Integer.MAX_VALUE.
			if (lowestIndex == -1)
			{
				DebugLog.log(0, "sortCommandsByTime(): internal data error?!");
				return;
			}

			sorted[i] = this.commands[lowestIndex];
			this.commands[lowestIndex].consumed = true;
		}

		// The flags set during selection are cleared afterwards so every entry starts the run
		// unconsumed.
		this.commands = sorted;
		
		// clear 'consumed'-flags for next pass
		for (int i = 0; i < this.numCommands; i++)
			this.commands[i].consumed = false;
	}
	
	//------------------------------------------------------------------------
	// random schedule generation
	
	public final static CommandScheduler
		generate(
			final int levelNum, 
			final int levelCount,
			final int timeEnd,
			final int timeStart,
			final int numCmds,
			final int numCarriers
			)
	{
		CommandScheduler retval = new CommandScheduler();
	
		// Level progress as a percentage: levelNum 4 of levelCount 10 gives 50, and the last of
		// ten levels gives 100.
		final int difficulty = (levelNum+1) * 100 / levelCount;
		
		final int[] carriers = new int[numCarriers];
		// Each carrier is a random command index from 0 to numCmds; the command whose running
		// index cmdptr matches any carrier gets notifyOnHit.
		if (numCarriers > 0)
			for(int i = 0; i < numCarriers; i++)
				carriers[i] = numCmds * nextRandom() / 32767;
		
		for(int cmdptr = 0; cmdptr < numCmds; )
		{
			// number per wave (1..3)
			int waveSize = 1;
			int nextint = nextInt(100);
			// Draws 81–90 give a wave of 2 and draws 91–99 give a wave of 3; the size is then cut
			// to the number of commands still left.
			if (nextint > 80) waveSize = 2;
			if (nextint > 90) waveSize = 3;
			if (numCmds - cmdptr < waveSize) waveSize = numCmds - cmdptr;
			
			// The wave start is spread over timeStart up to just below timeEnd in 500 steps; for
			// example, timeStart 0, timeEnd 10000 and a draw of 250 give 5000.
			int timeAdd = timeStart + (timeEnd - timeStart) * nextInt(500) / 500;
			int waveDelay = 0;
			
			nextint = nextInt(100);
			// Draws 51–80 delay the later wave members by 1000, draws 81–99 delay them by 2000,
			// and other draws add no delay.
			if (nextint > 50) waveDelay = 1 * 1000;
			if (nextint > 80) waveDelay = 2 * 1000;
			
			int direction;
			
			int type = nextInt(3);
			if 		(type == 0) { type = 0; }
			else if (type == 1) { type = 1; }
			else                { type = 2; }
			
			int distance;
			nextint = nextInt(3);
			     if (nextint == 0) { distance = 2; }
			else if (nextint == 1) { distance = 1; }
			else                   { distance = 0; }
			
			nextint = nextInt(2);
			if      (nextint == 0) { direction = 0; }
			else                   { direction = 1; }
			
			// parabola over a random value in 0..1
			final float t = nextFloat();
			// maxx runs from near 1 at low difficulty down to -1 at difficulty 100. scale2 equals
			// (maxx*t - 1)*(t - 1), which is 1 at t = 0 and 0 at t = 1, so for difficulty 0 to 100
			// the scale lies between 0.75 and 1.75. At difficulty 50, maxx is 0 and scale2 is
			// simply 1 - t.
			final float maxx = (50.0f - difficulty) / 50.f;
			final float scale2 = (maxx * t * t - (maxx+1.f)*t + 1);
			
			final float scale = 0.75f + scale2;
			
			int row, curveType;
			
			// Multi-aircraft waves start on row 44 or 47 and advance one row per member, so a wave
			// of 3 fills rows 44–46 or 47–49. Single aircraft take rows 0–45.
			if (waveSize > 1)
			{
				if (nextInt(2) == 0)
					row = 40 + 4;
				else
					row = 49 - 2;
			}
			else
			{
				row = nextInt(50-4);
			}
				
			nextint = nextInt(4);
			     if (nextint == 0) curveType = 0;
			else if (nextint == 1) curveType = 1;
			else if (nextint == 2) curveType = 2;
			else                   curveType = 3;
			
			for(int i = 0; i < waveSize; i++, ++row)
			{
				boolean notifyOnHit = false;
				if (numCarriers > 0)
				{
					for(int j = 0; j < numCarriers; j++)
					{
						if (cmdptr == carriers[j])
							notifyOnHit = true;
					}
				}
				
				retval.addCommand(timeAdd, type, distance, direction, scale, row, curveType, notifyOnHit);
				
				// delay the rest of the wave
				if (i == 0) timeAdd += waveDelay;
				// The delay is added only once, after the first member, so all later members share
				// one time. The clamp keeps every time at or below timeEnd.
				if (timeAdd > timeEnd) timeAdd = timeEnd;
				++cmdptr;
			}
		}
		
		// Waves get random start times, so the table is sorted because pollCommand reads it in
		// order.
		retval.sortCommands();
		
		return retval;
	}
	
	//------------------------------------------------------------------------
	
	private final static class Command
	{
		public boolean consumed = true;
		public int time = 1000000000;
		public short type = 0;
		public short distance = 0;
		public short direction = 0;
		public float scale = 1.f;
		public short row = 0;
		public short curveType = 0;
		public boolean notifyOnHit = false;
	}
	
	public Command[] commands = new Command[MAX_COMMANDS];
	private boolean running = false;
	private int numCommands = 0;
	private int consumePtr = -1;
	private int startTime = -1000000000;
	
	private final static int MAX_COMMANDS = 100;
	
	//------------------------------------------------------------------------
	
	private static long lastSeed = new java.util.Date().getTime();
	private static long seed = 1394902943;
	
	private final static int nextRandom()
	{
		// Each value is the sum of the last two seeds, in the manner of a Fibonacci sequence.
		// lastSeed starts from the wall clock at class load, so sequences differ between runs, and
		// every scheduler draws from this one static sequence.
		long newSeed = seed + lastSeed;
		
		// Overflow!
		if (newSeed < seed || newSeed < lastSeed)
		{
			// When the 64-bit sum wraps, one is added to it.
			newSeed += 1;
		}
		
		// Keeps bits 9 to 23 of the sum, so the result always lies in 0..32767.
		final int newSeed2 = (int)((newSeed & (0xFFFF << 8)) >> 9);
		
		lastSeed = seed;
		seed = newSeed;
		
		return newSeed2;
	}
	
	private final static float nextFloat()
	{
		final int med = 32767;
		// Dividing by 32767 maps the range onto 0.0 through 1.0 inclusive.
		final float newSeed = nextRandom() / (float)med;
		return newSeed;
	}
	
	private final static int nextInt(int upper)
	{
		// Gives 0..upper-1; upper must be positive, since zero throws ArithmeticException.
		final int newSeed = nextRandom() % upper;
		return newSeed;
	}
}
/***************** eof *****************/
