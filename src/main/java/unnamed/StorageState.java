package unnamed;

// Allows access to persistent storage.  This class will try to load the stored
// identifiers.  If they are not present, new values will be generated and stored.
// Information access functions will return failure if state is not initialised.
//
// The installation is identified by two random 4 digit decimal numbers.
//
// Interface notes: all values are capped at 9999 ('undefined' may then equal -1).
//
public final class StorageState
{
  // Installation specific values.  Each should contain a random integer value from 0 to 9999
  // to uniquely identify this installation.
  //
  private int generatedId1 = -1;
  private int generatedId2 = -1;
  
  // Application execution identifier
  private int appExecId = -1;

  // The RMS lookup keys, prefixed by a string unique to our app.
  private String keyInstallationId1 = "undefined";
  private String keyInstallationId2 = "undefined";
  private String keyAppExecId = "undefined";

  // True if the class is properly loaded.
  private boolean initialised = false;

  // Singleton pattern
  private static StorageState instance = null;
    
  public static StorageState getInstance() 
  {
    if (instance==null) 
    {
    	instance = new StorageState();      
    }
    return instance;
  }
  private StorageState() {}


  // This function initialises the class for general use.  It must be passed a string unique to
  // this application that will prefix the RMS keys.
  //
  public final void initialise(String rmsKeyPrefix)
  {
    generatedId1 = -1;
    generatedId2 = -1;
    appExecId = -1;

    // Two seperate RMS values for the installation ID.
    keyInstallationId1 = rmsKeyPrefix + "_IID1_";
    keyInstallationId2 = rmsKeyPrefix + "_IID2_";
    
    
    keyAppExecId = rmsKeyPrefix + "_AEID_";        

    // Now try to load the ID information.  Missing installation IDs are generated,
    // and everything is stored back.
    loadOrGenerateIds(); 

    // Everything's fine
    initialised = true;
  }


  public final int getGeneratedInstallationId1()
  {
    if (initialised == false)
    {
      DebugLog.log(0, "StorageState.getGeneratedInstallationId1: class not initialised!");
      return -1;
    }

    return generatedId1;
  }

  public final int getGeneratedInstallationId2()
  {
    if (initialised == false)
    {
      DebugLog.log(0, "StorageState.getGeneratedInstallationId2: class not initialised!");
      return -1;
    }

    return generatedId2;
  }

  public final int getGeneratedAppExecutionId()
  {
    if (initialised == false)
    {
      DebugLog.log(0, "StorageState.getGeneratedAppExecutionId: class not initialised!");
      return -1;
    }

    return appExecId;
  }

  public final void generateAppExecId()
  {
    if (initialised == false)
    {
      DebugLog.log(0, "StorageState.setGeneratedAppExecId: class not initialised!");
      return;
    }

    // Randomly generate the application execution ID
    appExecId = RandomSource.nextInt() % 10000;

    // Write out the result to persistent storage.
    storeAllInformation();
  }
   

  public final void resetAppExecId()
  {
    if (initialised == false)
    {
      DebugLog.log(0, "StorageState.setGeneratedAppExecId: class not initialised!");
      return;
    }
    
    appExecId = -1;
    storeAllInformation();
  }
   

  private void storeAllInformation()
  {
    // Data integrity checks
    if ((generatedId1 < 0) || (generatedId1> 9999))
    {
      DebugLog.log(0, "StorageState.storeAllInformation: generatedId 1 outside range (?!)");
      return;
    }
    if ((generatedId2 < 0) || (generatedId2 > 9999))
    {
      DebugLog.log(0, "StorageState.storeAllInformation: generatedId 2 outside range (?!)");
      return;
    }    
    if ( ((appExecId < 0) || (appExecId > 9999)) && (appExecId!=-1))
    {
      DebugLog.log(0, "StorageState.storeAllInformation: app exec Id outside range (?!)");
      return;
    }
      
    

    Storage.writeInt(keyInstallationId1, generatedId1);
    Storage.writeInt(keyInstallationId2, generatedId2);
    
    Storage.writeInt(keyAppExecId, appExecId);
  }

  
  private void loadOrGenerateIds()
  {
    int genId1temp = -1;
    int genId2temp = -1;
    int idTemp = -1;
    
    genId1temp = Storage.readInt(keyInstallationId1, -1);
    genId2temp = Storage.readInt(keyInstallationId2, -1);
    
    idTemp = Storage.readInt(keyAppExecId, -1);
      

    // Generate new values
    if ((genId1temp == -1) || (genId2temp == -1))
    {
      genId1temp = RandomSource.nextInt() % 10000;
      genId2temp = RandomSource.nextInt() % 10000;
    }    
    
    // Update the fields
    generatedId1 = genId1temp;
    generatedId2 = genId2temp;
    appExecId = idTemp;

    // Always push the values to persistent storage.
    storeAllInformation();
  }
}
