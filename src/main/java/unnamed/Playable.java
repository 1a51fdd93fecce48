/*
 * Declares the operations a game screen offers: key handling, per-tick update, painting, reset,
 * stop and a result.
 */
package unnamed;

public interface Playable
{
    

    public int getResult ();
    
    public void paint (KumGraphics graphics);
    
    public void keyPressed (int keyAction);
    
    public void update (int time, int keyState);
    
    public void reset ();
    
    public void keyReleased (int keyAction);
    
    public void stop ();
    

}
