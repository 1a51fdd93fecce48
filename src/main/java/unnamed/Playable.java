package unnamed;

public interface Playable
{
    

    public int getScore ();
    
    public void paint (KumGraphics graphics);
    
    public void setLevel (int level);
    
    public void setPosition (int x, int y);
    
    public void reset ();
    
    public void handleKey (int key);
    
    public void stop ();
    

}
