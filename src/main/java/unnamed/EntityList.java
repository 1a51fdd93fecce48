package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Singleton list of the active aircraft entities.<br>
 * Takes care of adding, updating, hit testing and drawing the individual entities.
 */
public final class EntityList {
	public Vector entities = null;
 public static EntityList getInstance() {
    if (instance== null) instance=new EntityList();
    return instance;
 }

 private EntityList() { // private constructor
    entities = new Vector(100);
 }
 public final void addEntity(AirCraft newEntity) {
    entities.addElement(newEntity);
 }
 /**
  * Updates each entity's internals according to time, and removes those
  * which are dead.
  * @param time The current time since the beginning of the game.
  */
 public final void update(long time) {
   // Every entity is updated before the removal pass, so one whose state reaches 0 during this
   // update is removed in the same call.
   Enumeration Ent = entities.elements();
   // run through all entities in list, and update
   // each one
   while (Ent.hasMoreElements()) {
    AirCraft E = (AirCraft)Ent.nextElement();
    E.update(time);
   }
   // Now, remove all dead entities
   for (int i = 0; i < entities.size(); i++) {
     AirCraft E = (AirCraft)entities.elementAt(i);
     if (E.state==0) {
         // tell the game state whether the entity was actually shot down
         boolean realkill=E.health<=0;
         GameState.getInstance().resolveObject(realkill);
         // Steps the index back so the element that shifts into slot i is checked next; without
         // it, the second of two adjacent dead entities would be skipped.
         entities.removeElementAt(i--);
     }
   }
 }
 /**
  * Applies a hit at the given point to every entity.
  * @param time Current time of world.
  * @param X Impact X position
  * @param Y Impact Y position
  * @return The number of entities hit.
  */
 public final int countHits(long time, int X, int Y) {
    int hits=0;
    Enumeration Ent = entities.elements();
    while (Ent.hasMoreElements()) {
     AirCraft E = (AirCraft)Ent.nextElement();
     // Counts every entity that accepts the damage, so one impact can hit several.
     if (E.applyDamage(time, X, Y)) hits++;
    }
  return hits;
 }
 public final boolean isAnyActive(long time) {
    Enumeration Ent = entities.elements();
    while (Ent.hasMoreElements()) {
     if ( ((AirCraft)Ent.nextElement()).isDestroyed() == false ) return true;
    }
    return false;
 }
 public final boolean anyCollides(long time, int X, int Y) {
    Enumeration Ent = entities.elements();
    while (Ent.hasMoreElements()) {
     if ( ((AirCraft)Ent.nextElement()).isHit(time, X, Y) == true ) return true;
    }
    return false;
 }
 public final void drawByType(int type, KumGraphics g, long time, int X, int Y) {
   Enumeration Ent = entities.elements();
   while (Ent.hasMoreElements()) {
    AirCraft E = (AirCraft)Ent.nextElement();
    if (E.distIndex==type) {
       E.paint(g, time, X, Y);
    }
   }

 }
 public final void clear() {
 	// Drops all entities without calling resolveObject for any of them.
 	entities = new Vector(100);
 }
 private static EntityList instance = null;
 
}
