package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/** 
 * This class stores and manages a number of <code>Gib</code> 
 * effects.  This allows the class to respond to effects changing 
 * their states and removing effects from the state table if they 
 * have finished their state cycle.
 */
public final class EffectManager
{
	/** The <code>EffectManager</code> object which is being managed */
	private static EffectManager instance = null;
	/** Vector of <code>Gib</code>s currently being managed */
	private Vector effects = null;
	
	/** 
	 * Gets the <code>EffectManager</code> instance which is being 
	 * managed.  If there is no instance currently available, a new 
	 * one is created.
	 * @return The <code>EffectManager</code> instance
	 */
	public static EffectManager getInstance()
	{
		// Created on first use; there is no locking.
		if(instance == null)
		{
			instance = new EffectManager();
		}
		return instance;
	}

	/** 
     * Constructs an <code>EffectManager</code> object.
     */
	private EffectManager()
	{
		this.effects = new Vector(100);
	}

	/** 
	 * Adds a <code>Gib</code> to the state machine table.
	 * @param fx The <code>Gib</code> to add
	 */
	public final void addEffect(Gib fx)
	{
		this.effects.addElement(fx);
	}

	/** 
	 * Updates the states of the <code>Gib</code>s in the state 
	 * machine table, and removes the <code>Gib</code>s from the 
	 * table when their states are disabled (thus they are finished).
	 * @param dt The time to update the effects for
	 */
	public final void updateEffects(long dt)
	{
		// update the effects' states
		Enumeration elements = this.effects.elements();
		// All effects are updated before any is removed, so the enumeration runs over an unchanged
		// vector.
		while(elements.hasMoreElements())
		{
			Gib fx = (Gib)elements.nextElement();
			fx.update(dt);
		}
		// remove completed effects
		for(int i = 0; i < this.effects.size(); i++)
		{
			Gib fx = (Gib)this.effects.elementAt(i);
			if(fx.state == 0)
			{
				// Steps back so the element that shifted into slot i is checked as well.
				this.effects.removeElementAt(i--);
			}
		}
	}

	/** 
	 * Paints those effects of the specified type in the state 
	 * machine table to the screen.
	 * @param type The type of effect to paint
	 * @param g The graphics context to use
	 * @param dt The time to paint the effects for
	 * @param drawX The x coordinate to start drawing from
	 * @param drawY The y coordinate to start drawing from
	 */
	public final void renderEffects(int type, KumGraphics g, long dt,
		int drawX, int drawY)
	{
		Enumeration elements = this.effects.elements();
		while(elements.hasMoreElements())
		{
			Gib fx = (Gib)elements.nextElement();
			// Other types stay for another render pass with their own type.
			if(fx.type == type)
			{
				fx.paint(g, dt, drawX, drawY);
			}
		}
	}
	
	/** 
	 * Clears all the effects from the state machine table.
	 */
	public final void clearEffects()
	{
		this.effects = new Vector(100);
	}
}
