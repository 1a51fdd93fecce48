package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/** <br>
 *
 * This class stores and manages a number of <code>Explosion</code> 
 * particles.  This allows the class to respond to particles 
 * changing their states and removing particles from the state 
 * table if they have finished their state cycle.<br>
 *
 */
public final class ParticleManager
{

	/** The <code>ParticleManager</code> object which is being managed */
	private static ParticleManager instance = null;
	/** Vector of <code>Explosion</code>s currently being managed */
	private Vector particles = null;
	
    /** 
     * Gets the <code>ParticleManager</code> instance which is being 
	 * managed.  If there is no instance currently available, a new 
	 * one is created.
	 * @return The <code>ParticleManager</code> instance
     */
	public static ParticleManager getInstance()
	{
		// Created on first use; there is no locking.
		if(instance == null)
		{
			instance = new ParticleManager();
		}
		return instance;
	}

    /** 
     * Constructs a <code>ParticleManager</code> object.
     */
	private ParticleManager()
	{
		this.particles = new Vector(100);
	}

    /** 
     * Adds an <code>Explosion</code> to the state machine table.
	 * @param particle The <code>Explosion</code> to add
     */
	public final void addParticle(Explosion particle)
	{
		this.particles.addElement(particle);
	}

    /** 
     * Updates the states of the <code>Explosion</code>s in the state 
	 * machine table, and removes the <code>Explosion</code>s from the 
	 * table when their states are disabled (thus they are finished).
     * @param dt The time to update the particles for
     */
	public final void updateParticles(long dt)
	{
		// update the particles' states
		Enumeration elements = this.particles.elements();
		// Every particle is updated before any is removed, so the enumeration runs over an
		// unchanged vector.
		while(elements.hasMoreElements())
		{
			Explosion particle = (Explosion)elements.nextElement();
			particle.update(dt);
		}
		// remove completed particles
		for(int i = 0; i < this.particles.size(); i++)
		{
			Explosion particle = (Explosion)this.particles.elementAt(i);
			if(particle.state == 0)
			{
				// Steps back one, because removing at i moves the next particle into slot i.
				this.particles.removeElementAt(i--);
			}
		}
	}

    /** 
     * Paints those particles of the specified type in the state 
	 * machine table to the screen.
	 * @param type The type of particles to paint
     * @param g The graphics context to use
     * @param dt The time to paint the particles for
     * @param drawX The x coordinate to start drawing from
     * @param drawY The y coordinate to start drawing from
     */
	public final void renderParticles(int type, KumGraphics g, long dt,
		int drawX, int drawY)
	{
		Enumeration elements = this.particles.elements();
		while(elements.hasMoreElements())
		{
			Explosion particle = (Explosion)elements.nextElement();
			// Filters by variant; particles of other variants are drawn in another pass.
			if(particle.variant == type)
			{
				particle.render(g, dt, drawX, drawY);
			}
		}
	}

    /** 
     * Clears all the particles from the state machine table.
     */
	public final void clearParticles()
	{
		// Drops every particle without a final update.
		this.particles = new Vector(100);
	}
	
}
