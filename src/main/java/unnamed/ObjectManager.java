package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/*
 * Stores game objects, updates and renders them.
 */
public final class ObjectManager
{
    
    
    /**
     * Created on the first getInstance call; every caller then shares this one instance and its
     * list.
     */
    private static ObjectManager instance = null;
    private Vector objects = null;
    
    
    public static ObjectManager getInstance ()
    {
        if (instance == null)
            instance = new ObjectManager ();
        return instance;
    }
    
    
    private ObjectManager ()
    {
        objects = new Vector (100);
    }

    
    public final void add (Smoke object)
    {
        objects.addElement (object);
    }
    

    /*
     * Calls update method of each object in collection,
     * then deletes expired objects in a second pass.
     */
    public final void update (long timePassed)
    {
        Smoke object;
        Enumeration en;
        // updating objects
        en = objects.elements ();
        while (en.hasMoreElements ())
        {
            object = (Smoke) en.nextElement ();
            object.update (timePassed);
        }
        // remove objects that expired
        for (int i = 0; i < objects.size (); i++)
        {
            object = (Smoke) objects.elementAt (i);
            // Objects with state 0 are removed only after every object has been updated. i--
            // rereads the slot the next element shifts into, so no expired object is skipped.
            if (object.state == 0)
                objects.removeElementAt (i--);
        }
    }
    
    
    /*
     * Goes through all objects and redraws those of specified type.
     */
    public final void renderType (int type, KumGraphics graphics, long timePassed, int originX, int originY)
    {
        Smoke object;
        Enumeration en = objects.elements ();
        while (en.hasMoreElements ())
        {
            object = (Smoke) en.nextElement ();
            // Each call draws one variant only, so the order of renderType calls decides which
            // types are drawn over others.
            if (object.variant == type)
                object.render (graphics, timePassed, originX, originY);
        }
    }
    
    
    
    public final void clear ()
    {
        objects = new Vector (100);
    }
    
    
}
